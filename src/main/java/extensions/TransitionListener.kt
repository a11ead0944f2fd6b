/*
 * Adapts up to five nullable lambdas to the androidx Transition.TransitionListener: each callback
 * hands the transition to its lambda, and a null lambda turns that event into a no-op.
 */
package extensions

import androidx.transition.Transition

/**
 * A Transition.TransitionListener made of optional callbacks, in the order end, resume, pause,
 * cancel, start.
 */
class TransitionListener(
    private val onEnd: ((Transition) -> Unit)?,
    private val onResume: ((Transition) -> Unit)?,
    private val onPause: ((Transition) -> Unit)?,
    private val onCancel: ((Transition) -> Unit)?,
    private val onStart: ((Transition) -> Unit)?,
) : Transition.TransitionListener {
    /**
     * The interface requires all five methods, so events nobody listens to still need a body here.
     */
    override fun onTransitionEnd(transition: Transition) { onEnd?.invoke(transition) }
    override fun onTransitionResume(transition: Transition) { onResume?.invoke(transition) }
    override fun onTransitionPause(transition: Transition) { onPause?.invoke(transition) }
    override fun onTransitionCancel(transition: Transition) { onCancel?.invoke(transition) }
    override fun onTransitionStart(transition: Transition) { onStart?.invoke(transition) }
}
