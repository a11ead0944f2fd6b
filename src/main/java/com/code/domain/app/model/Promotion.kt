package com.code.domain.app.model

import java.io.Serializable

/**
 * In-app promotion carried by the remote AppConfig (AppConfig.promotion). PromotionManager shows
 * it once per id: a dialog (title, message, cta/btnNeu/btnNeg, link, iconUrl, headerImageUrl)
 * and optionally a pager of banner images whose clicks open the link at the same position.
 */
class Promotion : Serializable {
    var id: String? = null
    var title: String? = null
    var message: String? = null
    var iconUrl: String? = null
    var headerImageUrl: String? = null
    var link: String? = null
    var cta: String? = null
    var btnNeu: String? = null
    var btnNeg: String? = null
    var banners: ArrayList<String>? = null
    var bannerLinks: ArrayList<String>? = null
}
