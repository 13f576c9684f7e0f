package vn.talritix.veltania.model

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.getDistance

data class CinemaModel(
        var CinemaId: String,
        var CinemaTypeId: String? = null,
) : Parcelable {
    /**
     * Outside Vietnamese, reads return Name_F when it is non-null, else the stored name. Address
     * follows the same rule with Address_F.
     */
    var Name: String? = null
        get() = if (!App.shared().isLangVi) Name_F ?: field else field

    var Code: String? = null
    var Address: String? = null
        get() = if (!App.shared().isLangVi) Address_F ?: field else field
    var Name_F: String? = null
    var Address_F: String? = null
    var StartDate: String? = null
    var EndDate: String? = null
    var Status: Boolean? = null
    var Order: Int? = null
    var PhoneNumber: String? = null
    var CityId: String? = null
    var CityName: String? = null
    var Latitude: String? = null
    var Longtitude: String? = null
    /**
     * Maps the JSON key Picture onto the property below.
     */
    @SerializedName("Picture")

     var Duong_dan_anh_dai_dien: String?   =null
    var NewsId: String? = null

    /**
     * A null location yields a fixed 10000f instead of a measured distance.
     */
    fun getDistanceToCurrentLocation(lct: Location?): Float {
        return if (lct == null) 10000f else lct.getDistance(Latitude, Longtitude)
    }

    /**
     * Read order must match writeToParcel exactly. A null CinemaId becomes an empty string because
     * the primary constructor needs a non-null value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()?:"",
            parcel.readString()
    ) {
        Name = parcel.readString()
        Code = parcel.readString()
        Address = parcel.readString()
        Name_F = parcel.readString()
        Address_F = parcel.readString()
        StartDate = parcel.readString()
        EndDate = parcel.readString()
        // readValue and writeValue carry null for the nullable Boolean and Int, which writeInt
        // could not.
        Status = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        Order = parcel.readValue(Int::class.java.classLoader) as? Int
        PhoneNumber = parcel.readString()
        CityId = parcel.readString()
        CityName = parcel.readString()
        Latitude = parcel.readString()
        Longtitude = parcel.readString()
        Duong_dan_anh_dai_dien = parcel.readString()
        NewsId = parcel.readString()
    }

    /**
     * This order defines the parcel layout. Name and Address are read through the language-aware
     * getters, so the written text depends on the current language.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(CinemaId)
        parcel.writeString(CinemaTypeId)
        parcel.writeString(Name)
        parcel.writeString(Code)
        parcel.writeString(Address)
        parcel.writeString(Name_F)
        parcel.writeString(Address_F)
        parcel.writeString(StartDate)
        parcel.writeString(EndDate)
        parcel.writeValue(Status)
        parcel.writeValue(Order)
        parcel.writeString(PhoneNumber)
        parcel.writeString(CityId)
        parcel.writeString(CityName)
        parcel.writeString(Latitude)
        parcel.writeString(Longtitude)
        parcel.writeString(Duong_dan_anh_dai_dien)
        parcel.writeString(NewsId)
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
