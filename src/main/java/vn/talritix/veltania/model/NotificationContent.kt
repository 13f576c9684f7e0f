/*
 * Serves as the child type for Notification groups and implements Parcelable without writing or
 * reading anything, so each parcel round trip yields a blank instance.
 */
package vn.talritix.veltania.model

import android.os.Parcel
import android.os.Parcelable

class NotificationContent() : Parcelable
{
    constructor(parcel: Parcel) : this()
    {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
    }

    override fun describeContents(): Int
    {
        return 0
    }

    // Named CREATOR so the Parcelable framework can find it as the creator.
    companion object CREATOR : Parcelable.Creator<NotificationContent>
    {
        override fun createFromParcel(parcel: Parcel): NotificationContent
        {
            return NotificationContent(parcel)
        }

        override fun newArray(size: Int): Array<NotificationContent?>
        {
            return arrayOfNulls(size)
        }
    }
}
