package vn.talritix.veltania.model

/**
 * Only Status has a default; the six text fields must be passed, null allowed.
 */
data class VoucherCodeModel(
    var Status: Int = 0,
    var VoucherCode: String?,
    var StorylineTitle: String?,
    var FirstMessage: String?,
    var FirstMessageHighLight: String?,
    var SecondMessageHighLight: String?,
    var SecondMessage: String?
)
