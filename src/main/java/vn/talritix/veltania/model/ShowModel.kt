/*
 * Holds one screening's schedule, seat counts and approval data, with times kept as strings. The
 * start and end dates come from the Date fields when they are set, and otherwise from parsing
 * StartTime or EndTime with toDate.
 */
package vn.talritix.veltania.model

import com.google.gson.annotations.Expose
import vn.talritix.veltania.helper.extension.toDate
import java.util.Date

class ShowModel {
    var StartTime: String? = null
    var EndTime: String? = null
    var showId: String? = null
    var CleanupTime: Int? = null
    var cinemaId: String? = null
    var StartWeek: String? = null
    var status: Boolean? = null
    var FimlDuration: Int? = null
    var totalSeat: Int? = null
    var TrailerTime: Int? = null
    var seatSolded: Int? = null
    var PricardId: String? = null
    var IsApprove: Int? = null
    var filmFormat: String? = null
    var filmId: String? = null
    var day: Int? = null
    var order: Int? = null
    var ScreenId: String? = null
    var createdOnDate: String? = null
    var CreatedByUserId: String? = null
    var LastModifiedOnDate: String? = null
    var LastModifiedByUserId: String? = null
    var dateShow:String? = null
    var timeToLock: Int = 0

    @Expose
    @Transient
    private var StartDate: Date? = null

    @Expose
    @Transient
    private var EndDate: Date? = null

    /**
     * Nothing is cached, so while StartDate is null each read parses StartTime again.
     */
    val startDate get() = StartDate ?: StartTime?.toDate()
    fun getEndDate() = EndDate ?: EndTime?.toDate()
    /**
     * A null start counts as hour 0, so isMorning returns true. For example, a 10:45 start gives
     * 10 < 12, which is also true.
     */
    fun isMorning() = ((this.startDate?.hours ?: 0) < 12)
}
