package com.yandex.metrica.impl.subscription;

import android.telephony.SubscriptionInfo;

import androidx.annotation.RequiresApi;

import com.yandex.metrica.DoNotInline;

/**
 * The MCC and MNC from API 29's string getters, which replace the deprecated int ones.
 */
@RequiresApi(29)
@DoNotInline
public final class SubscriptionInfoCompat {

    public static Integer getMcc(SubscriptionInfo info) {
        return parse(info.getMccString());
    }

    public static Integer getMnc(SubscriptionInfo info) {
        return parse(info.getMncString());
    }

    private static Integer parse(String code) {
        return code == null || code.isEmpty() ? null : Integer.valueOf(code);
    }
}
