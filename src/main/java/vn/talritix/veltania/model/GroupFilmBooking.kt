package vn.talritix.veltania.model

import android.location.Location
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import vn.talritix.veltania.helper.extension.getDistance

/**
 * This is an expandable group titled by CinemaName, with ListFilm as its children.
 */
data class GroupFilmBooking(
        var CinemaId: String?,
        var CinemaName: String?,
        var CinemaName_F: String?,
        var Latitude: String? = null,
        var Longtitude: String? = null,
        var ListFilm: List<FilmBooking> = emptyList()
) : ExpandableGroup<FilmBooking>(CinemaName, ListFilm) {
    fun getDistanceToCurrentLocation(lct: Location?): Float {
        // Without a location, the fixed value 10000f is returned instead of a measured distance.
        if (lct == null) return 10000f
        return getDistance(lct, this.Latitude, this.Longtitude)
    }
}
