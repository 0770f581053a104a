/*
 * Holds three immutable flags, fixed at construction, for the cold, cool and warm call types;
 * LibraryTest shows CallTypeChecker reading them for exactly "Cold", "Cool" and "Warm".
 */
package config;

/**
 * Which histogram call types are recorded.
 */
public final class HistogramConfiguration {
    private final boolean coldEnabled;
    private final boolean coolEnabled;
    private final boolean warmEnabled;

    public HistogramConfiguration(boolean coldEnabled, boolean coolEnabled, boolean warmEnabled) {
        this.coldEnabled = coldEnabled;
        this.coolEnabled = coolEnabled;
        this.warmEnabled = warmEnabled;
    }

    public boolean isColdEnabled() {
        return coldEnabled;
    }

    public boolean isCoolEnabled() {
        return coolEnabled;
    }

    public boolean isWarmEnabled() {
        return warmEnabled;
    }
}
