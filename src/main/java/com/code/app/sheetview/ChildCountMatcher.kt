/*
 * Matches only the second-to-last child: with childCount 5, only index 3 returns true.
 */
package com.code.app.sheetview

import android.view.View

class ChildCountMatcher(private val childCount: Int) : (Int, View) -> Boolean {
    override fun invoke(childIndex: Int, child: View): Boolean {
        return childIndex == childCount - 2
    }
}
