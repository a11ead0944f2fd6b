/*
 * Checks NetworkUtils.isOnline against Robolectric's ConnectivityManager. It is true with the
 * default connection, and false once the active network is a disconnected Wi-Fi network and no
 * networks are listed.
 */
package com.code.domain.logic.utils

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkUtilsTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Test
    fun onlineOnlyWhileSomeNetworkIsConnected() {
        assertTrue(NetworkUtils.isOnline(context))

        // Arguments: detailed state, network type, subtype 0, available true, state DISCONNECTED.
        val down = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED
        )
        shadowOf(connectivity).setActiveNetworkInfo(down)
        // Both the active network info and the network list are changed, so isOnline reads no
        // connection from either of them.
        shadowOf(connectivity).clearAllNetworks()
        assertFalse(NetworkUtils.isOnline(context))
    }
}
