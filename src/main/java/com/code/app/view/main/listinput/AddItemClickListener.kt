package com.code.app.view.main.listinput

import android.view.View
import instadownload.advanceddownloader.com.databinding.LayoutInputListBinding
import com.code.app.view.more.settings.SaveListPreferenceCallback

/**
 * Adds the entered item in the search field to the list.
 */
class AddItemClickListener(
    private val mainView: LayoutInputListBinding,
    private val listInputAdapter: ListInputAdapter,
    private val validator : ((String) -> Boolean)?,
    private val transform: ((String) -> String)?,
    saveListener: SaveListPreferenceCallback
) : View.OnClickListener {

    /**
     * SaveListPreferenceCallback is assigned to a function type, so it must be a
     * (List<ListInputItem>) -> Unit.
     */
    private val onSaveChanged: ((List<ListInputItem>) -> Unit) = saveListener

    /**
     * Input is trimmed before validation, so the validator and transform never see leading or
     * trailing spaces.
     */
    override fun onClick(v: View?) {
        // Trim spaces & save to list
        val value = mainView.etInput.text?.toString()?.trim().orEmpty()

        // Validate
        if (validator == null || validator.invoke(value)) {
            // A null validator accepts any input, even an empty string. A null transform keeps the
            // trimmed value. The whole list is saved even when the value was already present.
            val transformedValue = transform?.invoke(value) ?: value
            // Add new value to list
            ListInputHelper.addItemIfAbsent(transformedValue, listInputAdapter)

            // Clear search box
            mainView.etInput.setText("")
            // Hide "Empty list" message view
            mainView.incEmptyList.root.visibility = View.GONE
            // Save changes by calling the item changed callback
            onSaveChanged.invoke(listInputAdapter.data)
        }
    }
}
