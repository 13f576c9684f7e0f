/*
 * Holds one seat's booking data, built from a screen seat model by flattening its seat type and
 * ticket type into plain fields.
 */
package vn.talritix.veltania.model.RequestModel

import vn.talritix.veltania.model.SeatScreenModel

data class SeatBookingModel(
    var seatIndex: Int,
    var seatName: String,
    var seatType: String,
    var ticketTypeId: String,
    var price: Int,
) {
    companion object{
        /**
         * A null seat type or ticket type gives empty strings and a price of 0.
         */
        fun createFromScreen(screenModel: SeatScreenModel): SeatBookingModel {
            return SeatBookingModel(
                seatIndex = screenModel.seatIndex,
                seatName = screenModel.seatName,
                seatType = screenModel.seatType?.name ?: "",
                ticketTypeId = screenModel.ticketType?.ticketTypeId ?: "",
                price = screenModel.ticketType?.price ?: 0
            )
        }
    }
}
