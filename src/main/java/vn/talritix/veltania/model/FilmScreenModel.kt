/*
 * Holds a screen's seat grid, with preset values for its id, code, cinema and size until they are
 * replaced.
 */
package vn.talritix.veltania.model

class FilmScreenModel() {
    var seatPosition: ArrayList<ArrayList<SeatScreenModel>>? = null
    var ScreenId = "60db7558-2445-4f85-92e1-5f4a895fbe87"
    var code = "Phòng 1"
    var cinemaId = "00000000-0000-0000-0000-000000000000"
    var numberRow = 13
    var numberCol = 12
    /**
     * The preset total equals numberRow times numberCol: 13 × 12 = 156.
     */
    var totalSeat = 156
}
