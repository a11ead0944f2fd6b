package app.ads

import android.content.Context
import java.util.HashMap

/**
 * Interface for ad source implementations
 */
interface AdSource {
    /**
     * Get the name of this ad source
     *
     * @return The ad source name
     */
    fun getName(): String

    /**
     * Initialize the ad source with context and app IDs
     *
     * @param context Application context
     * @param appIdMap Map of ad asset values for this source
     */
    fun initialize(context: Context, appIdMap: HashMap<String, String>)
}
