/*
 * Builds a sheet of stacked rows and shows it in a dialog. The view is inflated from a binding
 * layout, and `onFinishInflate` then finds `container`, which takes each row, and `messageView`,
 * which holds the header text. Text, buttons, radio buttons, dividers, images and spaces are each
 * inflated and appended to `container` in call order, so the order of calls is the order on
 * screen. The companion's builders take the view as their first argument, and the member functions
 * pass `this` to them. After the rows are added, `show()` hosts the view in a `BottomSheetDialog`,
 * or `showAlertDialog` hosts it in an `AlertDialog` with one positive button;
 * `onDetachedFromWindow` then unregisters the config callbacks and sets the shared references to
 * null.
 */
package com.code.app.sheetview

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import androidx.core.content.res.ResourcesCompat
import instadownload.advanceddownloader.com.R
import instadownload.advanceddownloader.com.databinding.DialogBottomButtonBinding
import instadownload.advanceddownloader.com.databinding.DialogBottomButtonHorizontalBinding
import instadownload.advanceddownloader.com.databinding.DialogBottomDividerBinding
import instadownload.advanceddownloader.com.databinding.DialogBottomLayoutBinding
import androidx.core.text.TextUtilsCompat
import java.util.Locale

/**
 * Built through the XML attribute constructor, so instances come from layout inflation such as
 * `SheetViewFactory.create`, not from direct construction.
 */
class SheetView(context: Context, attrs: AttributeSet): FrameLayout(context, attrs) {

    /**
     * Set only when the sheet is shown, and needed to register `configCallbacks`; it is null
     * before that and again after detaching.
     */
    private var application: Application?  = null

    companion object{
        /**
         * A zero value used in two ways: as a gravity it puts a radio group straight into
         * `container`, and as an `Int` icon it means no resource.
         */
        const val NONE = 0

        /** A new sheet for activity; same as SheetViewFactory.create. */
        @JvmStatic
        fun create(context: FragmentActivity): SheetView = SheetViewFactory.create(context)

        /** The sheet's header line: its message view with the given text. */
        @JvmOverloads
        fun setHeader(view: SheetView, @StringRes messageResId: Int, allCaps: Boolean = false) {
            // Fills the message view, which is outside `container`, so the header is not a row and
            // calling it again replaces the text.
            setMessageResource(view, messageResId, allCaps)
        }

        /**
         * The pair's first element labels the positive button, and the whole pair goes to the
         * click listener; nothing happens when the hosting activity is already finishing.
         */
        fun showAlertDialog(view: SheetView, items: Pair<CharSequence, (() -> Unit)?>) {
            if (view.context is Activity && (view.context as Activity).isFinishing) {
                return
            }
            view.application = (view.context as Activity).application
            // A listener left over from an earlier `show()` is cleared, so `dismiss()` on an
            // alert-hosted sheet calls nothing.
            view.dismissListener = null
            val builder = AlertDialog.Builder(view.context, R.style.AppTheme_Alert)
            builder.setOnKeyListener(SheetKeyListener(view))
            builder.setPositiveButton(items.first, SheetActionClickListener(items))
            builder.setView(view)
            builder.setOnDismissListener(DismissListener(view, 0))
            // Only `cancelable` is applied here; `cancelOnTouchOutside` is used only by the
            // bottom-sheet path.
            builder.setCancelable(view.cancelable)
            view.dialog = builder.show()
            // After `builder.show()` the container keeps its left, top and right padding, but its
            // bottom padding becomes `NONE` (0).
            view.container?.let { it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, NONE) }
            return
        }

        @JvmOverloads
        fun addTitle(view: SheetView, @StringRes titleResId: Int, icon: Any? = null, allCaps: Boolean = false,
                     gravity: Int? = null, clickAction: ((View) -> Unit)? = null){
            // The click action is passed as `rippleAction`, so it runs on each tap of the row; it
            // is not called once at build time like `addButton`'s `clickAction`.
            view.addButton(view.context.getString(titleResId), icon, allCaps, gravity, rippleAction = clickAction)
        }

        @JvmOverloads
        fun addRadioButton(view: SheetView, @StringRes labelResId: Int, isChecked: Boolean = false,
                           tag: String? = null, layoutWeight: Float = 0.5f, gravity: Int = NONE){

            // Placement depends on `gravity`: `NONE` puts the radio group straight into
            // `container`, 1 uses the double layout and any other value uses the scrollable one.
            // With a nonzero gravity, one wrapper tagged "radio_group_multi" is shared by all
            // later calls, so the first such call decides its layout. For example, two calls with
            // gravity 1, tags "a" and "b" and weight 0.5 put two groups side by side in the same
            // wrapper.
            val label = view.context.getString(labelResId)
            var parentContainer = view.container
            if(gravity != NONE){
                parentContainer = view.container?.findViewWithTag("radio_group_multi")
                if(parentContainer == null){
                    val container = view.inflater?.inflate(
                        when(gravity){
                            1 -> R.layout.dialog_bottom_group_double
                            2 -> R.layout.dialog_bottom_group_scrollable
                            3 -> R.layout.dialog_bottom_group_scrollable
                            else -> R.layout.dialog_bottom_group_scrollable
                        }, view.container, false) as ViewGroup
                    container.id = View.generateViewId()
                    container.tag = "radio_group_multi"
                    view.container?.addView(container)
                    parentContainer = container
                }
                // With gravity 3, groups go inside the wrapper's `group_content` child and not
                // into the wrapper itself.
                if(gravity == 3){
                    parentContainer = parentContainer.findViewById<View>(R.id.group_content) as ViewGroup
                }
            }

            val tagKey = tag ?: "radio_group"
            // The group is looked up by tag across the whole container, so buttons that share a
            // tag join one group whatever gravity they pass.
            var radioGroup = view.container?.findViewWithTag<RadioGroup>(tagKey)

            if (radioGroup == null) {
                val container = view.inflater?.inflate(R.layout.dialog_bottom_radio_group, view.container, false) as RadioGroup
                container.id = View.generateViewId()
                container.tag = tagKey
                // The listener keeps the tag so that `radioSelectListener` can tell which group
                // changed.
                container.setOnCheckedChangeListener(RadioCheckListener(view, tagKey))
                when(gravity){
                    1 -> {
                        // Width 0 and height -1 (`MATCH_PARENT`) with a weight make the groups in
                        // a double row split its width by weight.
                        val params = LinearLayout.LayoutParams(0, -1).apply {
                            weight = layoutWeight
                        }
                        container.layoutParams = params
                    }
                    3 -> {
                        container.layoutParams = ViewGroup.LayoutParams(-1, -1)
                    }
                }
                parentContainer?.addView(container)
                radioGroup = container
            }

            val radioButton = view.inflater?.inflate(R.layout.dialog_bottom_radio, radioGroup, false) as RadioButton
            // The button's id is the label resource id, so the `checkedId` reported on a change
            // equals `labelResId`; ids are unique within a sheet only when each label resource is
            // used once.
            radioButton.id = labelResId
            radioButton.text = label
            radioButton.isChecked = isChecked
            radioGroup.addView(radioButton)
        }


        @JvmOverloads
        fun setMessageResource(view: SheetView, @StringRes messageResId: Int, allCaps: Boolean = false) {
                // Only an existing `tvMessage` is updated; when the layout has no such view, the
                // call changes nothing.
                val message = view.context.getString(messageResId)
                view.updateMessage(message, allCaps, null, null)
        }

        @JvmOverloads
        fun addTextResource(view: SheetView, @StringRes messageResId: Int, allCaps: Boolean = false,
                            gravity: Int? = null, paddingTop: Float? = null, paddingBottom: Float? = null, clickAction: ((View) -> Unit)? = null){
            // Adds a text row that cannot be selected and uses the layout's text size and color.
            val message = view.context.getString(messageResId)
            view.addText(message, allCaps, gravity, null, paddingTop, paddingBottom,
                paddingRight = null, textSize = null, textColor = null, canSelect = false, clickAction = clickAction)
        }

        @JvmOverloads
        fun addDivider(view: SheetView, @StringRes dividerRes: Int, paddingStart: Float? = null, allCaps: Boolean = false){
            val title = view.context.getString(dividerRes)
            val inflater = view.inflater ?: return
            // the binding throws when the divider line or title is missing from the layout
            val binding = DialogBottomDividerBinding.inflate(inflater, view.container, false)
            val rootView = binding.root
            val dividerTitle = binding.dividerTitle

            view.container?.addView(rootView)
            // The text direction comes from the default locale, not from the view's own layout
            // direction.
            val isRTL = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
            // In left-to-right text, `paddingStart` becomes left padding; in right-to-left text it
            // becomes right padding.
            if(!isRTL) paddingStart?.let { rootView.setPadding(it.dpToPx(), rootView.paddingTop, rootView.paddingRight, rootView.paddingBottom) }
            else        paddingStart?.let { rootView.setPadding(rootView.paddingLeft, rootView.paddingTop, it.dpToPx(), rootView.paddingBottom) }

            title?.let {
                dividerTitle.text = title
                dividerTitle.isAllCaps = allCaps
                // The title gets padding from a dimension on its end side, the side facing the
                // divider line, so the padding mirrors with direction.
                if(!isRTL) dividerTitle.setPadding(dividerTitle.paddingLeft, dividerTitle.paddingTop, dividerTitle.resources.getDimensionPixelSize(R.dimen.dialog_bottom_divider_title_padding), dividerTitle.paddingBottom)
                else        dividerTitle.setPadding(dividerTitle.resources.getDimensionPixelSize(R.dimen.dialog_bottom_divider_title_padding), dividerTitle.paddingTop, dividerTitle.paddingRight, dividerTitle.paddingBottom)
            }
        }

        @JvmOverloads
        fun addImage(view: SheetView, src: Int, scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_START) {
            // `FIT_START` is the default scale type, and `requestLayout` is called after the image
            // is set so the row measures again with the new drawable.
            val image = view.inflater?.inflate(R.layout.dialog_bottom_image, view.container, false) as ImageView
            view.container?.addView(image)
            image.scaleType = scaleType
            image.setImageResource(src)
            image.requestLayout()
        }

    }

    /**
     * Registered on the application in `show()` and unregistered and set to null on detach, so it
     * is registered at most once per view.
     */
    private var configCallbacks: ConfigChangeListener? = ConfigChangeListener(this)

    /**
     * Public and a field so that other code can append its own views; it is null until
     * `onFinishInflate` runs and again after detaching.
     */
    @JvmField var container                                          : ViewGroup? = null
    private var messageView                                         : TextView?  = null
    private var sheetBackground                                     : ViewGroup? = null
    private var actionContainer                                     : ViewGroup? = null
    var dialog                                                      : AppCompatDialog? = null
    var dismissListener                                             : ((dialog: DialogInterface?, fromUser:Boolean) -> Unit)? = null
    /**
     * Passed to `dismissListener` unchanged by `dismiss()`.
     */
    var fromUser                                                    : Boolean  = false

    /**
     * Each padding argument that is not null replaces one side with its `dpToPx` value. The sides
     * are applied in the order left, top, bottom, right, and each call reads the current other
     * sides, so several sides combine. `textColor` is a color resource id, and `textSize` goes
     * through `TextView.textSize`, which takes sp.
     */
    fun addText(text: String, allCaps: Boolean = false, gravity: Int? = null, paddingLeft: Float? = null,
                paddingTop: Float? = null, paddingBottom: Float? = null, paddingRight: Float? = null, textSize:Float? = null,
                textColor: Int? = null, canSelect: Boolean, clickAction: ((View) -> Unit)? = null){
        val textView = inflater?.inflate(R.layout.dialog_bottom_text, container, false) as TextView
        textView.text = text
        textView.isAllCaps = allCaps
        textView.setTextIsSelectable(canSelect)
        gravity?.let{
            textView.gravity = it
        }
        paddingLeft?.let{
            textView.setPadding(it.dpToPx(), textView.paddingTop, textView.paddingRight, textView.paddingBottom)
        }
        paddingTop?.let{
            textView.setPadding(textView.paddingLeft, it.dpToPx(), textView.paddingRight, textView.paddingBottom)
        }
        paddingBottom?.let{
            textView.setPadding(textView.paddingLeft, textView.paddingTop, textView.paddingRight, it.dpToPx())
        }
        paddingRight?.let{
            textView.setPadding(textView.paddingLeft, textView.paddingTop, it.dpToPx(), textView.paddingBottom)
        }
        textSize?.let{
            textView.textSize = it
        }
        textColor?.let{
            textView.setTextColor(ResourcesCompat.getColor(textView.resources, it, null))
        }

        if(clickAction != null){
            // Same body as FragmentClickListener's and ActionClickListener's kind 0 (R8 kept three copies of
            // this lambda); SheetClickListener is the copy without other kinds.
            textView.setOnClickListener(SheetClickListener(clickAction, this))
            // The theme's `selectableItemBackground` gives pressed feedback, and it is set only on
            // rows that have a click action.
            val value = TypedValue()
            textView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
            textView.setBackgroundResource(value.resourceId)
        }
        container?.addView(textView)
    }

    @JvmOverloads
    fun addButton(title: String, icon: Any? = null, allCaps: Boolean = false, gravity: Int? = null, groupTag: String? = null, height: Int? = null,
                  weight: Float? = null, margin: Int? = null, clickAction: ((View) -> Unit)? = null, rippleAction: ((View) -> Unit)? = null){
        // With no `groupTag`, a full-width row goes into `container`. With a tag, the button joins
        // the horizontal group that has that tag, and the group is created on first use.
        if(groupTag == null) {
            val layoutInflater = inflater ?: return
            val binding = DialogBottomButtonBinding.inflate(layoutInflater, container, false)
            val buttonView = binding.root
            val iconView = binding.ivIcon
            val titleView = binding.tvTitle

            titleView.text = title
            titleView.isAllCaps = allCaps
            gravity?.let {
                titleView.gravity = it
            }
            buttonView.setOnClickListener(SheetClickListener(rippleAction, this))
            // An `Int` other than `NONE` is loaded as a drawable resource. Any other non-null
            // model is loaded by Glide with a circle crop and no tint, and a null icon hides the
            // icon view.
            if (icon is Int && icon != NONE) {
                iconView.setImageResource(icon)
            } else if (icon != null) {
                iconView.imageTintList = null
                Glide.with(iconView).load(icon).apply(RequestOptions.circleCropTransform()).into(iconView)
            } else {
                iconView.visibility = View.GONE
            }
            container?.addView(buttonView)
            // `clickAction` runs once, right after the button is added, with the button view; taps
            // go to `rippleAction`.
            clickAction?.invoke(buttonView)
        }else{
            var buttonGroupView = container?.findViewWithTag<ViewGroup>(groupTag)
            if(buttonGroupView == null){
                val radioGroupView = inflater?.inflate(R.layout.dialog_bottom_button_horizontal_group, container, false) as ViewGroup
                radioGroupView.id = View.generateViewId()
                radioGroupView.tag = groupTag
                container?.addView(radioGroupView)
                buttonGroupView = radioGroupView
            }
            val layoutInflater = inflater ?: return
            val binding = DialogBottomButtonHorizontalBinding.inflate(layoutInflater, buttonGroupView, false)
            val buttonView = binding.root
            val titleView = binding.tvTitleHoz
            val iconView = binding.ivIconHoz

            titleView.text = title
            titleView.isAllCaps = allCaps
            buttonView.setOnClickListener(SheetClickListener(rippleAction, this))
            if (icon is Int && icon != NONE) {
                iconView.setImageResource(icon)
            } else if (icon != null) {
                iconView.imageTintList = null
                Glide.with(iconView).load(icon).apply(RequestOptions.circleCropTransform()).into(iconView)
            } else {
                iconView.visibility = View.GONE
            }
            // Width 0 lets `weight` share the group's width, and the height defaults to wrap
            // content.
            val params = LinearLayout.LayoutParams(0, height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
            if(weight != null)    params.weight = weight
            if(margin != null){
                val childCount = buttonGroupView.childCount
                // With a margin of 16, a button added when the group holds 0 or 1 children gets 16
                // at start and end. When the group holds 2 children, the last child's end margin
                // becomes 8, and the new button gets start 8 and end 16.
                if(childCount <= 1){
                    params.setMarginStart(margin)
                    params.setMarginEnd(margin)
                }else{
                    // the last button already in the group shares half of the margin with the new one
                    val layoutParams = buttonGroupView.children.filterIndexed { index, _ -> index == childCount - 1 }.firstOrNull()?.let { it.layoutParams as? LinearLayout.LayoutParams }
                    layoutParams?.setMarginEnd(margin /2)
                    params.setMarginStart(margin /2)
                    params.setMarginEnd(margin)
                }

            }
            buttonView.layoutParams = params
            buttonGroupView.addView(buttonView)
            clickAction?.invoke(buttonView)
        }
    }

    /**
     * A size of 0 keeps the space layout's own height; any other size sets the height to
     * `size.dpToPx()`.
     */
    fun addSpace(size: Float){
        val space = inflater?.inflate(R.layout.dialog_bottom_space, container, false)
        space?.let {
            if(size != 0f) {
                val params = it.layoutParams
                params.height = size.dpToPx()
                it.layoutParams = params
            }
            container?.addView(space)
        }
    }

    /**
     * The listener is called first and then cleared before the dialog is dismissed, so a second
     * `dismiss()` call does not invoke it again.
     */
    fun dismiss(){
        dismissListener?.also {
            val openActivity = it
            val dialogInterface = dialog
            val userDismiss = fromUser
            openActivity(dialogInterface, userDismiss)
        }
        dismissListener = null
        dialog?.dismiss()
    }

    private var inflater                                              : LayoutInflater?  = LayoutInflater.from(context)


    /**
     * Makes the message view visible. `textStyle` is applied on top of the current typeface,
     * `textColor` is a color resource id and `textSize` is in sp.
     */
    fun updateMessage(message: String, allCaps: Boolean, textColor: Int? = null, textSize: Float? = null, textStyle: Int? = null) {
        messageView?.also {
            it.visibility = View.VISIBLE
            it.text = message
            it.isAllCaps = allCaps

            textStyle?.also{ style ->
                it.setTypeface(it.typeface, style)
            }

            textColor?.let{ g ->
                it.setTextColor(ResourcesCompat.getColor(it.resources, g, null))
            }
            textSize?.also{ size ->
                it.textSize = size
            }
        }
    }
    /**
     * When true, `show()` lets the sheet window draw beyond the screen limits and removes padding
     * and system-window fitting around the sheet's coordinator.
     */
    var layoutNoLimits: Boolean = true
    /**
     * When false, the show listener handles the sheet once it appears; when true, the behavior
     * state is set to `STATE_EXPANDED` before `show()`.
     */
    var expanded: Boolean = true
    /**
     * Does nothing if the activity is finishing. It sets up a `BottomSheetDialog` with this view
     * as its content, applies the cancel flags, shows it and then stores it in `dialog`.
     */
    fun show(dismissListener: ((dialog: DialogInterface?, fromUser: Boolean) -> Unit)?){
        if (context is Activity && (context as Activity).isFinishing) {
            return
        }
        application = (context as Activity).application
        this.dismissListener = dismissListener
        val sheet = BottomSheetDialog(context)
        sheet.dismissWithAnimation = true
        sheet.setOnKeyListener(KeyDispatchListener(sheet, 0))
        sheet.setCancelable(cancelable)
        sheet.setCanceledOnTouchOutside(cancelOnTouchOutside)
        // Makes this view the sheet's content; this must happen before `sheet.show()`.
        sheet.setContentView(this)
        sheet.setOnDismissListener(SheetDismissListener(this))

        if (!expanded) sheet.setOnShowListener(SheetShowListener(this, sheet))
        else {
            sheet.behavior.state =
                if (expanded) {
                    BottomSheetBehavior.STATE_EXPANDED
                } else {
                    BottomSheetBehavior.STATE_HALF_EXPANDED
                }
        }
        sheet.show()
        // About 30 ms after showing, the view's height grows by 1 px; changing the layout params
        // requests a new layout pass once the sheet is on screen.
        val handler =  Handler(Looper.getMainLooper())
        handler.postDelayed({
            this.updateLayoutParams<ViewGroup.LayoutParams> {
                height += 1
            }
        }, 30L)


        configCallbacks?.let{ application?.registerComponentCallbacks(it) }
        if(layoutNoLimits){
            val window = sheet.window
            if(window != null) {
                val layoutParams = window.attributes
                // `FLAG_LAYOUT_NO_LIMITS` lets the window extend past the screen's decor limits.
                layoutParams.flags = layoutParams.flags or (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                window.attributes = layoutParams
                makeWindowTransparent(window)
                makeWindowTransparent(window)
            }

            // Clearing the padding and `fitsSystemWindows` on the coordinator's parent stops
            // system-bar insets from pushing the sheet content inward.
            val bottomSheetInternal = sheet.findViewById<ViewGroup>(R.id.coordinator)
            (bottomSheetInternal?.parent as? ViewGroup)?.also {
                it.setPadding(0, 0, 0, 0)
                it.fitsSystemWindows = false
            }
        }
        // `dialog` is assigned only after setup ends, so `dismiss()` reaches the sheet once
        // `show()` has returned.
        dialog = sheet
    }

    /**
     * Failures in `removeAllViews` are ignored so that the cleanup after it still runs. Afterwards
     * `container` and `inflater` are null, so the add methods have nothing to inflate into.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            removeAllViews()
        } catch (ignored: Throwable){}
        configCallbacks?.let{ application?.unregisterComponentCallbacks(it) }
        configCallbacks = null
        dialog = null
        radioSelectListener = null
        application = null
        container = null
        inflater = null
    }

    object SheetViewFactory{
        @SuppressLint("InflateParams")
        @JvmStatic
        fun create(context: FragmentActivity): SheetView{
            // Inflates without a parent (hence the `InflateParams` suppression); the binding's
            // root is the `SheetView` itself.
            return DialogBottomLayoutBinding.inflate(LayoutInflater.from(context)).root
        }
    }

    /**
     * Looks up the child views once the XML children exist; in the layout editor the lookups are
     * skipped.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        if (isInEditMode) return

        container = findViewById<ViewGroup>(R.id.container)
        findViewById<ImageView>(R.id.ivThumb)
        messageView = findViewById<TextView>(R.id.tvMessage)
        sheetBackground = findViewById<ViewGroup>(R.id.sheetBackground)
        actionContainer = findViewById<ViewGroup>(R.id.actionContainer)
        findViewById<NestedScrollView>(R.id.scrollView)
    }

    /** Whether back and a tap outside close the sheet. */
    var cancelable: Boolean = true
    /**
     * Read only by `show()`, where it goes to `setCanceledOnTouchOutside`.
     */
    var cancelOnTouchOutside: Boolean = true

    // Member forms of the companion's builders, for sheets built in a chain.

    fun setTitle(@StringRes titleResId: Int) {
        // Fills the message view, like `setHeader`, and not a title row.
        setMessageResource(this, titleResId, false)
    }

    fun setMessageResource(@StringRes messageResId: Int, allCaps: Boolean = false) {
        setMessageResource(this, messageResId, allCaps)
    }

    fun updateMessageResource(@StringRes messageResId: Int) {
        setMessageResource(this, messageResId, false)
    }

    fun addTitle(@StringRes title: Int, image: Any? = null, allCaps: Boolean = false, gravity: Int? = null,
                 onClickListener: ((View) -> Unit)? = null) {
        addTitle(this, title, image, allCaps, gravity, onClickListener)
    }

    fun addButton(@StringRes title: Int, icon: Any? = null, allCaps: Boolean = false, gravity: Int? = null,
                  listener: ((View) -> Unit)? = null) {
        addButton(context.getString(title), icon, allCaps, gravity, rippleAction = listener)
    }

    /** A bold line of the given size in sp. */
    fun addLabel(@StringRes labelResId: Int, textSize: Float) {
        // `textSize` here is in sp and goes to `addText`; every other option stays at its default.
        addText(context.getString(labelResId), false, null, null, null, null, null, textSize, null, false, null)
    }

    fun addMessage(@StringRes messageResId: Int) {
        addText(context.getString(messageResId), false, null, null, null, null, null, null, null, false, null)
    }

    fun addImage(src: Int) {
        addImage(this, src)
    }

    fun showAlertDialog(items: Pair<CharSequence, (() -> Unit)?>) {
        showAlertDialog(this, items)
    }

    /**
     * Called with the newly checked button and its group's tag; it is set to null on detach.
     */
    var radioSelectListener: ((view: RadioButton, tagKey: String) -> Unit)? = null
    private class RadioCheckListener(private val parent: SheetView, private val tagKey: String): RadioGroup.OnCheckedChangeListener{
        /**
         * When a group's check is cleared, `checkedId` is -1 and the lookup finds no view, so no
         * listener call happens.
         */
        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            (group.findViewById<RadioButton>(checkedId))?.also { checkedRadioButton ->
                parent.radioSelectListener?.invoke(checkedRadioButton, tagKey)
            }
        }
    }
}
