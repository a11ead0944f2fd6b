/*
 * Binds each FileInfo to a file-list row and feeds the row's inputs back into that item: the
 * select checkbox, the name field, the format spinner and the region start and end fields. Typing
 * in a time field first regroups its characters with colons, then parses both fields into
 * milliseconds and writes startTime, endTime and isTrimEnabled on the item. Losing focus checks
 * those times against the item's duration and sets field errors. Text watchers are swapped on each
 * bind, so a recycled row stops writing to the item it showed before. Picking a format can save
 * its height to shared preferences and renames the item.
 */
package app.download.ui

import android.content.Context
import android.content.SharedPreferences
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.list.BindingViewHolder
import app.list.DataBindingAdapter
import com.code.app.downloader.model.FileInfo
import com.code.app.utils.TimeFormatter
import com.code.app.view.download.filelist.FileInfoListViewModel
import com.code.data.utils.AppConfigRepository
import instadownload.advanceddownloader.com.R

class FileInfoAdapter(
    recyclerView: RecyclerView,
    viewModel: FileInfoListViewModel,
    lifecycleOwner: LifecycleOwner
) : DataBindingAdapter<FileInfo, ViewDataBinding>(
    recyclerView,
    R.layout.list_item_file_info,
    viewModel = viewModel,
    lifecycleOwner = lifecycleOwner
) {

    /**
     * Default preferences for the list's context; ResolutionSelectListener writes the preferred
     * height here when the config's prefReso is on.
     */
    val preferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(recyclerView.context)
    var autoSelectEnabled = false

    /**
     * Looks the item up by the holder's current adapter position on each toggle, so it follows the
     * row after moves; a position with no item is ignored, otherwise the flag is set and the view
     * model revalidates.
     */
    private class DownloadCheckListener(
        private val adapter: FileInfoAdapter,
        private val holder: BindingViewHolder<ViewDataBinding>
    ) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            val model = adapter.viewModel as FileInfoListViewModel
            val item = adapter.getItem(holder.adapterPosition)
            if (item != null) {
                item.isSelected = isChecked
                model.validateSelection()
            }
        }
    }


    /**
     * Holds the item captured at bind rather than looking it up by position, so it stays tied to
     * that bind until the row is rebound.
     */
    private class ResolutionSelectListener(
        private val info: FileInfo,
        private val holder: BindingViewHolder<ViewDataBinding>,
        private val adapter: FileInfoAdapter
    ) : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            // A repeat of the current index does nothing, so a repeated callback does not save or
            // redraw again.
            if (info.selectedIndex != position) {
                info.selectedIndex = position

                // Formats missing or an index out of range leave only selectedIndex changed.
                val newFormat = info.formats?.getOrNull(position)
                if (newFormat != null)
                {
                    val config = AppConfigRepository.currentConfig
                    if (config.prefReso)
                    {
                        val preferences = adapter.preferences
                        val edit = preferences.edit()
                        // A format without dimensions is stored as height 0.
                        edit.putInt("prefer_resolution_height", newFormat.dimensions?.height ?: 0)
                        edit.apply()
                    }

                    val fmtName = newFormat.name
                    if (fmtName?.isNotEmpty() == true)
                    {
                        info.name = newFormat.name
                        // Rebinding the row shows the new name; an empty or null format name
                        // leaves the item's name as it was.
                        adapter.notifyItemChanged(holder.adapterPosition)
                    }
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            // -1 marks that no format is chosen.
            info.selectedIndex = -1
        }
    }


    /**
     * Watches the region start field; the end field uses EndTimeWatcher the same way.
     */
    private class StartTimeWatcher(
        private val info: FileInfo,
        private val holder: BindingViewHolder<ViewDataBinding>,
        private val adapter: FileInfoAdapter
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Regrouping may call setText, which runs this method again with the regrouped text;
            // that pass changes nothing, parses, and returns before this call goes on to parse
            // once more.
            adapter.sanitizeName(
                s?.toString(), holder.itemView.findViewById(R.id.regionStartTime)
            )
            adapter.updateRegionTimes(
                holder.itemView.findViewById(R.id.regionStartTime),
                holder.itemView.findViewById(R.id.regionEndTime),
                info
            )
        }

        override fun afterTextChanged(s: Editable?) {}
    }



    /**
     * Returns after the base bind when there is no holder or row view.
     */
    override fun onBindItem(holder: BindingViewHolder<ViewDataBinding>?, item: FileInfo) {
        super.onBindItem(holder, item)
        if (holder == null) return
        val rootView: View? = holder.itemView
        if (rootView == null) return

        rootView.findViewById<CheckBox>(R.id.cbSelect)?.setOnCheckedChangeListener(DownloadCheckListener(this, holder))

        rootView.findViewById<EditText>(R.id.etName)?.replaceTextWatcher(object :
            TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // The position is read at typing time, not at bind, so edits reach whichever item
                // the row currently shows; with no item there, the text is dropped.
                val relV = holder.adapterPosition
                val item = getItem(relV)
                item?.editedName = sequence.toString().trim()
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })
        rootView.findViewById<EditText>(R.id.etName)?.error = item.nameError
        // The trim fields show only for rows that take a region.
        rootView.findViewById<View>(R.id.regionLayout)?.visibility =
            if (item.isTrimmable || item.isRegionEditable) View.VISIBLE else View.GONE
        // Region listeners, hints and checks are set only for rows that show the region fields.
        if (item.isTrimmable || item.isRegionEditable)
        {
            rootView.findViewById<ImageButton>(R.id.ibLink)?.setOnClickListener(
                CopyLinkClickListener(this, rootView, item)
            )

            rootView.findViewById<Spinner>(R.id.spinnerDimens)?.onItemSelectedListener =
                ResolutionSelectListener(item, holder, this)

            rootView.findViewById<EditText>(R.id.regionStartTime)?.replaceTextWatcher(
                StartTimeWatcher(item, holder, this)
            )

            rootView.findViewById<EditText>(R.id.regionEndTime)?.replaceTextWatcher(
                EndTimeWatcher(item, holder, this)
            )

            // The start field uses RegionTimeFocusListener and the end field RegionFocusListener,
            // which also switches the end field's duration hint.
            rootView.findViewById<EditText>(R.id.regionStartTime)?.onFocusChangeListener =
                RegionTimeFocusListener(this, rootView, holder, item)

            rootView.findViewById<EditText>(R.id.regionEndTime)?.onFocusChangeListener =
                RegionFocusListener(this, rootView, holder, item)

            rootView.findViewById<EditText>(R.id.regionEndTime)?.run {
                // An empty end field shows the item's full duration as its hint.
                hint = TimeFormatter.formatDuration(item.duration)
            }


            //validate data
            val context = rootView.context
            val activityContext = rootView.context
            val fName = rootView.findViewById<EditText>(R.id.etName)
            if (fName?.text.isNullOrEmpty() && fName != null)
                fName.error = context.getString(R.string.error_file_empty)

            // Checking at bind shows errors for times the item already holds, before any focus
            // change.
            validateRegionTimes(
                activityContext,
                rootView.findViewById(R.id.regionStartTime),
                rootView.findViewById(R.id.regionEndTime),
                item
            )

        }//-if-
    }//-bind-


    /**
     * Puts [watcher] in place of the one an earlier bind of this row added, so a rebound or
     * recycled row edits only its current item.
     */
    private fun EditText.replaceTextWatcher(watcher: TextWatcher) {
        (getTag(id) as? TextWatcher)?.let(::removeTextChangedListener)
        // The view's own id is the tag key, so each field keeps exactly one stored watcher to
        // remove on the next bind.
        setTag(id, watcher)
        addTextChangedListener(watcher)
    }


    /**
     * Re-reads both fields on every focus change; gaining focus shows the duration hint, losing it
     * clears the hint and checks the times.
     */
    private class RegionFocusListener(
        private val adapter: FileInfoAdapter,
        private val itemView: View,
        private val holder: BindingViewHolder<ViewDataBinding>,
        private val info: FileInfo
    ) : View.OnFocusChangeListener {

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            adapter.updateRegionTimes(
                itemView.findViewById(R.id.regionStartTime),
                itemView.findViewById(R.id.regionEndTime),
                info
            )

            if (hasFocus)
            {
                itemView.findViewById<EditText>(R.id.regionEndTime)?.hint =
                    TimeFormatter.formatDuration(info.duration)
            }
            else
            {
                itemView.findViewById<EditText>(R.id.regionEndTime)?.hint = ""

                adapter.validateRegionTimes(
                    itemView.context,
                    itemView.findViewById(R.id.regionStartTime),
                    itemView.findViewById(R.id.regionEndTime),
                    info
                )
            }
        }


    }


    /**
     * Re-reads both fields on every focus change and checks the times only when the field loses
     * focus.
     */
    private class RegionTimeFocusListener(
        private val adapter: FileInfoAdapter,
        private val itemView: View,
        private val holder: BindingViewHolder<ViewDataBinding>,
        private val item: FileInfo
    ) : View.OnFocusChangeListener {

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            adapter.updateRegionTimes(
                itemView.findViewById<EditText>(R.id.regionStartTime),
                itemView.findViewById(R.id.regionEndTime),
                item
            )

            if (!hasFocus)
            {
                adapter.validateRegionTimes(
                    itemView.context,
                    itemView.findViewById(R.id.regionStartTime),
                    itemView.findViewById(R.id.regionEndTime),
                    item
                )
            }//-if-
        }
    }


    internal fun validateRegionTimes(
        activityContext: Context,
        startTimeEditText: EditText?,
        endTimeEditText: EditText?,
        info: FileInfo
    ) {
        val endTime = info.endTime
        val startTime = info.startTime

        // With a duration of 0 or less the start error is neither set nor cleared.
        if (info.duration > 0) {
            if (startTime >= info.duration) {
                startTimeEditText?.error = activityContext.getString(R.string.error_invalid_time)
            } else {
                startTimeEditText?.error = null
            }
        }

        // Flags an end past the duration or not after the start, but not an end of 0. With
        // duration 60000: end 90000 fails because 60000 lies in 1..<90000; start 10000 and end
        // 5000 fails; end 0 passes.
        if (info.duration in 1..<endTime || endTime in 1..startTime) {
            endTimeEditText?.error = activityContext.getString(R.string.error_invalid_time)
        } else {
            endTimeEditText?.error = null
        }
    }


    /**
     * Removes any colons and regroups the characters, writing back only when the result differs.
     */
    private fun sanitizeName(timeJoin: String?, startTimeEditText: EditText?) {
        if (timeJoin.isNullOrEmpty()) return

        val timeJoinCleaned = Regex(":").replace(timeJoin, "")

        // inserts a colon after every pair of digits except the last one
        val regex = Regex("..(?!\$)")
        // Pairs are taken from the left: "12345" gives "12:34:5" and "1234" gives "12:34".
        val modifiedString = regex.replace(timeJoinCleaned, ColonSuffixFunction)

        // Skipping unchanged text ends the watcher's recursion once setText has fed the regrouped
        // text back in.
        if (modifiedString != timeJoin) {
            try {
                startTimeEditText?.setText(modifiedString)
                // The caret moves to the end of the rewritten text, and any failure in setting
                // text or selection is swallowed.
                startTimeEditText?.setSelection(modifiedString.length)
            } catch (_: Throwable) {
            }
        }
    }


    private class EndTimeWatcher(
        private val info: FileInfo,
        private val holder: BindingViewHolder<ViewDataBinding>,
        private val adapter: FileInfoAdapter
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            adapter.sanitizeName(
                s?.toString(), holder.itemView.findViewById(R.id.regionEndTime)
            )

            adapter.updateRegionTimes(
                holder.itemView.findViewById(R.id.regionStartTime),
                holder.itemView.findViewById(R.id.regionEndTime),
                info
            )
        }

        override fun afterTextChanged(s: Editable?) {}
    }


    /**
     * Parses both fields and writes the results onto the item; a missing field counts as empty.
     */
    private fun updateRegionTimes(
        startTimeEditText: EditText?,
        endTimeEditText: EditText?,
        info: FileInfo,
    ) {
        val startTimeInput = startTimeEditText?.text?.toString() ?: ""
        val startTime = parseTimestamp(startTimeInput)

        val endTimeInput = endTimeEditText?.text?.toString() ?: ""
        val endTime = parseTimestamp(endTimeInput)

        info.startTime = startTime
        info.endTime = endTime
        // A region applies once either end was entered.
        info.isTrimEnabled = startTime > 0 || endTime > 0
    }


    // parses "s", "m:s" or "h:m:s" into milliseconds
    private fun parseTimestamp(timestamp: String): Long {
        // An empty field splits to one empty part, which fails toLong and ends up as 0.
        val parts = timestamp.trim().split(":")

        return try {
            when (parts.size) {
                1 -> parts[0].toLong()
                2 -> parts[0].toLong() * 60 + parts[1].toLong()
                // For example "1:02:03" gives 3600 + 120 + 3 = 3723 seconds, returned as 3723000.
                3 -> parts[0].toLong() * 3600 + parts[1].toLong() * 60 + parts[2].toLong()
                else -> 0L
            }
        } catch (_: Throwable) {
            // A non-numeric part or more than three parts gives 0, so the field counts as unset.
            0L
        } * 1000
    }


}
