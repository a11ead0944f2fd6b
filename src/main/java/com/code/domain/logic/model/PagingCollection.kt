/*
 * Mutable page accumulator: callers append each fetched page and store the next token, and
 * canLoadMore turns false only when nextToken equals the string "-1".
 */
package com.code.domain.logic.model

class PagingCollection<T> :  BasePagingData<T>{

    override var nextToken: Any? = null
    override var pageSize: Int = 20
    override var items: MutableList<T> = mutableListOf()

    constructor()

    constructor(pageSize: Int) {
        this.pageSize = pageSize
    }

    constructor(items: MutableList<T>, nextOffset: String) {
        this.items = items
        this.nextToken = nextOffset
    }

    override fun appendItems(items: Collection<T>) {
        this.items.addAll(items)
    }

    override fun canLoadMore(): Boolean {
        return "-1" != nextToken
    }

    override fun clear() {
        this.items.clear()
        // Resetting the token to null makes canLoadMore true again, so paging can start over on an
        // empty list.
        nextToken = null
    }

    override fun copyAsItemList(): List<T> {
        val items = ArrayList(items)
        return items
    }

    override fun removeItem(i: Int) {
        items.removeAt(i)
    }
}
