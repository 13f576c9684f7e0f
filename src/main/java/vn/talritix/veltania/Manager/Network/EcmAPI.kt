/*
 * Declares Retrofit endpoints for news, notifications, policy parameters, FAQ topics, recruitment
 * and vouchers. Every method returns an RxJava Observable of a DDKCReponse that wraps the typed
 * payload. The relative paths resolve against the base URL of the Retrofit instance that builds
 * the implementation. The interface holds no state, so callers choose the language, category,
 * topic, page or code and then subscribe.
 */
package vn.talritix.veltania.Manager.Network

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import vn.talritix.veltania.model.TopicDetailModel
import vn.talritix.veltania.model.DDKCReponse
import vn.talritix.veltania.model.NewModel
import vn.talritix.veltania.model.NewNotification
import vn.talritix.veltania.model.NewsModel
import vn.talritix.veltania.model.NotificationDetail
import vn.talritix.veltania.model.PolicyModel
import vn.talritix.veltania.model.TopicModel
import vn.talritix.veltania.model.VoucherCodeModel

/**
 * News, events, policies, notifications, FAQ, recruitment and free vouchers. An empty lang asks
 * for Vietnamese.
 */
interface EcmAPI {

    @GET("api/v1/ecm/categories/news-events/{lang}")
    fun getNewEvent(@Path("lang") lang: String = ""): Observable<DDKCReponse<ArrayList<NewModel>>>

    /**
     * With the defaults, one call asks for page 0 with a page size of 1000.
     */
    @GET("api/v1/ecm/{categoryId}/news")
    fun getNewForCategory(@Path("categoryId") categoryId: String, @Query("pageSize") pageSize: Int = 1000, @Query("pageNumber") pageNumber: Int = 0): Observable<DDKCReponse<ArrayList<NewsModel>>>

    /** The first news item of a category. */
    @GET("api/v1/ecm/{categoryId}/news/first")
    fun getNewForCategoryNoParams(@Path("categoryId") categoryId: String): Observable<DDKCReponse<NewsModel>>

    @GET("api/v1/ecm/news/{id}")
    fun getNewWithId(@Path("id") id: String): Observable<DDKCReponse<NewsModel>>

    /**
     * getTermId, getSecurityId, getPaymentPolicyId and getCompanyProfileId send the same request,
     * and only the code argument decides which parameter comes back.
     */
    @GET("api/v1/ecm/parameter")
    fun getTermId(@Query("code") id: String): Observable<DDKCReponse<PolicyModel>>

    @GET("api/v1/ecm/parameter")
    fun getSecurityId(@Query("code") id: String): Observable<DDKCReponse<PolicyModel>>

    @GET("api/v1/ecm/parameter")
    fun getPaymentPolicyId(@Query("code") id: String): Observable<DDKCReponse<PolicyModel>>

    @GET("api/v1/ecm/parameter")
    fun getCompanyProfileId(@Query("code") id: String): Observable<DDKCReponse<PolicyModel>>

    @GET("api/v1/ecm/categories/notifications/{lang}")
    fun getNotification(@Path("lang") lang: String = ""): Observable<DDKCReponse<ArrayList<NewModel>>>

    /**
     * This takes no language segment, unlike getNotification, and returns NewNotification items.
     */
    @GET("api/v1/ecm/notifications")
    fun getNotifications(): Observable<DDKCReponse<ArrayList<NewNotification>>>

    /**
     * Unlike the other ids in this interface, a notification id is an Int.
     */
    @GET("api/v1/ecm/notifications/{id}")
    fun getNotificationDetail(@Path("id") id: Int): Observable<DDKCReponse<NotificationDetail>>

    /**
     * The map is sent as the request body through the Retrofit instance's converter, and the
     * payload is typed as Any.
     */
    @PUT("api/v2/ecm/notifications/read")
    fun readNotificationV2(@Body data: Map<String, String>): Observable<DDKCReponse<Any>>

    @GET("api/v1/ecm/topics/{lang}")
    fun getTopic(@Path("lang") lang: String): Observable<DDKCReponse<ArrayList<TopicModel>>>

    @GET("api/v1/ecm/faqs/{topicId}")
    fun getFAQ(@Path("topicId") topicId: String): Observable<DDKCReponse<ArrayList<TopicDetailModel>>>

    @GET("api/v1/ecm/recruitments/{lang}")
    fun getRecruitment(@Path("lang") lang: String): Observable<DDKCReponse<ArrayList<NewsModel>>>

    /**
     * Both paging values are required here, and pageNumber comes first in the signature.
     */
    @GET("api/v1/ecm/vouchers/public")
    fun getPublicVouchers(@Query("pageNumber") pageNumber: Int, @Query("pageSize") pageSize: Int): Observable<DDKCReponse<ArrayList<NewsModel>>>

    /** Claims one code of a free voucher for the logged-in account. */
    @POST("api/v1/ecm/vouchers/{storylineId}/code")
    fun getVoucherCode(@Path("storylineId") storylineId: String): Observable<DDKCReponse<VoucherCodeModel>>
}
