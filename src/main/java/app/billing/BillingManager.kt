/*
 * Wraps the shared BillingClient instance for callers: connect starts the connection before
 * registering the listener, and hasPurchased answers from a stored boolean keyed by the SKU, false
 * if never stored.
 */
package app.billing

import android.app.Activity
import app.boot.core.prefs.PreferenceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object BillingManager {
    fun connect(resultListener: ResultListener?) {
        BillingClient.getInstance().startConnection()
        BillingClient.getInstance().setListener(resultListener)
    }

    fun endConnection() {
        BillingClient.getInstance().endConnection()
    }

    fun hasPurchased(sku: String): Boolean {
        return PreferenceHelper.getInstance().getBoolean(sku, false)
    }

    /**
     * Each call builds a new main-dispatcher scope that is not kept, so the returned Job is the
     * only handle for cancelling this launch.
     */
    fun launchBillingFlow(sku: String, activity: Activity): Job {
        return CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            BillingClient.getInstance().launchBillingFlow(activity, sku)
        }
    }

    fun isConnected():Boolean{
        return BillingClient.getInstance().isConnected()
    }
}
