/*
 * Carries a show id, optional countdown text and a seat list that defaults to empty.
 */
package vn.talritix.veltania.model.RequestModel

data class CreateBookingModel(
    var showId: String,
    var CountDown: String?,
    var seats: List<SeatBookingModel> = emptyList(),
)
