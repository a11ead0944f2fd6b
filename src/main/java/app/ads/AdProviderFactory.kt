package app.ads

/**
 * Factory interface for creating ad providers
 */
interface AdProviderFactory {
    /**
     * Create an AdProvider instance from ad settings
     *
     * @param source The ad settings
     * @return New AdProvider instance
     */
    fun createProvider(source: AdSettings): AdProvider?
}
