/*
 * toString returns name, or an empty string when name is null.
 */
package vn.talritix.veltania.model

class CityModel {
    var id: String? = null
    var name: String? = null
    var code: String? = null
    override fun toString(): String {
        return name?: ""
    }
}
