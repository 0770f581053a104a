/*
 * Maps a histogram call type name to the matching enabled flag on a HistogramConfiguration, and
 * treats any unrecognized name as disabled.
 */
package app.histogram

import config.HistogramConfiguration

import logging.DebugLog

/**
 * Checks if call type is enabled.
 */
object CallTypeChecker {
    fun isCallTypeEnabled(callType: String, configuration: HistogramConfiguration): Boolean {
        // Names are matched exactly and case-sensitively, so "cold" reaches the else branch and
        // returns false.
        return when (callType) {
            "Cold" -> configuration.isColdEnabled()
            "Cool" -> configuration.isCoolEnabled()
            "Warm" -> configuration.isWarmEnabled()
            else -> {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("Unknown histogram call type: $callType")
                }
                false
            }
        }
    }
}
