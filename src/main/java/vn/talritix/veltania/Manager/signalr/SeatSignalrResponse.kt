/*
 * Holds one seat update decoded from the four values of a hub message.
 */
package vn.talritix.veltania.Manager.signalr

data class SeatSignalrResponse(
    var connectionId: String,
    var showId: String,
    var seatIndex: Int,
    var seatStatus:Int
)
