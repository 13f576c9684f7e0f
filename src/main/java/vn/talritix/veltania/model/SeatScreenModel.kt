package vn.talritix.veltania.model

class SeatScreenModel {
    var SeatName = "D12"
    var ClassStyle = ""
    var SeatType: SeatTypeModel? = null
    var ticketType: TicketTypes? = null
    var Status: SeatStatusModel? = null
    var SeatIndex: Int = 0
    var SoldStatus = 1
    var rowIndex: Int? = null
    var columnIndex: Int? = null
    var isShowDouble: Boolean = false

    /**
     * A null list leaves ticketType unchanged, but a list without a match resets it to null. The
     * first match wins.
     */
    fun setTicketTypes(ticketTypes: List<TicketTypes>?) {
        ticketTypes?.let {
            ticketType = it.find { x -> x.SeatTypeId == SeatType?.Value }
        }
    }
}
