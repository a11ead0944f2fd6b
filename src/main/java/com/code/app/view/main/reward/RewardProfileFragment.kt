/*
 * Shows the reward profile: a list of buy items from RewardProfileViewModel and a panel bound to
 * RewardAdManager's current state. createContentView inflates layoutBinding, readArguments wires
 * the toolbar, list adapter and button, setupListeners re-binds the state on each manager update,
 * and initViews binds once and starts the list reload. The manager and the view model are both
 * resolved lazily, on first use.
 */
package com.code.app.view.main.reward

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.code.app.safhelper.ActionClickListener
import com.code.app.view.base.BaseDataBindingFragment
import com.code.app.view.download.DownloadActionClickListener
import app.binding.RewardBaseBinding
import instadownload.advanceddownloader.com.R
import javax.inject.Inject
import listeners.ItemClickListener

class RewardProfileFragment: BaseDataBindingFragment<RewardBaseBinding>() {
    companion object

    @Inject
    lateinit var rewardAdManager: dagger.Lazy<RewardAdManager>

    lateinit var layoutBinding: RewardBaseBinding
    /**
     * Built on first access from the injected factory and scoped to this fragment.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            viewModelFactory.get()
        )
            .get(RewardProfileViewModel::class.java)
    }

    override fun createContentView(): View {
        this.layoutBinding = RewardBaseBinding.inflate(layoutInflater)
        return this.layoutBinding.root
    }

    override fun setupListeners() {
        val k = this.rewardAdManager.get().updates
        // The fragment is the lifecycle owner here, so updates stop once it is destroyed.
        k.observe(
            this
        ) { this.updateBinding() }
    }

    override fun initViews() {
        updateBinding()

        this.viewModel.reload()
    }

    fun updateBinding() {
        this.binding.setVariable(1, this.rewardAdManager.get().currentState())
        this.binding.executePendingBindings()
    }

    override fun readArguments() {
        layoutBinding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        layoutBinding.toolbar.setNavigationOnClickListener(ActionClickListener(this, 1))

        // The profile's toolbar carries no menu items, so no item click is handled.
        layoutBinding.toolbar.setOnMenuItemClickListener { false }

        // The list neither refreshes by swipe nor loads more pages, so it shows only what reload
        // publishes.
        RewardItemAdapter(this.layoutBinding.listView, this.viewModel, (this)).also {
            val swipeRefreshHelper = it.refreshListener
            if (swipeRefreshHelper != null) {
                swipeRefreshHelper.setAllowRefresh(false)
            }
            it.setLoadMoreEnabled(false)
            it.itemClickListener = ItemClickListener(this, 4)
        }

        layoutBinding.button.setOnClickListener(DownloadActionClickListener(this, 2))


    }
}
