/*
 * Holds one booking's film, cinema, showtime, combo, total price, customer and chosen seats as
 * SeatData entries; every property is nullable and defaults to null, so any subset may be given.
 */
package com.elroro.flutter.petro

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
    val selectedSeats: List<SeatData>? = null,
)
