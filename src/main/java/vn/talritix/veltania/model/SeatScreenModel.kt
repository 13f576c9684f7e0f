/*
 * Holds one seat's display data. setTicketTypes sets ticketType to the first ticket type whose
 * seatTypeId equals this seat's seatType value.
 */
package vn.talritix.veltania.model

class SeatScreenModel {
    var seatName = "D12"
    var ClassStyle = ""
    var seatType: SeatTypeModel? = null
    var ticketType: TicketTypes? = null
    var status: SeatStatusModel? = null
    var seatIndex: Int = 0
    var soldStatus = 1
    var rowIndex: Int? = null
    var columnIndex: Int? = null
    var isShowDouble: Boolean = false

    /**
     * A null list leaves ticketType unchanged, while a list with no match sets it to null.
     */
    fun setTicketTypes(ticketTypes: List<TicketTypes>?) {
        ticketTypes?.let {
            ticketType = it.find { x -> x.seatTypeId == seatType?.value }
        }
    }
}
