package listeners

import android.view.View
import alert.showAlert
import binding.RedeemConfirmationBinding
import com.code.app.view.main.reward.RedeemConfirmAlert
import com.code.app.view.main.reward.RewardProfileFragment
import com.code.app.view.main.reward.model.BuyItem
import instadownload.advanceddownloader.com.R
import recycler.BaseRecyclerAdapter

/**
 * Item clicks of a list, by kind. Kind 4: a redeem offer of the reward profile (target: the
 * RewardProfileFragment) opens the redeem confirmation for that offer, showing the days it adds,
 * the new ad-free end and the gems it costs.
 */
class ItemClickListener(val target: Any, val kind: Int) : BaseRecyclerAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseRecyclerAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            4 -> {
                val fragment = target as RewardProfileFragment
                val activity = fragment.activity ?: return
                val item = adapter.getItem(position) as? BuyItem ?: return
                val binding = RedeemConfirmationBinding.inflate(activity.layoutInflater)
                binding.setVariable(1, item)
                binding.setVariable(2, fragment.rewardAdManager.get().currentState())
                binding.executePendingBindings()
                showAlert(activity, R.style.AppTheme_Alert, RedeemConfirmAlert(binding, fragment, item))
            }
        }
    }
}
