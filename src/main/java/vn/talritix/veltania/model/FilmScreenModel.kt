package vn.talritix.veltania.model

/**
 * The default grid is 13 rows by 12 columns, so TotalSeat 156 = 13 × 12.
 */
class FilmScreenModel() {
    var SeatPosition: ArrayList<ArrayList<SeatScreenModel>>? = null
    var ScreenId = "60db7558-2445-4f85-92e1-5f4a895fbe87"
    var Code = "Phòng 1"
    var CinemaId = "00000000-0000-0000-0000-000000000000"
    var NumberRow = 13
    var NumberCol = 12
    var TotalSeat = 156
}
