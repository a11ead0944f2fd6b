package com.code.app.mediaplayer

import android.content.pm.PackageManager
import androidx.appcompat.view.menu.MenuBuilder
import com.google.android.gms.cast.framework.OptionsProvider
import instadownload.advanceddownloader.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * On this machine: the Cast framework finds the app's options provider through the manifest;
 * without Play services (the stand-in's answer) no options are cached and no session starts, the
 * expanded controller's cast button stays hidden and the shared player keeps playing locally.
 */
@RunWith(RobolectricTestRunner::class)
class CastTest {

    @Test
    fun withoutPlayServicesTheCastButtonStaysHiddenAndPlaybackStaysLocal() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        val name = info.metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")
        val provider = Class.forName(name!!).getDeclaredConstructor().newInstance() as OptionsProvider
        assertFalse(PlayerManager.isCastAvailable(app))
        assertNotNull(provider.getCastOptions(app))
        assertNull(CastConfig.castOptions)

        val activity = Robolectric.buildActivity(ExpandedControlsActivity::class.java).setup().get()
        val menu = MenuBuilder(activity)
        activity.onCreateOptionsMenu(menu)
        assertFalse(menu.findItem(R.id.cast_media_route_menu_item).isVisible)

        val player = PlayerConfig.getInstance(app) as PlayerManager
        assertEquals(player.exoPlayer, player.currentPlayer)
        assertEquals(1f, player.getPlayerVolume())
    }
}
