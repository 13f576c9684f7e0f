/*
 * Holds one booking as a value: film, show, price, customer and the seats chosen.
 */
package com.solrelix.veltania

/**
 * Every field defaults to null, so a partial booking can be built from named arguments and filled
 * in later via copy().
 */
data class BookingData(
    val filmName: String? = null,
    val filmInfo: String? = null,
    val cinemaName: String? = null,
    val dateShow: String? = null,
    val showTime: String? = null,
    val combo: String? = null,
    val totalPrice: Int? = null,
    val screen: String? = null,
    val filmPoster: String? = null,
    val filmFormatCode: String? = null,
    val showId: String? = null,
    val customerId: String? = null,
    val customerCard: String? = null,
    val selectedSeats: List<SeatData>? = null
)
