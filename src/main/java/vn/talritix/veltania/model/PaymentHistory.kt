/*
 * Holds one mutable entry of a payment history: invoice, film, cinema, show and card details, the
 * point quantity and its expiry, the amount paid, and optional landing URLs for three payment
 * providers.
 */
package vn.talritix.veltania.model

data class PaymentHistory(

    var invoice_Id: String?,

    var filmName: String?,

    var cinemaName: String?,

    var cinemaId: String?,

    var showId: String?,

    var dateShow: String?,

    var showTime: String?,

    var DateEntered: String?,

    var quantityPoint: Int = 0,

    var accountId: String?,

    var SalesChannelId: String?,

    var SalesChannelCode: String?,

    var CardId: String?,

    var cardNumber: String?,

    var totalPayment: Long = 0,

    var airpayLandingUrl: String? = null,

    var momoLandingUrl: String? = null,

    var zaloLandingUrl: String? = null,

    var dateExpiredPoint: String? = null

)
