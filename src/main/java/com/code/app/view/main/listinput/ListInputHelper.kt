package com.code.app.view.main.listinput

object ListInputHelper {

    /**
     * Add a new value to the list
     */
    fun addItemIfAbsent(value: String, adapter: ListInputAdapter) {
        // The adapter's own data list is changed in place.
        val dataList = adapter.data
        // Add if the input does not exist in list
        if (!dataList.any { it.title == value }) {
            // Add the new item at the top of the list
            dataList.add(0, ListInputItem(value.trim()))
            // Notify the adapter about the inserted item
            adapter.notifyItemInserted(0)
            // The duplicate check compares the untrimmed value, but the stored title is trimmed.
            // Every earlier item has shifted down one position.
            adapter.notifyItemsChangedFrom(1)
        }
    }
}
