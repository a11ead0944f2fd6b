package actions

/**
 * What DownloadUpdateHolder is handed on as: a queued update of one download (its id, the HLS
 * download manager and the update). The first commit calls no member of it.
 */
interface UpdateAction
