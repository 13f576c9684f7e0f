/*
 * Lists the payment methods, and each one carries a string value equal to its constant name.
 */
package vn.talritix.veltania.model

enum class PaymentType(val value : String) {
    CASH("CASH"),
    CARD("CARD"),
    VOUCHER("VOUCHER"),
    BETAID("BETAID"),
    ONEPAY("ONEPAY"),
    SHOPEEPAY_ONLINE("SHOPEEPAY_ONLINE"),
    MOMO("MOMO"),
    ZALOPAY("ZALOPAY")
}
