/*
 * Fills an alert builder with the parallel-segments settings error message and a got-it button
 * that has no click listener.
 */
package com.code.app.view.more.settings

import instadownload.advanceddownloader.com.R

  object ParallelSegmentsAlert : Function1<alert.AlertBuilder, Unit> {
    override fun invoke(p1: alert.AlertBuilder) {
    p1.messageRes = R.string.error_download_parallel_segments_settings
    p1.positiveButton(R.string.btn_got_it, null)
    }
}
