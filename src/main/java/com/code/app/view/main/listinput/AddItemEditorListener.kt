package com.code.app.view.main.listinput

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import instadownload.advanceddownloader.com.databinding.LayoutInputListBinding
import com.code.app.view.more.settings.SaveListPreferenceCallback

/**
 * Adds the entered item in the search field to the list.
 */
class AddItemEditorListener(
    private val mainView: LayoutInputListBinding,
    private val listInputAdapter: ListInputAdapter,
    private val validator : ((String) -> Boolean)?,
    private val transform : ((String) -> String)?,
    saveListener: SaveListPreferenceCallback
) : TextView.OnEditorActionListener {

    private val onSaveChanged: ((List<ListInputItem>) -> Unit) = saveListener

    /**
     * This is the keyboard counterpart of AddItemClickListener and follows the same validate, add,
     * clear and save order.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the IME Done action is handled. Returning false leaves other actions to default
        // handling.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false
        }
        // Trim spaces & save to list
        val value = v.text?.toString()?.trim().orEmpty()

        // Validate
        if (validator == null || validator.invoke(value)) {
            // A null validator accepts any input, even an empty string. A null transform keeps the
            // trimmed value.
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

        // Done is consumed even when validation fails, so rejected text stays in the field.
        return true
    }
}
