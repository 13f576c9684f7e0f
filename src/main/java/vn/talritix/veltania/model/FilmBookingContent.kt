/*
 * Acts as a Parcelable with no state, serving as the child item type of FilmBooking's group.
 * Writing a parcel writes nothing, so reading one consumes nothing and just builds a new instance.
 */
package vn.talritix.veltania.model

import android.os.Parcel
import android.os.Parcelable

class FilmBookingContent(): Parcelable {
    constructor(parcel: Parcel) : this() {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilmBookingContent> {
        override fun createFromParcel(parcel: Parcel): FilmBookingContent {
            return FilmBookingContent(parcel)
        }

        override fun newArray(size: Int): Array<FilmBookingContent?> {
            return arrayOfNulls(size)
        }
    }
}
