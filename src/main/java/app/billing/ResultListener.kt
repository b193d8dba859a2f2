/*
 * Callback registered by BillingManager.connect that receives a single result string.
 */
package app.billing

interface ResultListener {
    fun onResult(result: String)
}
