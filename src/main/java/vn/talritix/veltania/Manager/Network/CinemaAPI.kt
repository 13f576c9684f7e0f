/*
 * Declares cinema lookups decoded by Gson into DDKCReponse wrappers. They cover all cinemas,
 * cinemas grouped by province, one cinema's detail, its show dates, and its films for a single
 * date.
 */
package vn.talritix.veltania.Manager.Network

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

import vn.talritix.veltania.model.CinemaModel
import vn.talritix.veltania.model.CinemaProvinceModel
import vn.talritix.veltania.model.DDKCReponse
import vn.talritix.veltania.model.FilmModel

interface CinemaAPI {

    @GET("api/v1/erp/cinemas")
    fun listCinema(): Observable<DDKCReponse<ArrayList<CinemaModel>>>

    /**
     * Returns the same cinemas grouped under CinemaProvinceModel entries rather than as a flat
     * list.
     */
    @GET("api/v1/erp/cites/cinemas")
    fun listCinemaByProvince(): Observable<DDKCReponse<ArrayList<CinemaProvinceModel>>>

    @GET("api/v1/erp/cinemas/{cinemaId}")
    fun getCinemaDetail(@Path("cinemaId") cinemaId: String): Observable<DDKCReponse<CinemaModel>>

    @GET("api/v1/erp/cinemas/{cinemaId}/show-dates")
    fun getShowDates(@Path("cinemaId") cinemaId: String): Observable<DDKCReponse<List<String>>>


    /**
     * Returns FilmModel entries for one cinema and dateShow, whereas FilmAPI's show calls return
     * booking types per film.
     */
    @GET("api/v2/erp/cinemas/{cinemaId}/shows")
    fun getShows(@Path("cinemaId") cinemaId: String,@Query("dateShow") dateShow: String): Observable<DDKCReponse<ArrayList<FilmModel>>>

}
