/*
 * Holds a combo's id, name and quantity, each possibly null.
 */
package vn.talritix.veltania.model

class Combo {
    var ComboId: String? = null

    var name: String? = null
    var quantity: Int? = null
}
