package vn.talritix.veltania.model

/**
 * Lists seat names for one ticket type, unlike TicketTypes, which carries prices.
 */
class TicketType {
    var TicketTypeId: String? = null
    var Name: String? = null
    var ListSeatName: List<String>? = null
}
