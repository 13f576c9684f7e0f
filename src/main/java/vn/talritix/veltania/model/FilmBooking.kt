/*
 * Describes one cinema's showings for a film as a group in an expandable list, with its address,
 * coordinates, code, order and format name. The format name getter depends on the app's language
 * setting. Distance to the user is computed from the stored coordinate strings.
 */
package vn.talritix.veltania.model

import android.location.Location

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.getDistance

/**
 * The group title is name and its child list holds exactly one empty FilmBookingContent, whatever
 * the shows hold.
 */
class FilmBooking(name: String = "Cinema", shows: List<ShowModel>? = null, listShow: List<ShowModel>? = null, address: String? = null, nameF: String? = null, cinemaId: String = "", code: String? = null, order: String? = "1", filmFormatNameF: String? = "", latitude: String? = null, longtitude: String? = null, type: Int = 1): ExpandableGroup<FilmBookingContent>(name, listOf(FilmBookingContent())) {

    var name: String = name
    var Shows: List<ShowModel>? = shows
    var listShow: List<ShowModel>? = listShow
    var address: String? = address
    var NameF: String? = nameF
    var cinemaId: String = cinemaId
    var code: String? = code
    var order: String? = order
    var FilmFormatName_F: String? = filmFormatNameF
    var latitude: String? = latitude
    var longtitude: String? = longtitude
    var type: Int = type

    // Outside Vietnamese, the foreign format name is preferred when present
    var filmFormatName: String? = ""
        get() {
            // In Vietnamese, or when no foreign name is set, the stored value is returned, which
            // defaults to an empty string.
            return if(!App.shared().isLangVi() && FilmFormatName_F != null) FilmFormatName_F ?: field else field
        }

    fun getDistanceToCurrentLocation(lct: Location?): Float {
        if(lct == null)
            // Without a location, a fixed 10000f is returned instead of a computed distance.
            return 10000f

        return lct.getDistance(latitude, longtitude)
    }
}
