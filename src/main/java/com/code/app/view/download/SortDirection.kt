package com.code.app.view.download

/** The direction of the download list's sort (the "order" group of the sort sheet). */
enum class SortDirection {
    ASC,
    DESC
}
