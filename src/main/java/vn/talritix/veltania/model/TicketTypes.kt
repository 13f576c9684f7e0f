/*
 * Holds one ticket price entry, linking the film format, seat type, ticket class and price card
 * ids to its price and VAT amounts.
 */
package vn.talritix.veltania.model

class TicketTypes {

    var ObjectId: String? = null
    var code: String? = null
    var name: String? = null

    var FimlFormatId: String? = null
    var ticketTypeId: String? = null
    /**
     * SeatScreenModel.setTicketTypes compares this with SeatTypeModel.value to pick a seat's
     * ticket type.
     */
    var seatTypeId: String? = null
    var TicketClassId: String? = null
    var PriceCardId: String? = null
    var IsPackage: Boolean = false
    var status: Boolean = false
    var price: Int = 0
    var PriceBeforeVat: Int = 0
    var priceTicket: Int = 0
    var VAT: Int = 0
}
