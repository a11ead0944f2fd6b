/*
 * Formats a millisecond duration as zero-padded hours, minutes and seconds, and gives an empty
 * string for zero or less.
 */
package com.code.app.utils

import java.util.Locale

object TimeFormatter {
    fun formatDuration(durationMs: Long): String {
        return if (durationMs <= 0) {
            ""
        } else {
            // For 3,725,000 ms this gives 01:02:05; hours are not capped, so 90,000 s gives
            // 25:00:00.
            String.format(
                Locale.US, "%02d:%02d:%02d",
                durationMs / 1000 / 3600,
                durationMs / 1000 % 3600 / 60,
                durationMs / 1000 % 60
            )
        }
    }
}
