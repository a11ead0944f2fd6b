/*
 * Shows a promotion in a header dialog and records the user's answer in shared preferences. It
 * picks up after the header image step in TaskRunnable and PromotionImageTarget. loadIconAndShow
 * loads the optional icon with Glide and calls showPromotionDialog whether or not the icon
 * arrives; showPromotionDialog then sets buttons, header, icon and an optional banner pager before
 * showing the dialog. The showing flag, shared by these steps and the dialog callbacks, keeps a
 * second dialog from opening over the first.
 */
package com.code.app.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import app.ads.AdSettings
import androidx.core.content.ContextCompat
import app.banner.BannerPagerAdapter
import com.code.app.easybanner.view.BannerViewPager
import com.code.data.datastore.DataHelpers
import com.code.domain.app.model.Promotion
import com.code.domain.logic.utils.Destroyable
import instadownload.advanceddownloader.com.databinding.PromotionBannerBinding
import dialog.HeaderDialog
import instadownload.advanceddownloader.com.R
import bannerpager.ViewPagerController
import bannermodel.BannerItem
import bannerapi.BannerClickListener
import timber.log.Timber
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import android.content.Intent

class PromotionManager(val adSettings: AdSettings) : Destroyable {
    /**
     * Must be assigned before any dialog is shown, because the button callbacks, the id write
     * after show and TaskRunnable all go through it, and a lateinit read before assignment throws.
     */
    lateinit var preferences: SharedPreferences
    /**
     * Set before the dialog is built and cleared by its button callbacks, or when back or a tap
     * outside cancels it. While true, further show calls return at once.
     */
    private var showing: Boolean = false

    fun loadIconAndShow(activity: Activity, promotion: Promotion, headerImage: Drawable?) {
        // Glide rejects loads for a destroyed activity, so the flow stops here for a destroyed or
        // finishing one.
        if (activity.isDestroyed or activity.isFinishing) return

        // trying to downloading & apply icon image
        if (!promotion.iconUrl.isNullOrEmpty()) {
            val requestBuilder = Glide.with(activity)
                .load(promotion.iconUrl)
            // Both outcomes reach showPromotionDialog, so a failed icon load still shows the
            // dialog, just without an icon.
            requestBuilder.into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    val iconImage = resource as Drawable
                    showPromotionDialog(activity, promotion, headerImage, iconImage)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    showPromotionDialog(activity, promotion, headerImage, null)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        } else {
            showPromotionDialog(activity, promotion, headerImage, null)
        }
    }

    fun showPromotionDialog(activity: Activity, promotion: Promotion, headerImage: Drawable?, iconImage: Drawable?) {
        // Checked again because the icon load may complete after the activity has gone.
        if (activity.isDestroyed or activity.isFinishing) return
        if (showing) return

        // Raised before building so a second call returns at once. The catch blocks lower it on
        // failure, and the button and cancel callbacks lower it once a dialog has been shown.
        showing = true
        val applicationContext = activity.applicationContext
        val dBuilder: HeaderDialog.Builder

        // Any throw while building is logged and ends the call with no dialog and no promotion id
        // recorded.
        try {
            dBuilder = HeaderDialog.Builder(activity)
            dBuilder.cancelable = true
            dBuilder.autoDismiss = true
            dBuilder.showDivider = false
            if (!promotion.title.isNullOrEmpty()) {
                dBuilder.title = promotion.title.toString()
            }
            if (!promotion.message.isNullOrEmpty()) {
                dBuilder.message = promotion.message.toString()
            }
            if (!promotion.cta.isNullOrEmpty()) {
                dBuilder.positiveText = promotion.cta.toString()
                dBuilder.onPositive = {
                    preferences.edit()
                        .putBoolean("LAST_PROMOTION_INTERACT_PREF_KEY", true)
                        .apply()

                    promotion.link?.let {
                        openLink(applicationContext, it)
                    }

                    showing = false
                }
            }
            if (!promotion.btnNeu.isNullOrEmpty()) {
                dBuilder.neutralText = promotion.btnNeu.toString()
                // Neutral answer counts a dismissal: a stored count of 2 becomes 3, and the count
                // starts from 0 when the key is absent.
                dBuilder.onNeutral = {
                    preferences.edit()
                        .putInt("LAST_PROMOTION_DISMISS_PREF_KEY", preferences.getInt("LAST_PROMOTION_DISMISS_PREF_KEY", 0) + 1)
                        .apply()

                    showing = false
                }
            }
            if (!promotion.btnNeg.isNullOrEmpty()) {
                dBuilder.negativeText = promotion.btnNeg.toString()
                // The negative answer records an interaction just like the positive one, but opens
                // no link.
                dBuilder.onNegative = {
                    preferences.edit()
                        .putBoolean("LAST_PROMOTION_INTERACT_PREF_KEY", true)
                        .apply()

                    showing = false
                }
            }
            val context = dBuilder.context
            // Only when all three button texts are null does the dialog get a close button, and
            // tapping it counts as a dismissal, like the neutral button.
            if (promotion.cta == null && promotion.btnNeg == null && promotion.btnNeu == null) {
                dBuilder.negativeText = context!!.getString(R.string.btn_close)
                dBuilder.onNegative = {
                    preferences.edit()
                        .putInt("LAST_PROMOTION_DISMISS_PREF_KEY", preferences.getInt("LAST_PROMOTION_DISMISS_PREF_KEY", 0) + 1)
                        .apply()

                    showing = false
                }
            }

            if (iconImage != null) {
                dBuilder.icon = iconImage
                dBuilder.iconMode = 1
            } else dBuilder.iconMode = 2

            // With no header image loaded, the header is filled with the primary colour instead.
            if (headerImage == null) {
                dBuilder.headerColor = ContextCompat.getColor(context!!, R.color.colorPrimary)
            } else dBuilder.headerDrawable = headerImage

            if (!promotion.banners.isNullOrEmpty()) {
                val promotionBinding = PromotionBannerBinding.inflate(activity.layoutInflater)
                val bannerView = PromotionBannerBinding.inflate(activity.layoutInflater)

                val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                val displayMetrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
                val deviceWidth = displayMetrics.widthPixels
                val displayMetrics1 = DisplayMetrics()
                activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics1)
                val deviceHeight = displayMetrics1.heightPixels

                val viewPager: BannerViewPager = bannerView.bannerView

                // On portrait screens the pager is capped at 55% of the full screen height, e.g.
                // 1320 px on a 2400 px tall display; in landscape the pager keeps its inflated
                // layout size.
                if (deviceHeight > deviceWidth) {
                    val displayMetrics2 = DisplayMetrics()
                    activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics2)
                    lp.height = displayMetrics2.heightPixels * 55 / 100
                    viewPager.layoutParams = lp
                }

                // The banner container becomes the dialog's custom view, with 10 dp of space above
                // it and none on the sides or below.
                dBuilder.customView = bannerView.container
                dBuilder.customViewPaddingLeft = DataHelpers.dpToPx(0, context)
                dBuilder.customViewPaddingRight = DataHelpers.dpToPx(0, context)
                dBuilder.customViewPaddingTop = DataHelpers.dpToPx(10, context)
                dBuilder.customViewPaddingBottom = DataHelpers.dpToPx(0, context)

                // setup banner views
                val holderProvider = MediaViewFactory()
                val adapter = BannerPagerAdapter<BannerItem>(activity, holderProvider)
                ViewPagerController(viewPager, adapter).apply {
                    this.viewPager?.setTransitionInterval(1000)
                    interval = 5000L
                    start()

                    setup()
                    autoPlay = true
                    val margin = ContextUtils.dpToPx(10)
                    this.viewPager?.pageMargin = margin

                    // The !! relies on the non-empty check above; each banner becomes an item with
                    // mode 1 and 12 dp rounded corners.
                    val mappedItems = promotion.banners!!.map {
                        BannerItem(it).apply {
                            mode = 1
                            radius = ContextUtils.dpToPx(12)
                        }
                    }
                    setItems(mappedItems)

                    // A banner tap opens the link at the same index in bannerLinks. A null list or
                    // an index past its end does nothing, so with three banners and two links the
                    // third banner does nothing when tapped.
                    this.adapter.clickListener = object : BannerClickListener {
                        override fun onItemClick(position: Int, bannerItem: BannerItem, view: View) {
                            promotion.bannerLinks?.let { links ->
                                if (position < 0 || position >= links.size) return
                                openLink(applicationContext, links[position])
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            Timber.d(t)
            showing = false
            return
        }

        try {
            HeaderDialog(dBuilder).show().setOnCancelListener { showing = false }
            // Saved only after show returns without throwing, so a dialog that failed to appear is
            // not recorded as the last promotion.
            preferences.edit().putString("LAST_PROMOTION_PREF_KEY", promotion.id).apply()
        } catch (t: Throwable) {
            Timber.d(t)
            showing = false
        }
    }

    /**
     * Empty links are ignored. NEW_TASK is required because the activity is started from the
     * application context, and a failure such as no app handling the URI is logged rather than
     * thrown.
     */
    private fun openLink(appContext: Context, link: String) {
        if (link.isEmpty()) {
            return
        }

        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            appContext.startActivity(intent)
        } catch (t: Throwable) {
            Timber.d(t)
        }
    }

    /**
     * The manager keeps nothing but the open-dialog flag; destroying it lets a later promotion
     * show again.
     */
    override fun destroy() {
        showing = false
    }
}
