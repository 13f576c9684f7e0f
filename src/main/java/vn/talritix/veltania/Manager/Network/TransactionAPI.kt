/*
 * Declares payment history lookups, reached through APIClient's lazily built transactionAPI and
 * decoded by Gson from DDKCReponse wrappers.
 */
package vn.talritix.veltania.Manager.Network

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

import vn.talritix.veltania.model.DDKCReponse
import vn.talritix.veltania.model.PaymentHistory
import vn.talritix.veltania.model.PaymentHistoryDetailModel

interface TransactionAPI {

    /**
     * With the default empty filter, Retrofit still sends stringFilter with no value, since only a
     * null query is dropped; the leading slash resolves from the host root.
     */
    @GET("/api/v1/erp/transaction-history/{id}")
    fun getPaymentHistory(@Path("id") accountId: String,
                          @Query("stringFilter") filter: String = ""): Single<DDKCReponse<List<PaymentHistory>>>

    @GET("api/v2/erp/transaction-history/{accountId}/{tranId}")
    fun getPaymentHistoryDetail(@Path("accountId") accountId: String, @Path("tranId") tranId: String): Single<DDKCReponse<PaymentHistoryDetailModel>>
}
