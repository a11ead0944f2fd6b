/*
 * Declares a single reload() operation for implementers to supply.
 */
package app.list

interface Reloadable {
    fun reload()
}
