/*
 * Builds the identifiers for one ad network placement by looking up keys in the ad asset map. It
 * defines equality on those identifiers, so two requests for the same network, placement type, app
 * id and ad id compare equal.
 */
package app.ads

import android.content.Context
import android.provider.Settings
import app.hash.Md5Hasher
import java.util.HashMap
import java.util.Locale
import timber.log.Timber

class AdRequest2(
    context: Context,
    adAssets: HashMap<String, String>,
    override val adSourceName: String,
    override val placementType: Int
) : AdAssetInfo {

    override val appId: String?
    override val adId: String?

    override var maxCache: Int = 3
    init {
        val placementKey = adSourceName + "_" + AdType.nameOf(placementType).lowercase(Locale.ROOT)

        appId = adAssets[adSourceName + "_app_id"]
        // For source "admob" and a placement whose name lowercases to "rewarded", these read
        // "admob_app_id" and "admob_rewarded_id"; either value is null when its key is absent.
        adId = adAssets[placementKey + "_id"]

        // maxCache keeps its default of 3 when the key is missing or its value does not parse as
        // an integer.
        adAssets[placementKey + "_max_cache"]?.let {
            it.toIntOrNull()
        }?.let {
            maxCache = it
        }

        val deviceId = Settings.Secure.getString(
            context.contentResolver, Settings.Secure.ANDROID_ID
        )
        try {
            if (!deviceId.isNullOrEmpty()) {
                Md5Hasher.md5Hex(deviceId).uppercase(Locale.ROOT)
            }
        } catch (ex: Exception) {
            Timber.d(ex)
        }
        adAssets[placementKey + "_id_test"]
    }

    /**
     * maxCache is left out of both equals and hashCode, so requests that differ only in cache size
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is AdAssetInfo) return false
        return appId == other.appId && adId == other.adId &&
            adSourceName == other.adSourceName && placementType == other.placementType
    }

    override fun hashCode(): Int {
        val nameHash = adSourceName.hashCode() * 31
        val typeHash = (placementType.hashCode() + nameHash) * 31
        val appIdHash = (typeHash + (appId?.hashCode() ?: 0)) * 31
        return appIdHash + (adId?.hashCode() ?: 0)
    }
}
