// Stand-in for the Google Cast framework (play-services-cast-framework), which is not served here.
// Plain: no Cast devices are ever found, so no session is ever started.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    private CastButtonFactory() {}

    /** With no Cast devices the route button stays hidden. Returns the menu item, or null. */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item != null) item.setVisible(false);
        return item;
    }
}
