package vn.talritix.veltania.helper.extension

import android.location.Location

/**
 * Returns the distance in kilometres, because distanceBetween gives metres: 2500 m yields 2.5. A
 * missing or non-numeric coordinate yields 10000.
 */
fun Location.getDistance(lat: String?, lng: String?): Float {
    if (lat == null || lng == null) {
        return 10000f
    }

    return try {
        val results = floatArrayOf(1000f)
        Location.distanceBetween(this.latitude, this.longitude, lat.toDouble(), lng.toDouble(), results)
        results[0] / 1000f
    } catch (ex: Exception) {
        return 10000f
    }
}
