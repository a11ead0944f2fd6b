package com.code.app.mediaplayer

import android.view.Menu
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import instadownload.advanceddownloader.com.R

/**
 * Expanded cast controller activity that adds a media route button to the options menu.
 */
class ExpandedControlsActivity : ExpandedControllerActivity() {
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The base menu is built first, then the cast menu is added to it; the route button needs
        // cast_media_route_menu_item to exist in casty_discovery.
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.casty_discovery, menu)
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.cast_media_route_menu_item)
        // Returning true keeps the menu shown.
        return true
    }
}
