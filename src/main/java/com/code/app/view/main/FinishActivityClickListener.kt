/*
 * Click listener that finishes the activity, ignoring which view was clicked.
 */
package com.code.app.view.main

import android.view.View

class FinishActivityClickListener(private val activity: MainActivity) :
    Function1<View, Unit> {
    override fun invoke(v: View) {
        activity.finish()
    }
}
