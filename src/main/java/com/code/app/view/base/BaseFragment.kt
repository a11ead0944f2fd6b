/*
 * Base for the app's Dagger-injected fragments: once the host activity is created it calls
 * readArguments, initViews and setupListeners in that order, and it raises onVisibleCompat and
 * onHiddenCompat as the fragment is shown and hidden. On API 23 and later these follow onStart and
 * onStop, below that onResume and onPause, so each fires once per show or hide on any version.
 */
package com.code.app.view.base

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import app.viewmodel.ViewModelFactory
import dagger.Lazy
import dagger.android.support.DaggerFragment
import javax.inject.Inject

abstract class BaseFragment : DaggerFragment() {

    @Inject
    @JvmSuppressWildcards
    internal lateinit var viewModelFactory: Lazy<ViewModelFactory>

    companion object {
        const val DEFAULT_FLAG = 0
    }

    abstract fun createContentView(): View

    abstract fun initViews()

    abstract fun setupListeners()

    abstract fun readArguments()

    @Suppress("DEPRECATION")
    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        readArguments()
        initViews()
        setupListeners()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return createContentView()
    }

    /**
     * Subclasses overriding onResume or onPause must call super, or the visibility callbacks stop
     * below API 23.
     */
    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT < 23) {
            onVisibleCompat()
        }
    }

    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT < 23) {
            onHiddenCompat()
        }
    }

    final override fun onStart() {
        super.onStart()
        if (Build.VERSION.SDK_INT >= 23) {
            onVisibleCompat()
        }
    }

    final override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT >= 23) {
            onHiddenCompat()
        }
    }

    @CallSuper
    open fun onVisibleCompat() {
        //Empty body
    }

    @CallSuper
    open fun onHiddenCompat() {
        //Empty body
    }

    /**
     * Pops the back stack of the fragment manager this fragment belongs to; returns false when it
     * is detached or the stack is empty, leaving the press to the caller. popBackStack is
     * asynchronous, so the pop takes effect after this returns.
     */
    fun handleBackPress(): Boolean {
        @Suppress("DEPRECATION")
        return fragmentManager?.let {
            if (it.backStackEntryCount > 0) {
                it.popBackStack()
                true
            } else false
        } ?: false
    }
}
