/*
 * Holds one cinema's details. Gson can fill it, and it can be passed between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order:
 * first the two constructor properties, then name through newsId. Being a data class, its equals,
 * hashCode, copy and toString cover only cinemaId and CinemaTypeId, not the body properties.
 */
package vn.talritix.veltania.model

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.getDistance

data class CinemaModel(
        var cinemaId: String,
        var CinemaTypeId: String? = null,
) : Parcelable {
    /**
     * Returns Name_F when App.shared().isLangVi() is false and Name_F is non-null; otherwise it
     * returns the stored name. The address getter below follows the same rule with Address_F.
     */
    var name: String? = null
        get() = if (!App.shared().isLangVi()) Name_F ?: field else field

    var code: String? = null
    var address: String? = null
        get() = if (!App.shared().isLangVi()) Address_F ?: field else field
    var Name_F: String? = null
    var Address_F: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var status: Boolean? = null
    var order: Int? = null
    var phoneNumber: String? = null
    var CityId: String? = null
    var cityName: String? = null
    var latitude: String? = null
    var longtitude: String? = null
    /**
     * Gson reads and writes the JSON key "Picture" into the property declared below.
     */
    @SerializedName("Picture")

     var duong_dan_anh_dai_dien: String?   =null
    var newsId: String? = null

    /**
     * A null location yields the fixed value 10000f; otherwise the getDistance extension is
     * applied to the latitude and longtitude strings.
     */
    fun getDistanceToCurrentLocation(lct: Location?): Float {
        return if (lct == null) 10000f else lct.getDistance(latitude, longtitude)
    }

    /**
     * cinemaId is non-null, so a null read from the parcel becomes an empty string. The body then
     * reads the remaining fields in the order writeToParcel wrote them.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()?:"",
            parcel.readString()
    ) {
        name = parcel.readString()
        code = parcel.readString()
        address = parcel.readString()
        Name_F = parcel.readString()
        Address_F = parcel.readString()
        startDate = parcel.readString()
        endDate = parcel.readString()
        // readValue together with a safe cast lets a null status or order come back as null, where
        // a primitive read would lose it.
        status = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        order = parcel.readValue(Int::class.java.classLoader) as? Int
        phoneNumber = parcel.readString()
        CityId = parcel.readString()
        cityName = parcel.readString()
        latitude = parcel.readString()
        longtitude = parcel.readString()
        duong_dan_anh_dai_dien = parcel.readString()
        newsId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cinemaId)
        parcel.writeString(CinemaTypeId)
        // name and address are written through their getters. For example, when isLangVi() is
        // false and Name_F is "X", the name slot carries "X", which the reader then stores as
        // name.
        parcel.writeString(name)
        parcel.writeString(code)
        parcel.writeString(address)
        parcel.writeString(Name_F)
        parcel.writeString(Address_F)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeValue(status)
        parcel.writeValue(order)
        parcel.writeString(phoneNumber)
        parcel.writeString(CityId)
        parcel.writeString(cityName)
        parcel.writeString(latitude)
        parcel.writeString(longtitude)
        parcel.writeString(duong_dan_anh_dai_dien)
        parcel.writeString(newsId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CinemaModel> {
        override fun createFromParcel(parcel: Parcel): CinemaModel {
            return CinemaModel(parcel)
        }

        override fun newArray(size: Int): Array<CinemaModel?> {
            return arrayOfNulls(size)
        }
    }
}
