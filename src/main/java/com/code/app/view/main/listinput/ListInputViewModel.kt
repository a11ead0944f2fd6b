/*
 * Loads and saves the whitelist hostname list as one comma-joined string in SharedPreferences.
 * context and prefs must be set before reload or saveChanged runs. reload parses the stored string
 * into items and publishes them through reset. saveChanged writes the item titles back, joined
 * with commas.
 */
package com.code.app.view.main.listinput

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.viewModelScope
import app.list.ListViewModel
import instadownload.advanceddownloader.com.R
import kotlinx.coroutines.launch

class ListInputViewModel : ListViewModel<List<ListInputItem>>() {

    lateinit var context : Context
    lateinit var prefs : SharedPreferences


    override fun fetch() {}

    override fun reload() {
        loadItemList()
    }

    private fun loadItemList() = viewModelScope.launch {
        // Read from preferences
        val str = prefs.getString(context.getString(R.string.pref_key_download_whitelist_hostnames), null)
        // Example: "a.com,,b.com" yields the items a.com and b.com, because empty pieces are
        // dropped; a missing key gives an empty list.
        val itemList = str?.split(",")?.filter { it.isNotEmpty() }?.map { ListInputItem(it) }.orEmpty()
        // Publish the loaded list
        reset.value = itemList.toMutableList()
    }

    fun saveChanged(items: List<ListInputItem>) {
        prefs.edit()
            .putString(
                context.getString(R.string.pref_key_download_whitelist_hostnames),
                items.joinToString(",") { it.title })
            .apply()
    }
}
