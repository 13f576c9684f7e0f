/*
 * Holds a ticket type id and name with a list of seat names.
 */
package vn.talritix.veltania.model

class TicketType {
    var ticketTypeId: String? = null
    var name: String? = null
    var listSeatName: List<String>? = null
}
