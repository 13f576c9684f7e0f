/*
 * Holds one showtime's film, cinema, room, format and seat data for display. Seats live in
 * mapSeat, keyed by an Int pair, and mapSeatIndex maps an Int index to such a pair.
 */
package vn.talritix.veltania.model

import vn.talritix.veltania.app.App

class ShowTimeModel {
    var filmId: String = "4632f65c-3c44-4fdb-9956-37d884e211b8"
    var filmName: String = "Đặc Vụ Bất Chấp"
    var tenRap: String = "Beta Mỹ Đình"
    var phongChieu: String = "Phòng 1"
    var ngayChieu: String = "2018-05-02T00:00:00"
    var gioChieu: String = "2018-05-02T10:45:00"
    var filmFormat: String = "2D Lồng tiếng"
    /**
     * When the app is not in Vietnamese, this returns FilmFormatName_F if it is non-null and the
     * stored field otherwise. In Vietnamese, the stored field is always returned.
     */
    var filmFormatName: String? = null
        get() {
            if (!App.shared().isLangVi()) return FilmFormatName_F ?: field
            return field
        }

    var FilmFormatName_F: String? = null

    var filmFormatCode: String? = null
    var seatSolded: Int = 6
    var totalSeat: Int = 156
    var mainPosterUrl: String? = null
    var TrailerUrl: String? = null
    var description: String? = null
    var mainLanguage: String? = null
    var duration: Int = 0
    var actors: String? = null
    var director: String? = null
    var screen: FilmScreenModel? = null
    var mapSeat = HashMap<Pair<Int, Int>, SeatScreenModel>()
    var mapSeatIndex = HashMap<Int, Pair<Int, Int>>()
    var mapNumberNotUsed = HashMap<Int, Int>()
    /**
     * Starts empty. SeatScreenModel.setTicketTypes given an empty list finds no match and sets
     * ticketType to null.
     */
    var ticketTypes: List<TicketTypes> = emptyList()
}
