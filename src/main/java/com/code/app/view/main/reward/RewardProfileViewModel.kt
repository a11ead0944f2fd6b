/*
 * Loads the reward buy items for RewardProfileFragment's list. reload starts loadItemList, which
 * reads, decrypts and parses a JSON item list on the IO dispatcher, then publishes it through
 * reset back on the view model scope.
 */
package com.code.app.view.main.reward

import timber.log.Timber

import androidx.lifecycle.viewModelScope
import com.code.app.view.main.reward.model.BuyItem
import com.code.data.utils.AppConfigRepository
import com.code.data.utils.EncryptUtils
import com.code.domain.logic.model.AppAssets
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.list.ListViewModel
import java.io.StringReader
import javax.inject.Inject

class RewardProfileViewModel: ListViewModel<List<BuyItem>>() {
    @Inject
    lateinit var rewardAdManager: dagger.Lazy<RewardAdManager>

    override fun reload() {
        this.loadItemList()
    }

    override fun fetch() {
    }

    private fun loadItemList(): Job = viewModelScope.launch {
        val list = withContext(Dispatchers.IO) {
            val f1 = this@RewardProfileViewModel.rewardAdManager.get()
            val d: AppAssets = f1.assets
            val rwdBis = AppConfigRepository.currentConfig.rwdBis
            // The config's rwdBis wins, and the manager's defaultBis applies only when it is null.
            val s = rwdBis ?: f1.defaultBis
            // Any failure in decrypting or parsing is logged and yields an empty list, so the
            // screen shows no items instead of crashing.
            val items: List<BuyItem> = try {
                val gson = f1.gson
                val s1 = EncryptUtils.CipherHelper.decrypt(s, d.getString("rwp"), d.getString("rws"))
                gson
                    .fromJson<List<BuyItem>>(StringReader(s1), object : TypeToken<List<BuyItem>>() {}.type)
            } catch (e1: Throwable) {
                Timber.e(e1)
                emptyList()
            }
            items.toMutableList()
        }
        reset.value = list
    }
}
