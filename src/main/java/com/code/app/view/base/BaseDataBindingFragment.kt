/*
 * Fragment base that binds the view from createContentView to its generated data-binding class T
 * and returns the binding's root as the fragment view.
 */
package com.code.app.view.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

abstract class BaseDataBindingFragment<T : ViewDataBinding> : BaseFragment() {

    lateinit var binding: T

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = createContentView()
        // bind returns null when the view was not inflated from a data-binding layout, and the !!
        // then throws; binding is set only here, so reading it earlier throws
        // UninitializedPropertyAccessException.
        binding = DataBindingUtil.bind<T>(view)!!
        return binding.root
    }
}
