package com.code.app.mediaplayer

import android.animation.ValueAnimator

/**
 * Applies animated values to the player's volume
 */
class ProgressAnimationListener(private val manager: PlayerManager) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        // The animator must produce Float values, or this cast throws ClassCastException.
        manager.setPlayerVolume(valueAnimator.animatedValue as Float)
    }
}
