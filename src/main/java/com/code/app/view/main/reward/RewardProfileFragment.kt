package com.code.app.view.main.reward

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.room.e_2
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
    lateinit var rewardAdManager: ef.a_2<RewardAdManager>

    lateinit var layoutBinding: RewardBaseBinding
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            vmFactory.get()
        )
            .get(RewardProfileViewModel::class.java)
    }

    override fun createContentView(): View {
        this.layoutBinding = RewardBaseBinding.inflate(layoutInflater)
        return this.layoutBinding.root
    }

    override fun setupListeners() {
        // Observed with the fragment as lifecycle owner, so updates stop when it is destroyed;
        // each emission re-renders from currentState.
        val k = this.rewardAdManager.get().updates
        k.observe(
            this
        ) { this.updateBinding() }
    }

    override fun initViews() {
        // Shows the ad manager's current state before the item list finishes loading.
        updateBinding()

        this.viewModel.reload()
    }

    fun updateBinding() {
        this.binding.F(1, this.rewardAdManager.get().currentState())
        this.binding.z()
    }

    override fun readArguments() {
        layoutBinding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        layoutBinding.toolbar.setNavigationOnClickListener(ActionClickListener(this, 1))

        layoutBinding.toolbar.setOnMenuItemClickListener(e_2(this, 2))

        RewardItemAdapter(this.layoutBinding.listView, this.viewModel, (this)).also {
            // refreshListener may be null; pull-to-refresh is disabled only when it exists.
            val swipeRefreshHelper = it.refreshListener
            if (swipeRefreshHelper != null) {
                swipeRefreshHelper.setAllowRefresh(false)
            }
            // The list is loaded once by reload, and the view model's fetch does nothing, so
            // paging stays off.
            it.setLoadMoreEnabled(false)
            it.clickListener = ItemClickListener(this, 4)
        }

        layoutBinding.button.setOnClickListener(DownloadActionClickListener(this, 2))


    }
}
