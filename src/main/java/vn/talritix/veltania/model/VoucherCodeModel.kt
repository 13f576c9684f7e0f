/*
 * Holds a voucher code with its title and message texts; only status defaults, to 0.
 */
package vn.talritix.veltania.model

data class VoucherCodeModel(
    var status: Int = 0,
    var voucherCode: String?,
    var StorylineTitle: String?,
    var firstMessage: String?,
    var firstMessageHighLight: String?,
    var secondMessageHighLight: String?,
    var secondMessage: String?
)
