/*
 * A Room database holding PurchaseRecord rows, reached through a single process-wide instance that
 * is built lazily.
 */
package com.lorvera.free.puzzle.multiplayer.base.billingrepo.localdb

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import app.boot.core.base.common.module.billing.db.PurchaseDao
import app.boot.core.base.common.module.billing.db.PurchaseRecord

/**
 * 本地购买记录数据库
 */
@Database(entities = [PurchaseRecord::class], version = 1, exportSchema = false)
abstract class LocalBillingDb : RoomDatabase() {
    abstract fun purchaseDao(): PurchaseDao

    companion object {
        private const val DATABASE_NAME = "purchase_db"

        @Volatile
        private var INSTANCE: LocalBillingDb? = null


        private fun buildDatabase(context: Context): LocalBillingDb {
            return Room.databaseBuilder(context, LocalBillingDb::class.java, DATABASE_NAME)
                // 破坏性的迁移规则：降级或结构不一致，则销毁数据，重建表格
                .fallbackToDestructiveMigration()
                .build()
        }

        /**
         * Uses double-checked locking. The fast path returns an existing instance without taking
         * the lock. The second check inside synchronized keeps two racing callers from both
         * building a database. The application context is used so the singleton never holds the
         * caller's activity or service.
         */
        fun getDatabase(context: Context): LocalBillingDb {
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                val instance = INSTANCE
                return instance ?: buildDatabase(context.applicationContext).apply {
                    INSTANCE = this
                }
            }
        }
    }
}
