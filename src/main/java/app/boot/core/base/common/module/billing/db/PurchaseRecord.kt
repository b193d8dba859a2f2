package app.boot.core.base.common.module.billing.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One purchase as it is staged, uploaded to the stats server and kept in the local database.
 */
@Entity(tableName = "purchase_table")
data class PurchaseRecord(
    val sku: String,
    @PrimaryKey val orderId: String,
    val purchaseToken: String,
    val type: Int,
    val purchaseTime: Long
)
