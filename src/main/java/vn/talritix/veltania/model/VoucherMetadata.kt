package vn.talritix.veltania.model

/**
 * All three properties are non-null with no defaults, so each must be supplied.
 */
data class VoucherMetadata (
        var Name: String,
        var Value: String,
        var IsShowOut: Boolean
)
