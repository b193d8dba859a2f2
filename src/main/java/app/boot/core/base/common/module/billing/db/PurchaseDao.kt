package app.boot.core.base.common.module.billing.db

import androidx.room.Dao

/**
 * Room access to the purchase table.
 */
@Dao
interface PurchaseDao
