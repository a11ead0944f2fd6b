/*
 * A single shared function object that returns its string argument unchanged.
 */
package com.code.app.view.download

object IdentityStringLambda : (String) -> String {
    override fun invoke(it: String): String = it
}
