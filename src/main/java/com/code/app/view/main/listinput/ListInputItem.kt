/*
 * Holds one list entry: a text title and an optional icon value.
 */
package com.code.app.view.main.listinput

data class ListInputItem(
    val title: String,
    val icon: Int? = null
)
