package com.code.app.view.more

import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Looper
import android.widget.Button
import app.billing.SubscriptionProducts
import com.alphelios.iap.IapConnector
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.code.app.MainApplication
import com.code.app.view.main.MainActivity
import com.google.android.material.tabs.TabLayout
import instadownload.advanceddownloader.com.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.AppHost
import start.StartUp
import java.time.Duration

/**
 * Remove ads and restore, through the billing stand-in on a device that has the store's
 * billing service. Unpaid, the purchase sheet shows the store's prices, the purchase flow ends
 * cancelled and restore finds nothing; only a client written here owns a purchase, and then ads
 * are off and the remove-ads rows are gone.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun givePrices() {
            System.setProperty("billing.prices", "com.subscriptions.sub_remove_ads=3.49 USD;com.subscriptions.sub_remove_ad_7=0.99 USD")
        }

        @JvmStatic
        @AfterClass
        fun clearPrices() {
            System.clearProperty("billing.prices")
        }
    }

    /** The store's own client for a user who bought the one-time remove-ads product. */
    private class PaidClient : BillingClient() {
        override fun isReady() = true
        override fun queryPurchases(skuType: String) = Purchase.PurchasesResult(
            BillingResult(BillingResponseCode.OK, ""),
            if (skuType == SkuType.INAPP) listOf(Purchase("instadownload.advanceddownloader.com.remove_ads", true)) else emptyList()
        )
    }

    private val app = RuntimeEnvironment.getApplication() as MainApplication

    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun startOnMoreTab(): MoreTabFragment {
        // The device has the store's billing service (the app checks that it resolves).
        val bind = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
        shadowOf(app.packageManager).addResolveInfoForIntent(bind, ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply { packageName = "com.android.vending"; name = "InAppBillingService" }
        })
        AppHost.prepare(app)
        StartUp.awaitConfigFetch()
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(MainActivity.TAB_MORE)!!.select()
        idle(3)
        return activity.moreTabFragment()!!
    }

    private fun tapRow(more: MoreTabFragment, titleRes: Int) {
        val position = (0 until more.adapter.itemCount).first { more.adapter.getItem(it)?.titleRes == titleRes }
        more.binding.listView.scrollToPosition(position)
        idle()
        more.binding.listView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun rowTitles(more: MoreTabFragment) = (0 until more.adapter.itemCount).map { more.adapter.getItem(it)!!.titleRes }

    @Test
    fun unpaidPurchaseEndsCancelledAndRestoreFindsNothing() {
        val more = startOnMoreTab()
        val billing = app.diComp.billingManagerProvider.get()
        assertTrue(billing.connected)

        tapRow(more, R.string.row_restore_purchase)
        assertEquals(app.getString(R.string.message_no_restored_products), ShadowToast.getTextOfLatestToast())

        // The sheet shows the prices the store gives; the monthly button starts the purchase.
        tapRow(more, R.string.row_upgrade_pro)
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        val monthly = sheet.findViewById<Button>(R.id.btnSubscribeMon)
        assertEquals("$3.49 / month", monthly.text.toString())
        assertEquals("$0.99 / week", sheet.findViewById<Button>(R.id.btnSubscribeWeek).text.toString())
        assertTrue(StartUp.tap(sheet, "$3.49 / month"))
        idle()

        // The flow ended cancelled: nothing bought, no success message, ads stay.
        assertEquals(SubscriptionProducts.removeAdsSku, billing.pendingProductId)
        assertFalse(billing.isPurchased(SubscriptionProducts.removeAdsSku))
        assertNotEquals(app.getString(R.string.remove_ads_success), ShadowToast.getTextOfLatestToast())
        assertTrue(more.menuManager.adSettings.isAdEnabled())
        assertTrue(app.adManager.canShow(false))
        assertTrue(rowTitles(more).contains(R.string.row_upgrade_pro))
    }

    @Test
    fun aPaidPurchaseIsRestoredAndSwitchesAdsOff() {
        val more = startOnMoreTab()
        val billing = app.diComp.billingManagerProvider.get()
        // The test alone sets the store paid: its own client goes in place of the connector's.
        billing.iapHelper = IapConnector(app, listOf("instadownload.advanceddownloader.com.remove_ads"), emptyList()).also {
            IapConnector::class.java.getDeclaredField("iapClient").apply { isAccessible = true }.set(it, PaidClient())
            it.billingEventListener = billing.BillingListener()
        }

        tapRow(more, R.string.row_restore_purchase)
        assertEquals(app.getString(R.string.message_restored_products), ShadowToast.getTextOfLatestToast())
        assertFalse(app.adManager.canShow(false))

        // Rebuilt, the list has no redeem or upgrade rows, and "more apps" is a plain row.
        more.refreshMenuItems()
        idle()
        val rows = rowTitles(more)
        assertFalse(rows.contains(R.string.row_upgrade_pro))
        assertFalse(rows.contains(R.string.action_redeem_ads_removal))
        assertTrue(rows.contains(R.string.row_more_apps))
    }
}
