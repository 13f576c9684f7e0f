/*
 * Groups FilmBooking rows under a cinema name for an expandable list, and gives the cinema's
 * distance from a given location.
 */
package vn.talritix.veltania.model

import android.location.Location
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import vn.talritix.veltania.helper.extension.getDistance

data class GroupFilmBooking(
        var cinemaId: String?,
        var cinemaName: String?,
        var cinemaName_F: String?,
        var latitude: String? = null,
        var longtitude: String? = null,
        var listFilm: List<FilmBooking> = emptyList()
) : ExpandableGroup<FilmBooking>(cinemaName, listFilm) {
    fun getDistanceToCurrentLocation(lct: Location?): Float {
        // Without a location, a fixed 10000 is returned instead of a measured distance.
        if (lct == null) return 10000f
        return lct.getDistance(this.latitude, this.longtitude)
    }
}
