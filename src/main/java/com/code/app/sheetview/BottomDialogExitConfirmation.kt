/*
 * An inflated layout that wires its exit button to a click listener once inflation finishes, and
 * asks for layout again shortly after a configuration change.
 */
package com.code.app.sheetview

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import instadownload.advanceddownloader.com.R

class BottomDialogExitConfirmation(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    public override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<View>(R.id.btnExit).setOnClickListener(BottomDialogExitClickListener(this))
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Posted with a 30 ms delay rather than run at once, so the layout request runs after the
        // current configuration callback returns.
        Handler().postDelayed({ requestLayout() }, 30)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    companion object {
        const val MODE_DEFAULT: Int = 0
    }
}
