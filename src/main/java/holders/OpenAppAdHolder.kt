package holders

import app.ads.AdSettings

/**
 * The app-open placement.
 */
class OpenAppAdHolder(adSettings: AdSettings) : AdHolder(adSettings)
