/*
 * Wraps one Play Billing client that is built on the first startConnection and kept until
 * endConnection. Purchases reach handlePurchase by two paths: the query of owned purchases once
 * setup succeeds, and onPurchasesUpdated after a billing flow. launchBillingFlow looks up the
 * sku's details first and opens the purchase screen only when that lookup returns OK with a
 * detail. The listener is held by the singleton, so whichever one was set last hears about every
 * sku handled.
 */
package app.billing

import android.app.Activity

import app.boot.core.prefs.PreferenceHelper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.lorvera.free.puzzle.multiplayer.base.util.AppUtils
import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil
import com.android.billingclient.api.BillingClient as PlayBillingClient

/**
 * The app's connection to Google Play Billing. A completed purchase is acknowledged, stored as
 * the boolean preference named by its sku, reported to the stats server and told to the listener.
 */
class BillingClient private constructor() : PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Null before the first startConnection and after endConnection; launchBillingFlow and
     * isConnected treat null as not connected.
     */
    private var playClient: PlayBillingClient? = null
    private var listener: ResultListener? = null

    companion object {
        private const val TAG = "BillingClient"
        private val instance = BillingClient()

        @JvmStatic
        fun getInstance(): BillingClient = instance
    }

    fun startConnection() {
        // Reuses the existing client, so repeated calls connect the same one; a new client, with
        // this object as its purchases listener, is built only on first use or after
        // endConnection.
        val client = playClient ?: PlayBillingClient.newBuilder(AppUtils.getAppContext())
            .setListener(this).enablePendingPurchases().build().also { playClient = it }
        // A ready client skips the handshake; otherwise setup ends in onBillingSetupFinished.
        if (!client.isReady) client.startConnection(this)
    }

    fun setListener(listener: ResultListener?) {
        this.listener = listener
    }

    fun endConnection() {
        playClient?.endConnection()
        // Dropping the reference makes the next startConnection build a fresh client instead of
        // reusing the ended one.
        playClient = null
    }

    fun isConnected(): Boolean = playClient?.isReady == true

    /** On connection the purchases already owned are queried. */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        LogUtil.d(TAG, "onBillingSetupFinished: ${billingResult.responseCode}")
        // A failed setup leaves owned purchases unqueried.
        if (billingResult.responseCode != PlayBillingClient.BillingResponseCode.OK) return
        // Owned in-app purchases go through handlePurchase on each successful connection, so
        // earlier ones are stored again and told to the listener again.
        playClient?.queryPurchases(PlayBillingClient.SkuType.INAPP)?.purchasesList?.forEach(::handlePurchase)
    }

    override fun onBillingServiceDisconnected() {
        LogUtil.d(TAG, "onBillingServiceDisconnected")
    }

    fun launchBillingFlow(activity: Activity, sku: String) {
        // Without a client the request is dropped with no callback.
        val client = playClient ?: return
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(sku))
            .setType(PlayBillingClient.SkuType.INAPP).build()
        client.querySkuDetailsAsync(params) { result, skuDetailsList ->
            val skuDetails = skuDetailsList?.firstOrNull()
            // Only the first detail of the one-sku query is used; an unknown sku gives an empty
            // list and no purchase screen.
            if (result.responseCode == PlayBillingClient.BillingResponseCode.OK && skuDetails != null) {
                client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        LogUtil.d(TAG, "onPurchasesUpdated: ${billingResult.responseCode}")
        // Canceled or failed updates are ignored.
        if (billingResult.responseCode == PlayBillingClient.BillingResponseCode.OK) {
            purchases?.forEach(::handlePurchase)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Pending purchases stop here and are handled when a later update or connection query
        // shows them purchased.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        // The sku itself is the preference key, e.g. buying "remove_ads" sets the boolean
        // "remove_ads" to true.
        PreferenceHelper.getInstance().putBoolean(purchase.sku, true)
        // isAcknowledged gates both the acknowledgement and the report, so a purchase already
        // acknowledged is not reported again when the query returns it.
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            playClient?.acknowledgePurchase(params) { LogUtil.d(TAG, "acknowledged: ${it.responseCode}") }
            BillingRepository.sharedInstance.reportPurchase(purchase)
        }
        // Called for every purchased item, acknowledged earlier or not.
        listener?.onResult(purchase.sku)
    }
}
