package vn.talritix.veltania.model

import com.google.gson.annotations.Expose
import vn.talritix.veltania.helper.extension.toDate
import java.util.Date

class ShowModel {
    var StartTime: String? = null
    var EndTime: String? = null
    var ShowId: String? = null
    var CleanupTime: Int? = null
    var CinemaId: String? = null
    var StartWeek: String? = null
    var Status: Boolean? = null
    var FimlDuration: Int? = null
    var TotalSeat: Int? = null
    var TrailerTime: Int? = null
    var SeatSolded: Int? = null
    var PricardId: String? = null
    var IsApprove: Int? = null
    var FilmFormat: String? = null
    var FilmId: String? = null
    var Day: Int? = null
    var Order: Int? = null
    var ScreenId: String? = null
    var CreatedOnDate: String? = null
    var CreatedByUserId: String? = null
    var LastModifiedOnDate: String? = null
    var LastModifiedByUserId: String? = null
    var DateShow:String? = null
    var TimeToLock: Int = 0

    /**
     * Transient keeps Gson from reading or writing these. Nothing here assigns them, so the
     * getters parse the text each call.
     */
    @Expose
    @Transient
    private var StartDate: Date? = null

    @Expose
    @Transient
    private var EndDate: Date? = null

    /**
     * Returns null when neither the cached date nor the text is present.
     */
    fun getStartDate() = StartDate ?: StartTime?.toDate()
    fun getEndDate() = EndDate ?: EndTime?.toDate()
    /**
     * Uses the hour in the default time zone; a missing start counts as morning.
     */
    fun isMorning() = ((this.getStartDate()?.hours ?: 0) < 12)
}
