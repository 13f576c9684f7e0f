/*
 * Declares film listing, show-date, show and seat lookups, plus booking creation. APIClient builds
 * this interface twice: filmAPI on the Gson Retrofit for the DDKCReponse methods, and bookingAPI
 * on the converter-less Retrofit, where only createBooking, with its raw bodies, can be handled.
 */
package vn.talritix.veltania.Manager.Network

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import vn.talritix.veltania.model.DDKCReponse
import vn.talritix.veltania.model.FilmBooking
import vn.talritix.veltania.model.FilmModel
import vn.talritix.veltania.model.GroupFilmBooking
import vn.talritix.veltania.model.ShowFilmModel
import vn.talritix.veltania.model.ShowTimeModel

interface FilmAPI {

    /**
     * The Boolean is sent as isShowing=true or isShowing=false.
     */
    @GET("api/v2/erp/films")
    fun getListFilm(@Query("isShowing") isShowing: Boolean): Observable<DDKCReponse<ArrayList<FilmModel>>>

    @GET("api/v2/erp/films/{filmId}")
    fun filmDetail(@Path("filmId") id: String): Observable<DDKCReponse<FilmModel>>

    @GET("api/v1/erp/films/{filmId}/show-dates")
    fun getShowDates(@Path("filmId") filmId: String): Observable<DDKCReponse<List<String>>>

    /**
     * Takes the same filmId as the v1 call above and also returns date strings; only the server
     * path differs.
     */
    @GET("api/v2/erp/films/{filmId}/show-dates")
    fun getShowDatesV2(@Path("filmId") filmId: String): Observable<DDKCReponse<List<String>>>

    @GET("api/v1/erp/films/{filmId}/shows")
    fun getShows(@Path("filmId") filmId: String, @Query("dateShow") dateShow: String): Observable<DDKCReponse<ArrayList<FilmBooking>>>

    /**
     * The v1 call above yields a flat FilmBooking list, while this one yields GroupFilmBooking
     * entries for the same film and date.
     */
    @GET("api/v2/erp/films/{filmId}/shows")
    fun getShowsV2(@Path("filmId") filmId: String, @Query("dateShow") dateShow: String): Observable<DDKCReponse<ArrayList<GroupFilmBooking>>>

    @GET("api/v1/erp/shows/{timeId}")
    fun getSeat(@Path("timeId") timeId: String): Observable<DDKCReponse<ShowTimeModel>>

    /**
     * This relative path has no api prefix and resolves against baseUrl. The body is sent as
     * given, and the reply comes back unparsed for the caller to read.
     */
    @POST("Booking")
    fun createBooking(@Body bookingModel: RequestBody?): Observable<ResponseBody>

    @GET("api/v2/erp/shows/films")
    fun showFilm(@Query("sneakShow") sneakShow: Boolean): Observable<DDKCReponse<ArrayList<ShowFilmModel>>>
}
