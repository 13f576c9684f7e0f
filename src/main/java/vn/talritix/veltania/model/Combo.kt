package vn.talritix.veltania.model

class Combo {
    var ComboId: String? = null

    var Name: String? = null
    /**
     * Quantity is nullable, so callers must handle a missing count.
     */
    var Quantity: Int? = null
}
