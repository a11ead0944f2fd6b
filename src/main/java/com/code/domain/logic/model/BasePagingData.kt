/*
 * Defaults for PagingData: loading continues until nextToken is "-1", clear empties items,
 * copyAsItemList returns an empty list, and appending or removing does nothing.
 */
package com.code.domain.logic.model

abstract class BasePagingData<T> : PagingData<T> {
    override fun appendItems(items: Collection<T>) {}
    override fun canLoadMore(): Boolean = nextToken != "-1"
    override fun clear() {
        items.clear()
    }

    override fun copyAsItemList(): List<T> {
        return mutableListOf()
    }

    override fun removeItem(i: Int) {}
}
