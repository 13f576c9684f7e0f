/*
 * Describes one chosen seat by its number, kind flags, ticket type and price.
 */
package com.solrelix.veltania

data class SeatData(
    val seatIndex: Int? = null,
    val seatNumber: String? = null,
    val isVip: Boolean? = null,
    val isCouple: Boolean? = null,
    val isNormal: Boolean? = null,
    val ticketTypeId: String? = null,
    val price: Int? = null
)
