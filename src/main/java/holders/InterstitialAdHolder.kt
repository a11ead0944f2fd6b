package holders

import app.ads.AdSettings

/**
 * The interstitial placement.
 */
class InterstitialAdHolder(adSettings: AdSettings) : AdHolder(adSettings)
