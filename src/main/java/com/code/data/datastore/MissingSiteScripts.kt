package com.code.data.datastore

import app.network.SessionHandler

/**
 * The session handler of a site whose built-in scrape scripts are not in this source (of the
 * per-site handlers only Triller's, in [DataHelpers], survives). It supplies no script and no
 * watch list and keeps no session, so such a site is scraped with what the remote config's
 * selector for it gives.
 */
class MissingSiteScripts(val site: String) : SessionHandler {

    override fun getAccessToken(): String = ""

    override fun refreshSession() {}

    override fun clearSession() {}

    override fun getClientId(): String = ""
}
