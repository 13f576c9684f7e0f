package vn.talritix.veltania.model

import java.util.ArrayList

/**
 * ListCinema may be null rather than empty.
 */
class CinemaProvinceModel {
    var CityId: String? = null
    var CityName: String? = null
    var ListCinema: ArrayList<CinemaModel>? = null
}
