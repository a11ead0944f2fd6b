/*
 * Reports a radio group selection to the sheet's listener along with this listener's tag; ids that
 * don't resolve to a RadioButton are ignored.
 */
package com.code.app.sheetview

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

class RadioCheckListener(
    val sheet: SheetView,
    val tag: String
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val rb = group.findViewById<View>(checkedId) as? RadioButton ?: return
        sheet.radioSelectListener?.invoke(rb, tag)
    }
}
