/*
 * Describes one chosen seat's index, number, kind flags, ticket type and price; every property is
 * nullable and defaults to null.
 */
package com.elroro.flutter.petro

data class SeatData(
    val seatIndex: Int? = null,
    val seatNumber: String? = null,
    val isVip: Boolean? = null,
    val isCouple: Boolean? = null,
    val isNormal: Boolean? = null,
    val ticketTypeId: String? = null,
    val price: Int? = null
)
