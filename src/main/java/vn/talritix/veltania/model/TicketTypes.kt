package vn.talritix.veltania.model

/**
 * SeatTypeId is matched against SeatTypeModel.Value. Prices default to zero, indistinguishable
 * from free.
 */
class TicketTypes {

    var ObjectId: String? = null
    var Code: String? = null
    var Name: String? = null

    var FimlFormatId: String? = null
    var TicketTypeId: String? = null
    var SeatTypeId: String? = null
    var TicketClassId: String? = null
    var PriceCardId: String? = null
    var IsPackage: Boolean = false
    var Status: Boolean = false
    var Price: Int = 0
    var PriceBeforeVat: Int = 0
    var PriceTicket: Int = 0
    var VAT: Int = 0
}
