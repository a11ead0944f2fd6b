package com.code.domain.logic.model

/**
 * A list loaded page by page: the items so far, the token of the next page and the page size.
 */
interface PagingData<T> {
    var nextToken: Any?
    var pageSize: Int
    var items: MutableList<T>

    fun appendItems(items: Collection<T>)

    fun canLoadMore(): Boolean

    fun clear()

    fun copyAsItemList(): List<T>

    fun removeItem(i: Int)
}
