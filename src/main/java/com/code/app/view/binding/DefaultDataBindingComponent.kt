/*
 * Gives data binding the shared BindingUtils object when the generated code asks for the owner of
 * its binding adapters.
 */
package com.code.app.view.binding

import androidx.databinding.DataBindingComponent
import app.binding.BindingUtils

class DefaultDataBindingComponent : DataBindingComponent {
    override fun getDataBindingUtils(): BindingUtils {
        return BindingUtils
    }
}
