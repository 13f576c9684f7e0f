package vn.talritix.veltania.model

class Payment{
    var PaymentTypeCode: String? = null
    var PaymentTypeName: String? = null
    /**
     * Non-null Int that defaults to 0 when no value is set.
     */
    var Values: Int = 0
}
