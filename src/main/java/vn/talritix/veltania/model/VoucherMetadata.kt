/*
 * Holds a named string value plus a Boolean flag in a mutable data class.
 */
package vn.talritix.veltania.model

data class VoucherMetadata (
        var name: String,
        var value: String,
        var IsShowOut: Boolean
)
