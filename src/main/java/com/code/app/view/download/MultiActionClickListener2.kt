package com.code.app.view.download

import android.text.method.PasswordTransformationMethod
import android.view.View
import com.code.app.view.main.player.PlayerControlView
import com.google.common.collect.ImmutableSet

class MultiActionClickListener2(
    val target: Any,
    val type: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val holder = target as DownloadListFragment
                with(holder) {
                    val hasExpired = rewardAdManager.get().rewardInfo.firstUsedAt == 0L
                    val activity = this.activity
                    activity ?: return

                    when {
                        hasExpired -> rewardAdManager.get().showIntro(activity, ShowRewardAdLambda(this))
                        else -> rewardAdManager.get().showRewardAd(activity, RefreshLambda(this))
                    }
                }
            }
            1 -> {
                val holder = target as PlayerControlView
                with(holder) {
                    playerManager.stop()
                    val parentView = parent as View
                    parentView.visibility = View.GONE
                }
            }
            2 -> {
                // Type 2 was ExoPlayer StyledPlayerControlView's "text tracks off" row (a lambda of the library,
                // merged here by R8; the library keeps it). Nothing in the app builds this listener with type 2.
                /*
                val holder = target as com.google.android.exoplayer2.ui.d_2.i_2
                val helper = holder.`this$0$`
                val player = helper.M

                if (player != null) {
                    val parameters = player.X()
                    val override =
                        parameters.a()
                            .d(
                                // 3 is the text track type
                                ImmutableSet.Builder<Int>().addAll(parameters.A).add(3).build(),
                            )
                            .a()
                    helper.M.t(override)
                    helper.F0.dismiss()
                }
                */
            }
            3 -> {
                // Type 3 was a click of an ExoPlayer UI view (library lambda merged by R8; the library keeps it).
                /*
                c9.o_2.a(target as c9.o_2, view)
                */
            }
            else -> {
                // Any other type was Material TextInputLayout's password-toggle end icon (library lambda merged
                // by R8; the library keeps it). Nothing in the app builds this listener with another type.
                /*
                val holder = target as t_2
                holder.f?.let { edit ->
                    val pos = edit.selectionEnd
                    val isShown = edit.transformationMethod is PasswordTransformationMethod

                    if (isShown) edit.transformationMethod = null
                    else edit.transformationMethod = PasswordTransformationMethod.getInstance()

                    if (pos >= 0) edit.setSelection(pos)

                    holder.q()
                }
                */
            }
        }
    }
}
