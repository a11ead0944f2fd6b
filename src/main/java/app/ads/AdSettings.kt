package app.ads

/**
 * Interface for ad settings management
 */
interface AdSettings {
    /**
     * Check if ads are enabled
     *
     * @return true if ads are enabled
     */
    fun isAdEnabled(): Boolean

    /**
     * Check if feed ads are enabled
     *
     * @return true if feed ads are enabled
     */
    fun isAdFeedEnabled(): Boolean

    /**
     * Check if big media is enabled
     *
     * @return true if big media is enabled
     */
    fun isBigMedia(): Boolean

    /**
     * Load configuration settings
     */
    fun loadConfig()

    /**
     * Get first item position for ads
     *
     * @return position of first ad item
     */
    fun getFirstItem(): Int

    /**
     * Get number of items between ad rotations
     *
     * @return number of items between ad rotations
     */
    fun getRotateNumber(): Int
}
