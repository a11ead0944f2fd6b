package com.code.data.datastore

import android.content.Context

/**
 * The app's string resource called [name]; the name itself when there is no such string.
 */
fun getString(context: Context, name: String): String {
    val id = context.resources.getIdentifier(name, "string", context.packageName)
    return if (id != 0) context.getString(id) else name
}
