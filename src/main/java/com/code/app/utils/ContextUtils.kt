package com.code.app.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import app.di.AppComponent
import com.code.app.MainApplication

object ContextUtils {

    fun getDiComponent(context: Context): AppComponent? {
        // The context must be an Activity or the cast throws. A non-MainApplication application
        // gives null.
        return (context as Activity).application?.let {
            (it as? MainApplication)?.diComp
        }
    }


    //Function to convert dp to px
    fun dpToPx(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        // Uses system density and truncates, e.g. 10 dp at 2.75 gives 27 px.
        return (dp * density).toInt()
    }
}

/**
 * The root component of the application behind this context (views and services reach the graph
 * this way); null when the application is not MainApplication.
 */
fun Context.getDiComponent(): AppComponent? {
    return (applicationContext as? MainApplication)?.diComp
}
