package com.code.app.view.download

/** The field the download list is sorted by (the "sort by" group of the sort sheet). */
enum class SortField {
    NAME,
    MODIFIED,
    SIZE
}
