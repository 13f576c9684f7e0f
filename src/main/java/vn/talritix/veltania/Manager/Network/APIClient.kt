/*
 * Builds one OkHttpClient that stamps every request with headers, shared by two Retrofit instances
 * on the same base URL. One instance decodes JSON with Gson and backs every service except
 * bookingAPI. The other has no converter and backs bookingAPI. Constructing shared creates five
 * services in init, which in turn forces the client and the Gson Retrofit to be built.
 */
package vn.talritix.veltania.Manager.Network

import java.util.concurrent.TimeUnit

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import vn.talritix.veltania.app.App
import vn.talritix.veltania.global.Global

class APIClient {

    companion object {
        /** The system property veltania.server points the app at another server (a stand-in). */
        val baseUrl: String = System.getProperty("veltania.server") ?: "https://api.booking.example/"

        /**
         * Created when the companion is initialized, which runs the init block below.
         */
        val shared = APIClient()
    }

    lateinit var accountAPI: AccountAPI
    lateinit var cinemaAPI: CinemaAPI
    lateinit var cityAPI: CityAPI
    lateinit var filmAPI: FilmAPI
    lateinit var ecmAPI: EcmAPI

    /**
     * This is the same FilmAPI as filmAPI, but it is built on retrofitString, which has no Gson
     * converter, so only methods using raw RequestBody and ResponseBody types, such as
     * createBooking, work through it.
     */
    val bookingAPI: FilmAPI by lazy {
        retrofitString.create(FilmAPI::class.java)
    }

    /**
     * Built on first access rather than in init, unlike the five lateinit services.
     */
    val transactionAPI: TransactionAPI by lazy {
        retrofit.create(TransactionAPI::class.java)
    }

    private val httpClient by lazy {

        val builder = OkHttpClient.Builder()
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.NONE


        builder.pingInterval(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(interceptor)
            .addNetworkInterceptor { chain ->

                var request = chain.request()
                // Headers are read for each request, so a language switch or a new token in Global
                // takes effect from the next call without rebuilding the client.
                val builder = request.newBuilder()
                    .addHeader("channel", "mobile")
                builder.addHeader("device-type", "android")
                builder.addHeader("language", if(App.shared().isLangVi()) "vn" else "en")
                // X-User is sent only when both the user and its accountId are non-null.
                Global.share().user?.let { u ->
                    u.accountId?.let { accountId -> builder.addHeader("X-User", accountId) }
                }
                // Only the encoded path is checked. For example, /api/v1/erp/accounts/login and
                // login-facebook both contain login and go out without Authorization, while
                // change-password still carries the token.
                val url = chain.request().url.encodedPath
                // Login requests are sent without the bearer token
                if (!url.contains("login")) {
                    Global.share().token?.let { token ->
                        builder.addHeader("Authorization", "Bearer $token")
                    }
                }

                request = builder.build()
                chain.proceed(request)
            }
            builder.build()
        }

    /**
     * Gson reads lowerCamelCase model fields from UpperCamelCase JSON keys, so accountId maps to
     * AccountId, unless a field names its own key.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()))
            .baseUrl(baseUrl)
            .client(httpClient)
            .build()
    }

    private val retrofitString by lazy {
        Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(baseUrl)
            .client(httpClient)
            .build()
    }

    /**
     * This block must stay below the lazy delegates, because Kotlin runs property initializers and
     * init blocks in declaration order; placed above them, the delegate behind retrofit would not
     * exist yet.
     */
    init {
        createCityAPI()
        createFilmAPI()
        createAccountAPI()
        createEcmAPI()
        createCinemaAPI()
    }


    private fun createCityAPI() {
        cityAPI = retrofit.create(CityAPI::class.java)
    }

    private fun createFilmAPI() {
        filmAPI = retrofit.create(FilmAPI::class.java)
    }

    private fun createAccountAPI() {
        accountAPI = retrofit.create(AccountAPI::class.java)
    }

    private fun createEcmAPI() {
        ecmAPI = retrofit.create(EcmAPI::class.java)
    }

    private fun createCinemaAPI() {
        cinemaAPI = retrofit.create(CinemaAPI::class.java)
    }
}
