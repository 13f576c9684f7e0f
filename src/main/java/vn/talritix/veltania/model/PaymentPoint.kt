/*
 * Data holder for one points transaction; only quantityPoint and TransactionType have defaults
 * (zero), so every other field must be passed explicitly, even as null.
 */
package vn.talritix.veltania.model

data class PaymentPoint(
    var email: String?,
    var id: String?,
    var DateEntered: String?,
    var transactionId: String?,
    var quantityPoint: Int = 0,
    var accountId: String?,
    var TransactionType: Int = 0,
    var ApplicationId: String?,
    var SalesChannelId: String?,
    var SalesChannelCode: String?,
    var CardId: String?,
    var cardNumber: String?
)
