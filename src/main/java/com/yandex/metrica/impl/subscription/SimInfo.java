package com.yandex.metrica.impl.subscription;

/**
 * One active SIM: its mobile country and network codes (null where unknown), whether it is
 * roaming, and its carrier's name.
 */
public final class SimInfo {
    public final Integer mcc;
    public final Integer mnc;
    public final boolean isRoaming;
    public final String operatorName;

    public SimInfo(Integer mcc, Integer mnc, boolean isRoaming, String operatorName) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.isRoaming = isRoaming;
        this.operatorName = operatorName;
    }
}
