/*
 * Declares the account, loyalty, voucher and notification endpoints served by the Gson-backed
 * Retrofit in APIClient, each answering with a DDKCReponse wrapper. Calls return cold Observable
 * or Single streams, so a request is sent only when a caller subscribes. Every request passes
 * through APIClient's interceptor, which adds user and token headers.
 */
package vn.talritix.veltania.Manager.Network

import io.reactivex.Observable
import io.reactivex.Single

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import vn.talritix.veltania.model.AppParamsModel
import vn.talritix.veltania.model.BannerModel
import vn.talritix.veltania.model.CardClass
import vn.talritix.veltania.model.CardModel
import vn.talritix.veltania.model.DDKCReponse
import vn.talritix.veltania.model.PointHistoryModel
import vn.talritix.veltania.model.PointModel
import vn.talritix.veltania.model.RequestModel.LoginModel
import vn.talritix.veltania.model.RequestModel.RegisterModel
import vn.talritix.veltania.model.ResultUploadAvatar
import vn.talritix.veltania.model.UserModel
import vn.talritix.veltania.model.VoucherHistoryModel
import vn.talritix.veltania.model.VoucherModel
import vn.talritix.veltania.model.response.ResultSuccesModel

interface AccountAPI {

    /**
     * A leading slash resolves from the host root and drops any path in baseUrl, while relative
     * paths such as the next one append to it; with the default base URL, both forms reach the
     * same place.
     */
    @GET("/api/v1/erp/banner-slider")
    fun getBanner(): Observable<DDKCReponse<List<BannerModel>>>

    /**
     * The appType query is fixed inside the path, so every call sends appType=android.
     */
    @GET("api/v1/erp/app-params?appType=android")
    fun getAppParams(): Observable<DDKCReponse<List<AppParamsModel>>>

    @GET("api/v1/erp/accounts/{userId}")
    fun getProfile(@Path("userId") userId: String?): Observable<DDKCReponse<UserModel>>

    @GET("api/v1/erp/accounts/info-hompage")
    fun getTopInfo(): Observable<DDKCReponse<UserModel>>

    /**
     * This path contains login, so the interceptor sends no Authorization header; login-facebook
     * below is treated the same way.
     */
    @POST("api/v1/erp/accounts/login")
    fun login(@Body param: LoginModel): Observable<DDKCReponse<UserModel>>

    @POST("api/v1/erp/accounts")
    fun register(@Body param: RegisterModel): Single<DDKCReponse<UserModel>>

    @PUT("api/v1/erp/accounts/{userId}")
    fun updateProfile(@Path("userId") userId: String?, @Body param: RegisterModel): Observable<DDKCReponse<UserModel>>

    /**
     * Gson writes Map bodies with their keys exactly as given, because the field naming policy
     * applies only to class fields.
     */
    @POST("api/v1/erp/accounts/recovery-password")
    fun forgotPassword(@Body mapData: Map<String, String>): Observable<DDKCReponse<ResultSuccesModel>>

    @PUT("api/v1/erp/accounts/change-password")
    fun changePassword(@Body mapData: Map<String, String>): Observable<DDKCReponse<ResultSuccesModel>>

    @PUT("api/v1/erp/accounts/update-password-facebook")
    fun updateFacebookPassword(@Body mapData: Map<String, String>): Observable<DDKCReponse<ResultSuccesModel>>

    @GET("api/v1/erp/accounts/{id}/points")
    fun getBetaPoint(@Path("id") accountId: String): Single<DDKCReponse<PointModel>>

    @PUT("api/v1/erp/accounts/{id}/avatar")
    fun uploadAvatar(@Body mapData: Map<String, String>, @Path("id") accountId: String?): Observable<DDKCReponse<ResultUploadAvatar>>

    /**
     * This shares its name with the v2 call below. The v1 form filters by customer and card type
     * in the query, while the v2 form takes no arguments.
     */
    @GET("api/v1/erp/voucher")
    fun getListVoucher(@Query("customerId") customerId: String, @Query("cardTypeName") cardTypeName: String): Observable<DDKCReponse<List<VoucherModel>>>

    @GET("api/v2/erp/voucher")
    fun getListVoucher(): Observable<DDKCReponse<List<VoucherModel>>>

    @GET("api/v1/erp/accounts/{id}/cards")
    fun getListCardMember(@Path("id") accountId: String): Single<DDKCReponse<List<CardModel>>>

    @GET("/api/v1/erp/card-class")
    fun getCardClass(): Single<DDKCReponse<List<CardClass>>>

    /**
     * The referral code travels as a query parameter, the POST has no body, and the payload type
     * is left as Any.
     */
    @POST("api/v1/erp/accounts/authentication-referral-code")
    fun registerReferCode(@Query("refCode") code: String): Single<DDKCReponse<Any>>

    @GET("api/v1/erp/accounts/get-list-account")
    fun searchUser(@Query("textSearch") keyword: String): Observable<DDKCReponse<List<UserModel>>>

    /**
     * Like the other v2 point and voucher calls, this passes no account id, so the only account
     * data it sends is the X-User and Authorization headers added in APIClient.
     */
    @GET("api/v2/erp/point/history")
    fun getUsedPointHistories(): Single<DDKCReponse<List<PointHistoryModel>>>

    @POST("api/v2/erp/point/donate")
    fun givePoint(@Body data: Map<String, String>): Single<DDKCReponse<String>>

    @POST("api/v2/erp/voucher/donate")
    fun giveVoucher(@Body data: Map<String, String>): Observable<DDKCReponse<String>>

    @GET("api/v2/erp/voucher/history")
    fun getUsedVoucherHistories(): Single<DDKCReponse<List<VoucherHistoryModel>>>

    @PUT("api/v2/erp/voucher/assign")
    fun registerVoucher(@Body data: Map<String, String?>): Single<DDKCReponse<VoucherModel>>

    @POST("/api/v1/erp/notifications/register-device-token")
    fun registerFCMToken(@Body data: Map<String, String?>): Single<DDKCReponse<UserModel>>

    @PUT("/api/v1/erp/notifications/unregister-device-token")
    fun unregisterFCMToken(@Body data: Map<String, String?>): Single<DDKCReponse<UserModel>>

    /**
     * This call uses the ecm path and returns counts keyed by string. With the default empty lang,
     * the path ends at notifications/, and dt is still sent.
     */
    @GET("api/v1/ecm/categories/count/notifications/{lang}")
    fun getNumberNotificationUnread(@Path("lang") lang: String = "", @Query("dt") dataTime: String): Single<DDKCReponse<HashMap<String, Int>>>

    /**
     * This reuses LoginModel, but its path lacks login, so unlike login it carries the bearer
     * token.
     */
    @POST("api/v1/erp/accounts/confirm-password")
    fun confirmPassword(@Body param: LoginModel): Observable<DDKCReponse<ResultSuccesModel>>

    @POST("api/v1/erp/accounts/login-facebook")
    fun loginFacebook(@Body data: Map<String, String>): Single<DDKCReponse<UserModel>>

}
