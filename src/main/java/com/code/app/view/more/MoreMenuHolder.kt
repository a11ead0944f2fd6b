/*
 * Bundles an application context, AdSettings and an initially empty, mutable list of menu items.
 */
package com.code.app.view.more

import android.app.Application
import android.content.Context
import app.ads.AdSettings

class MoreMenuHolder(context: Application, val adSettings: AdSettings) {

    val context: Context = context

    val items: ArrayList<MoreMenuItem> = ArrayList()

}
