/*
 * Shows the reward congratulation screen, whose only action is an exit button that goes back.
 */
package com.code.app.view.main.reward

import android.view.View
import com.code.app.view.base.BaseFragment
import instadownload.advanceddownloader.com.databinding.RewardCongratulationBinding

class CongratulationFragment : BaseFragment() {

    companion object {}

    lateinit var binding: RewardCongratulationBinding

    override fun onResume() {
        super.onResume()
    }

    override fun createContentView(): View {
        binding = RewardCongratulationBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun setupListeners() {

    }

    override fun readArguments() {
        // binding is lateinit, so createContentView must have run before this call or the access
        // throws.
        binding.btnExit.setOnClickListener { handleBackPress() }
    }

    override fun initViews() {

    }
}
