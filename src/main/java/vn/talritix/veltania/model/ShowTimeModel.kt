package vn.talritix.veltania.model

import vn.talritix.veltania.app.App

class ShowTimeModel {
    var FilmId: String = "4632f65c-3c44-4fdb-9956-37d884e211b8"
    var FilmName: String = "Đặc Vụ Bất Chấp"
    var TenRap: String = "Beta Mỹ Đình"
    var PhongChieu: String = "Phòng 1"
    var NgayChieu: String = "2018-05-02T00:00:00"
    var GioChieu: String = "2018-05-02T10:45:00"
    var FilmFormat: String = "2D Lồng tiếng"
    /**
     * Outside Vietnamese, returns FilmFormatName_F, falling back to this field when that is null.
     */
    var FilmFormatName: String? = null
        get() {
            if (!App.shared().isLangVi()) return FilmFormatName_F ?: field
            return field
        }

    var FilmFormatName_F: String? = null

    var FilmFormatCode: String? = null
    var SeatSolded: Int = 6
    var TotalSeat: Int = 156
    var MainPosterUrl: String? = null
    var TrailerUrl: String? = null
    var Description: String? = null
    var MainLanguage: String? = null
    var Duration: Int = 0
    var Actors: String? = null
    var Director: String? = null
    var Screen: FilmScreenModel? = null
    var mapSeat = HashMap<Pair<Int, Int>, SeatScreenModel>()
    var mapSeatIndex = HashMap<Int, Pair<Int, Int>>()
    var mapNumberNotUsed = HashMap<Int, Int>()
    /**
     * Starts as an empty list, not null, so passing it to SeatScreenModel.setTicketTypes resets
     * ticketType to null instead of keeping it.
     */
    var TicketTypes: List<TicketTypes> = emptyList()
}
