package vn.talritix.veltania.model

/**
 * Points and total default to 0, landing URLs and point expiry to null; every other field must be
 * passed, even as null.
 */
data class PaymentHistory(

    var Invoice_Id: String?,

    var FilmName: String?,

    var CinemaName: String?,

    var CinemaId: String?,

    var ShowId: String?,

    var DateShow: String?,

    var ShowTime: String?,

    var DateEntered: String?,

    var QuantityPoint: Int = 0,

    var AccountId: String?,

    var SalesChannelId: String?,

    var SalesChannelCode: String?,

    var CardId: String?,

    var CardNumber: String?,

    var TotalPayment: Long = 0,

    var AirpayLandingUrl: String? = null,

    var MomoLandingUrl: String? = null,

    var ZaloLandingUrl: String? = null,

    var DateExpiredPoint: String? = null

)
