package com.code.app.downloader.model

/** Order of the download list (LoadDownloadListContinuation picks the comparator from it). */
enum class SortOrder {
    CREATED_DESC,
    CREATED_ASC,
    TITLE_ASC,
    TITLE_DESC,
    SIZE_ASC,
    SIZE_DESC
}
