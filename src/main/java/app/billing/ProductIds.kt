/*
 * Holds SKU constants; BillingRepository reads extraSkus when setting a purchase record's type.
 */
package app.billing

object ProductIds {
    val adRemoveSku = "com.lorvera.adremove"

    val productSkus: List<String> = listOf("com.lorvera.adremove")
    val extraSkus: List<String> = listOf()
    val otherSkus: List<String> = listOf()

    val adRemoveSkus: List<String> = listOf("com.lorvera.adremove")
}
