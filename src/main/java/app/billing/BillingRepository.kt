/*
 * Keeps purchase records as a JSON list in preferences under key_staging_order and posts each to
 * the stats API, so a record stays stored until the server accepts it. reportPurchase converts a
 * Play purchase and hands it to uploadOrder, which stages it before enqueuing the POST. Only a
 * success response removes the record by orderId, and uploadStagingOrders resends every stored
 * record. Staging and removal are synchronized on the singleton because each rewrites the whole
 * stored list.
 */
package app.billing

import app.boot.core.base.common.module.billing.db.PurchaseRecord
import sdk.kit.app.core.common.base.data.remote.RetrofitFactory
import sdk.kit.app.core.common.base.data.remote.api.StatApi
import app.boot.core.prefs.PreferenceHelper
import app.stats.MobileStats
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorvera.free.puzzle.multiplayer.base.stat.bean.ResponseDTO
import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 暂存并上报支付订单
 */
class BillingRepository private constructor() {
    /**
     * Runs once per instance, and only sharedInstance can construct one, so statRetrofit is set
     * before any uploadOrder call.
     */
    init {
        statRetrofit = RetrofitFactory.getRetrofit()
    }

    companion object {
        private lateinit var statRetrofit: Retrofit

        @JvmStatic
        val sharedInstance: BillingRepository
            get() {
                // The outer check skips the lock once an instance exists; the inner check stops
                // two threads that both saw null from each building one.
                if (instance == null) {
                    synchronized(BillingRepository::class.java) {
                        if (instance == null) {
                            instance = BillingRepository()
                        }
                    }
                }
                return instance!!
            }
        private var instance: BillingRepository? = null
        private val gson: Gson = Gson()
    }

    private fun getStagingOrders(): MutableList<PurchaseRecord> {
        // The TypeToken keeps the element type so Gson builds PurchaseRecord objects; with nothing
        // stored, the default "[]" gives an empty list.
        val type: Type = object : TypeToken<List<PurchaseRecord>>() {}.type
        val objSp = PreferenceHelper.getInstance().getString("key_staging_order", "[]")
        return gson.fromJson(objSp, type)
    }

    private fun convertToOrderDTO(purchase: com.android.billingclient.api.Purchase): PurchaseRecord {
        var type = 1
        // Type is 1 only when the sku appears in extraSkus; that list is empty, so records get type 2.
        if (!ProductIds.extraSkus.contains(purchase.sku)) {
            type = 2
        }
        return PurchaseRecord(
            purchase.sku,
            purchase.orderId,
            purchase.purchaseToken,
            type,
            purchase.purchaseTime
        )
    }


    @Synchronized
    private fun removeStagingOrder(orderDTO: PurchaseRecord) {
        LogUtil.d("BillingRepository", "removeStagingOrder:$orderDTO")
        // Only the first record with a matching orderId is dropped; if none matches, the list is
        // written back unchanged.
        val orders: MutableList<PurchaseRecord> = getStagingOrders()
        val iterator = orders.iterator()
        while (iterator.hasNext()) {
            val dto: PurchaseRecord = iterator.next()
            if (dto.orderId == orderDTO.orderId) {
                iterator.remove()
                break
            }
        }

        val type: Type = object : TypeToken<List<PurchaseRecord>>() {}.type

        PreferenceHelper.getInstance().putString("key_staging_order", gson.toJson(orders, type))
    }

    @Synchronized
    private fun stageOrder(orderDTO: PurchaseRecord) {
        LogUtil.d("BillingRepository", "stageOrder:$orderDTO")
        // Appends without a duplicate check, so staging the same order twice stores two entries.
        val orders = getStagingOrders()
        val type: Type = object : TypeToken<List<PurchaseRecord>>() {}.type
        orders.add(orderDTO)
        PreferenceHelper.getInstance().putString("key_staging_order", gson.toJson(orders, type))
    }

    /**
     * 上报支付取得
     * @param purchase 支付数据
     */
    fun reportPurchase(purchase: com.android.billingclient.api.Purchase) {
        val orderDTO: PurchaseRecord = convertToOrderDTO(purchase)
        uploadOrder(orderDTO)
    }

    /**
     * 上报成功之后，移除暂存记录
     * @param upload 为 true 时不再暂存该记录
     */
    fun uploadOrder(orderDTO: PurchaseRecord, upload: Boolean = false) {
        // upload is true only when resending a record already in storage, which avoids staging it
        // again; the default stages first so the record persists if the request fails.
        if (!upload) {
            stageOrder(orderDTO)
        }
        val statisticsApi = statRetrofit.create(StatApi::class.java)
        statisticsApi.postOrder(MobileStats.buildMobileJson(), orderDTO)
            .enqueue(object : Callback<ResponseDTO> {
                override fun onResponse(
                    call: Call<ResponseDTO>, response: Response<ResponseDTO>
                ) {
                    // Removal needs both HTTP 200 and isSuccess in the body; a null body, another
                    // status or a network failure leaves the record staged for the next
                    // uploadStagingOrders.
                    if (response.code() == 200) {
                        LogUtil.d("shot", "onResponse success")
                        val responseDTO: ResponseDTO = response.body() ?: return
                        if (responseDTO.isSuccess) {
                            LogUtil.d("BillingRepository", "onResponse phare success :20000")
                            removeStagingOrder(orderDTO)
                        } else {
                            LogUtil.d("BillingRepository", "onResponse phare failure:${responseDTO.code}")
                        }
                    } else {
                        LogUtil.d("BillingRepository", "onResponse fail")
                    }
                }

                override fun onFailure(call: Call<ResponseDTO>, t: Throwable) {/*ignore*/
                }
            })
    }

    /**
     * 上报暂存的记录
     */
    fun uploadStagingOrders() {
        // Iterates a snapshot read once; responses arriving later rewrite storage, not this list.
        val orders: MutableList<PurchaseRecord> = getStagingOrders()
        for (dto in orders) {
            LogUtil.d("BillingRepository", "uploadStagingOrder:$dto")
            uploadOrder(dto, true)
        }
    }
}
