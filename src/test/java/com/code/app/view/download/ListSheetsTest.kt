package com.code.app.view.download

import android.app.Application
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.binding.IconTextDataBinding
import app.model.UsageItem
import com.code.app.sheetview.SheetView
import com.code.app.view.binding.DefaultDataBindingComponent
import instadownload.advanceddownloader.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * J7 and J26: the list's sheets. In the sort sheet each option's id is its label's string id and
 * the sheet reports the group a choice belongs to (SortOrderLambda and FilterRadioChangeListener
 * rely on both); a "how to use" step row shows its picture and text.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ListSheetsTest {

    @Test
    fun sortSheetReportsTheChosenOptionAndItsGroup() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        activity.setTheme(R.style.AppTheme)
        val sheet = SheetView.create(activity)
        SheetView.setHeader(sheet, R.string.title_sort_downloads, true)
        SheetView.addDivider(sheet, R.string.title_sort_by, null)
        SheetView.addRadioButton(sheet, R.string.title_sort_by_name, false, "sort_by", 0.0f, 0)
        SheetView.addRadioButton(sheet, R.string.title_sort_by_added, true, "sort_by", 0.0f, 0)
        SheetView.addRadioButton(sheet, R.string.title_order_desc, true, "sort_order", 0.0f, 0)
        val chosen = ArrayList<Pair<Int, String>>()
        sheet.radioSelectListener = { button, group -> chosen.add(Pair(button.id, group)) }
        sheet.show(null)
        shadowOf(Looper.getMainLooper()).idle()

        val byName = sheet.findViewById<RadioButton>(R.string.title_sort_by_name)
        assertNotNull(byName)
        assertEquals(activity.getString(R.string.title_sort_by_name), byName.text.toString())
        chosen.clear()
        (byName.parent as RadioGroup).check(byName.id)
        assertEquals(Pair(R.string.title_sort_by_name, "sort_by"), chosen.last())
        assertTrue(chosen.all { it.second == "sort_by" })
        // The order group is a group of its own: its choice stays.
        assertTrue(sheet.findViewById<RadioButton>(R.string.title_order_desc).isChecked)
    }

    @Test
    fun usageStepRowShowsItsText() {
        DataBindingUtil.setDefaultComponent(DefaultDataBindingComponent())
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val binding = DataBindingUtil.inflate<IconTextDataBinding>(
            LayoutInflater.from(context), R.layout.list_item_usage, null, false
        )
        binding.setVariable(1, UsageItem(R.drawable.ic_usage_step_2, context.getString(R.string.message_usage_step_2)))
        binding.executePendingBindings()
        val texts = ArrayList<String>()
        val root = binding.root as android.view.ViewGroup
        for (i in 0 until root.childCount) (root.getChildAt(i) as? TextView)?.let { texts.add(it.text.toString()) }
        assertTrue(texts.contains(context.getString(R.string.message_usage_step_2)))
        var image: ImageView? = null
        for (i in 0 until root.childCount) if (root.getChildAt(i) is ImageView) image = root.getChildAt(i) as ImageView
        assertNotNull(image?.drawable)
    }
}
