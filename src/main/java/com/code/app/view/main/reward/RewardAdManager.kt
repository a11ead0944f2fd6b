/*
 * Tracks gems earned by watching rewarded ads and shows those ads within daily and hourly caps.
 * The Reward is read on first use from an encrypted file in the app's files directory and cached
 * in cachedReward. The companion saveReward trims it to today's timestamps before writing it back.
 * showRewardAds checks the limits and stamps firstUsedAt. It then either shows a ready ad through
 * showLoadedAd or shows a waiting gift box dialog while the rewarded AdHolder loads. showLoadedAd
 * credits at most one gem per shown ad through addGem, and the LiveData fields let screens react
 * to credits and redemptions.
 */
package com.code.app.view.main.reward

import holders.AdHolder
import holders.AdLoadListener
import app.ads.AdManager
import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.text.format.DateUtils.HOUR_IN_MILLIS
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.code.app.view.main.reward.model.Reward
import com.code.app.view.main.reward.model.RewardConfig
import com.code.data.utils.EncryptUtils
import com.code.domain.logic.model.AppAssets
import com.google.gson.Gson
import extensions.showToast
import instadownload.advanceddownloader.com.R
import kotlinx.coroutines.Dispatchers
import alert.showAlert
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import app.list.FragmentNavigator
import app.ui.GiftBoxDialog
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

class RewardAdManager(
    val context: Context,
    val adManager: AdManager,
    val gson: Gson,
    val assets: AppAssets,
    val navigator: FragmentNavigator
) {

    companion object {

        /**
         * Keeps only the timestamps that DateUtils.isToday places on the current local day,
         * returned as a new list; entries from earlier days drop out.
         */
        fun filterToday(reward: Reward) = reward.todayRewards.filter(DateUtils::isToday).toList()

        /**
         * Replaces the cache before writing, so memory holds the new reward even when the write
         * fails; the write runs on the caller's thread, which is why callers here wrap it in
         * Dispatchers.IO.
         */
        fun saveReward(instance: RewardAdManager, reward: Reward) {
            val assets = instance.assets

            reward.todayRewards = ArrayList(filterToday(reward))
            instance.cachedReward = reward

            // Serialization, encryption and file errors are only logged, so a failed save leaves
            // the file holding the previous reward.
            try {
                val json = instance.gson.toJson(reward)
                // loadReward decrypts with the same two asset strings; if the pair differs, the
                // next load cannot read the file and starts from an empty Reward.
                val sealed = EncryptUtils.CipherHelper.encrypt(json,
                    assets.getString("rwp"),
                    assets.getString("rws"))
                File(instance.context.filesDir, "rw.so").writeText(sealed)
            } catch (t: Throwable) {
                Timber.e(t)
            }
        }

        /**
         * Credits the gem of a watched rewarded ad (see AddGemCoroutine).
         */
        suspend fun addGem(activity: FragmentActivity, instance: RewardAdManager, rewardedName: String?, reward: Int) {
            AddGemCoroutine(activity, instance, rewardedName, reward).invoke()
        }

    }

    val primaryBlob = "kr9r03O25lgywNi+0VgUiM8jBy/BnxXNu7N3T7eDIwj+2XzXfLk352hBMO5hg4ncgkURQxbQaNOr66qsQF/DsW/h7K7xqP7N2s3vlaJcbgRxQqtt28BQn26dSrh4+Wo0XV0XCxT2rnZweDy7hLbTvnsaIFEJs7fDF1sUwdiRAftzdwA6eXzr14r5l0w/q+cUahEjOTuow5RgrcVDNcBKKKuwYE8M/GdjRNc3V6nldoIpqqAouVkT1UVf3/QQSQ2q0+cvZzgd+gVg3UQYjgJ/x5i3d/deHoGWt1PUfLQfTOqWVuq0Px4a4wi9heyCYQobnPw5dcKpS8LvluibGsY6/MKSUOSyWoK91bZ9tJq79bBvz6OzSCCgjyRX+dMv1OAqdkpDgCvZJZytFIuk+Ibw+S2Y8h2McG6YxHJ4qQe9RuVNvhpv67QLLSOFp7bcP25X"
    val secondaryBlob = "98102j+jTfxp8+MIoy9n8CHtblc+yCLAveB5teGPvfw="

    /**
     * Null until reward() loads the file or saveReward stores one; every accessor below reads and
     * shares this one instance.
     */
    var cachedReward: Reward? = null

    fun reward(): Reward {
        if(cachedReward == null)
            cachedReward = loadReward()
        return cachedReward!!
    }

    /**
     * maxPerDay and maxPerHour are read from here on every check, so assigning a new config
     * changes the limits for the next request.
     */
    var rewardConfig: RewardConfig = RewardConfig()

    val rewardLoaded = MutableLiveData<Boolean>()

    /**
     * Set to true each time a gem has been credited for a watched ad.
     */
    val rewardedState = MutableLiveData<Boolean>()

    /**
     * Set to true each time gems have been redeemed for ad-free days.
     */
    val adRemovalRedeemed = MutableLiveData<Boolean>()

    /**
     * Changes whenever the reward changes (a gem credited or days redeemed); the reward profile
     * redraws on it.
     */
    val updates: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        // Forwards whichever source changed last, so observers of updates see both gem credits and
        // redemptions.
        addSource(rewardedState) { value = it }
        addSource(adRemovalRedeemed) { value = it }
    }

    /**
     * The app installation's id, sent with the reward analytics events; null until the
     * application's installations listener sets it.
     */
    var installationId: String? = null

    /**
     * The stored reward (gems, ad-free window), loaded on first use.
     */
    val reward: Reward
        get() = reward()

    /**
     * rewardInfo, getRewardState and currentState return the same cached instance as reward.
     */
    val rewardInfo: Reward
        get() = reward()

    fun getRewardState(): Reward = reward()

    fun currentState(): Reward = reward()

    /**
     * The cached reward; LoadRewardCoroutine replaces it with a fresh read of the file.
     */
    @get:JvmName("getCachedRewardState")
    var rewardState: Reward?
        get() = cachedReward
        set(value) {
            cachedReward = value
        }

    /**
     * Always rereads the file and leaves cachedReward unchanged.
     */
    fun createRewardState(): Reward = loadReward()

    fun saveReward(reward: Reward) {
        saveReward(this, reward)
    }

    val appAssets: AppAssets
        get() = assets

    val fragmentNavigator: FragmentNavigator
        get() = navigator

    /**
     * The built-in, encrypted redeem offers (list of BuyItem), used when the config has no rwdBis.
     */
    val defaultBis: String
        get() = primaryBlob

    /**
     * The built-in, encrypted earning limits (RewardConfig), used when the config has no rwdCf.
     */
    val defaultRewardConfig: String
        get() = secondaryBlob

    var placement: String = ""

    // Counts today's rewards that fall within the current clock hour.
    fun isHourlyLimitReached(): Boolean {
        // Milliseconds, seconds and minutes are zeroed, so 14:37 gives a window starting at 14:00 and ending
        // before 15:00.
        val now = Calendar.getInstance().apply {
            this.time = Date(System.currentTimeMillis())
            this[Calendar.SECOND] = 0
            this[Calendar.MINUTE] = 0
            this[Calendar.MILLISECOND] = 0
        }.time.time

        // The window is half-open: with now at 14:00, a reward at 14:59:59.999 counts but one at
        // 15:00 does not.
        fun isCarriesOverToNextHour(ts: Long): Boolean = ts >= now && ts < now + HOUR_IN_MILLIS

        // Example: maxPerHour 3, rewards today at 13:50, 14:05, 14:20 and 14:40, checked at 14:45,
        // gives three in the window, so the limit is reached; a maxPerHour of 0 is always reached.
        return emptyList<Long>().plus(filterToday(reward()))
            .filter(::isCarriesOverToNextHour)
            .toList().size >= rewardConfig.maxPerHour
    }

    fun openGiftBoxInfo(activity: FragmentActivity,
        onOpenGiftBox: () -> Unit) {
        showAlert(activity, R.style.AppTheme_Alert) { alert -> alert.apply {
            titleRes = R.string.dialog_gift_box_usage_title
            layout = R.layout.fragment_reward_gift_box_usage

            // Only this button runs onOpenGiftBox; the cancel button just dismisses the alert.
            button(R.string.btn_ok_ads) {
                onOpenGiftBox()
            }
            cancelButton(R.string.btn_later)
        } }
        // Zero marks a reward that has never been used; the stamp is set when the alert appears,
        // not when the user confirms, and it is set only once.
        if(reward().firstUsedAt == 0L) {
            reward().firstUsedAt = System.currentTimeMillis()
            activity.lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    saveReward(this@RewardAdManager, reward())
                }
            }
        }
    }

    /**
     * The first-use introduction of the gift box; onOpenGiftBox runs when the user goes on.
     */
    fun showIntro(activity: FragmentActivity, onOpenGiftBox: () -> Unit) {
        openGiftBoxInfo(activity, onOpenGiftBox)
    }

    /**
     * Opens the reward profile (gems, ad-free end, redeem offers).
     */
    fun show(activity: FragmentActivity) {
        openRewardProfile(activity)
    }

    fun showRedeemOptions(activity: FragmentActivity) {
        openRewardProfile(activity)
    }

    /**
     * Shows a rewarded ad for a gem, within the daily and hourly limits (see showRewardAds).
     */
    fun show(activity: FragmentActivity, handleLoadedAfterAbort: (() -> Unit)?) {
        showRewardAds(activity, handleLoadedAfterAbort)
    }

    fun showRewardAd(activity: FragmentActivity, handleLoadedAfterAbort: (() -> Unit)?) {
        showRewardAds(activity, handleLoadedAfterAbort)
    }

    fun showAd(activity: FragmentActivity) {
        showRewardAds(activity, null)
    }

    /**
     * Tells onLoaded whether a rewarded ad is ready: at once when one is, otherwise after the
     * rewarded placement has tried to load one.
     */
    fun canShowOrLoad(onLoaded: ((Boolean) -> Unit)?) {
        // When no ad is ready, a load starts even if onLoaded is null, and LoadedCallback later
        // reports false if the load ended without a source.
        val adHolder: AdHolder = adManager.getRewardedRef().get()
        if (adHolder.loader.hasAvailableSource()) {
            onLoaded?.invoke(true)
        } else {
            adHolder.load(LoadedCallback(onLoaded, adHolder))
        }
    }

    fun openRewardProfile(activity: FragmentActivity) {
        with(activity.supportFragmentManager) {
            val fragmentName = RewardProfileFragment::class.java.name
            val bundle = Bundle()
            // Creates RewardProfileFragment by class name through the manager's fragment factory,
            // with an empty arguments bundle.
            val newFragment = fragmentFactory.instantiate(Fragment::class.java.classLoader!!, fragmentName)
            newFragment.arguments = bundle

            navigator.addFragment(this, newFragment, null)
        }
    }

    fun loadReward(): Reward {
        val assets = assets

        // A missing file, a decryption or parse error, or an empty file that Gson maps to null all
        // yield a fresh Reward, so stored gems are lost in those cases.
        val reward = File(context.filesDir, "rw.so").takeIf { it.exists() }?.let {
            runCatching<Reward?> {
                val content = it.readText(Charsets.UTF_8)
                val plain = EncryptUtils.CipherHelper.decrypt(content, assets.getString("rwp"),
                    assets.getString("rws"))
                gson.fromJson(plain, Reward::class.java)
            }.recover { t ->
                Timber.e(t)
                null
            }.getOrNull()
        } ?: Reward()
        // Drops past days' timestamps so the daily and hourly counts only see today.
        reward.todayRewards = ArrayList(filterToday(reward))
        return reward
    }

    fun showLoadedAd(activity: FragmentActivity, adHolder: AdHolder) {
        // Returns without feedback when the ad vanished or the activity is closing, since showing
        // an ad needs a live activity.
        if(!adHolder.loader.hasAvailableSource() || activity.isFinishing || activity.isDestroyed) return
        // True until the first onRewardEarned; the synchronized check-and-clear lets repeated
        // reward callbacks for one show credit only one gem.
        val cannotCollectGem = AtomicBoolean().apply {
            set(true)
        }
        val onRewarded = object : AdLoadListener {
            override fun onRewardEarned(reward: Int, rewardedName: String) {
                Timber.d("Reward earned $rewardedName $reward")
                synchronized(cannotCollectGem) {
                    if(cannotCollectGem.get()) {
                        cannotCollectGem.set(false)
                        activity.lifecycleScope.launch {
                            addGem(activity, this@RewardAdManager, rewardedName, reward)
                        }
                    }
                }
            }
        }

        runCatching {
            // A null first source shows nothing, and errors while showing are only logged.
            adHolder.loader.getFirstAdSource(adHolder.adSettings)?.run {
                val showRequest = AdHolder.ShowRequest(getAdAsset().key(), onRewarded)
                show(activity, showRequest, null)
            }
        }.onFailure {
            Timber.e(it)
        }
    }

    fun showRewardAds(activity: FragmentActivity,
        handleLoadedAfterAbort: (() -> Unit)?) {
        val todayReward = reward()

        // The daily cap is checked first, so with both caps reached the user sees the daily alert;
        // for example maxPerDay 5 with five timestamps today stops here.
        if(filterToday(todayReward).size >= rewardConfig.maxPerDay) {
            showAlert(activity, R.style.AppTheme_Alert, GiftBoxMaxDayAlert(this, activity))
            return
        } else if(isHourlyLimitReached()) {
            showAlert(activity, R.style.AppTheme_Alert, GiftBoxMaxHourAlert)
            return
        }

        // Stamped before any ad is shown and saved in the background, as in openGiftBoxInfo.
        if(todayReward.firstUsedAt == 0L) {
            todayReward.firstUsedAt = System.currentTimeMillis()
            activity.lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    saveReward(this@RewardAdManager, todayReward)
                }
            }
        }

        val adHolder: AdHolder = adManager.getRewardedRef().get() as AdHolder
        if(adHolder.loader.hasAvailableSource()) {
            showLoadedAd(activity, adHolder)
        } else {
            // Stays true while the user waits; tapping Later in the dialog clears it.
            val waitForLoadedAd = AtomicBoolean().apply {
                set(true)
            }

            GiftBoxDialog.show(activity,
                R.raw.gift_box,
                ImageView.ScaleType.FIT_CENTER,
                activity.getString(R.string.message_fetching_gift),
                true,
                activity.getString(R.string.btn_later),
                false) {
                // The load keeps running after Later; its completion then goes to
                // handleLoadedAfterAbort instead of showing the ad.
                waitForLoadedAd.set(false)
                activity.showToast(R.string.message_prompt_gift_box_will_shaking, Toast.LENGTH_SHORT)
            }

            adHolder.apply {
                // On completion the waiting dialog is closed and its shared reference cleared even
                // if cancel throws; then a still-waiting user gets the ad or NoRewardAdAlert.
                load {
                    runCatching {
                        GiftBoxDialog.dialog?.cancel()
                    }.onFailure {
                        Timber.e(it)
                    }
                    GiftBoxDialog.dialog = null
                    if(waitForLoadedAd.get()) {
                        if(loader.hasAvailableSource()) {
                            showLoadedAd(activity, this)
                        } else {
                            showAlert(activity, null, NoRewardAdAlert)
                        }
                    } else {
                        // Runs whether or not the load produced an ad; showAd passes null, so
                        // nothing happens there.
                        handleLoadedAfterAbort?.invoke()
                    }
                }
            }
        }
    }

}
