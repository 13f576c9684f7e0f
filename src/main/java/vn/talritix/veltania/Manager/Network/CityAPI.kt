/*
 * Declares two city lookups: the city list, and a city's districts, which also arrive as CityModel
 * entries.
 */
package vn.talritix.veltania.Manager.Network

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.GET
import retrofit2.http.Path

import vn.talritix.veltania.model.CityModel
import vn.talritix.veltania.model.DDKCReponse

interface CityAPI {

    @GET("api/v1/erp/cities")
    fun getListCity(): Observable<DDKCReponse<ArrayList<CityModel>>>

    @GET("api/v1/erp/cities/{cityId}/districts")
    fun getDistrictOfCity(@Path("cityId") cityId : String): Observable<DDKCReponse<ArrayList<CityModel>>>
}
