/*
 * Holds feed ad layout values with defaults of no big media, first item 0 and rotation 5 until
 * loadConfig copies them from the current app config. Its getters are final, which leaves only
 * isAdEnabled and isAdFeedEnabled to subclasses.
 */
package app.ads

import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.AppConfig

/**
 * Base class for ad settings
 */
abstract class BaseAdSettings : AdSettings {
    @JvmField
    var bigMedia = false
    @JvmField
    var firstItem = 0
    @JvmField
    var rotateNumber = 5

    final override fun isBigMedia() = bigMedia

    final override fun loadConfig(){
        val config: AppConfig = AppConfigRepository.currentConfig
        bigMedia = config.adFeedBigMedia
        firstItem = config.adFeedFirstItem
        rotateNumber = config.adFeedRotateNumber
    }

    final override fun getFirstItem() = firstItem

    final override fun getRotateNumber() = rotateNumber
}
