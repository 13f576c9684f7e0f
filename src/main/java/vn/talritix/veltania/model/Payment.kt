/*
 * Holds a payment type code and name, and an integer values field starting at zero.
 */
package vn.talritix.veltania.model

class Payment{
    var paymentTypeCode: String? = null
    var PaymentTypeName: String? = null
    var values: Int = 0
}
