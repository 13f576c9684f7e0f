package vn.talritix.veltania.model

/**
 * QuantityPoint and TransactionType default to 0 when not passed; every other field may be null.
 */
data class PaymentPoint(
    var Email: String?,
    var Id: String?,
    var DateEntered: String?,
    var TransactionId: String?,
    var QuantityPoint: Int = 0,
    var AccountId: String?,
    var TransactionType: Int = 0,
    var ApplicationId: String?,
    var SalesChannelId: String?,
    var SalesChannelCode: String?,
    var CardId: String?,
    var CardNumber: String?
)
