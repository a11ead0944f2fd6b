package app.ui

/**
 * A view shown in place of a list that has no rows.
 */
interface EmptyStateView {
    fun setVisible(visible: Boolean)
}
