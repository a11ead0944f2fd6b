/*
 * A data-binding list adapter that shows BuyItem entries in the given RecyclerView using the
 * redeem list item layout, tied to the reward profile view model and lifecycle owner.
 */
package com.code.app.view.main.reward

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.binding.BuyItemBaseBinding
import com.code.app.view.main.reward.model.BuyItem
import instadownload.advanceddownloader.com.R
import app.list.DataBindingAdapter

internal class RewardItemAdapter(
    recyclerView: RecyclerView,
    viewModel: RewardProfileViewModel,
    lifecycleOwner: LifecycleOwner
) : DataBindingAdapter<BuyItem, BuyItemBaseBinding>(
    recyclerView,
    R.layout.list_item_redeem,
    viewModel,
    lifecycleOwner,
    null,
    null,
    null
)
