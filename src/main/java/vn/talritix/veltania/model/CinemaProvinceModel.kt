/*
 * Groups a city's id and name with its nullable list of cinemas.
 */
package vn.talritix.veltania.model

import java.util.ArrayList

class CinemaProvinceModel {
    var CityId: String? = null
    var cityName: String? = null
    var listCinema: ArrayList<CinemaModel>? = null
}
