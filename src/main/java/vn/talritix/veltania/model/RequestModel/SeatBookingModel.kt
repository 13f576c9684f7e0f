package vn.talritix.veltania.model.RequestModel

import vn.talritix.veltania.model.SeatScreenModel

data class SeatBookingModel(
    var SeatIndex: Int,
    var SeatName: String,
    var SeatType: String,
    var TicketTypeId: String,
    var Price: Int,
) {
    companion object{
        /**
         * A missing seat type or ticket type becomes an empty string and a zero price, so the
         * booking fields are never null.
         */
        fun createFromScreen(screenModel: SeatScreenModel): SeatBookingModel {
            return SeatBookingModel(
                SeatIndex = screenModel.seatIndex,
                SeatName = screenModel.seatName,
                SeatType = screenModel.seatType?.name ?: "",
                TicketTypeId = screenModel.ticketType?.ticketTypeId ?: "",
                Price = screenModel.ticketType?.price ?: 0
            )
        }
    }
}
