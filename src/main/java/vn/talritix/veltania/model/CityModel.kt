package vn.talritix.veltania.model

class CityModel {
    var Id: String? = null
    var Name: String? = null
    var Code: String? = null
    /**
     * Returns the name for display, or an empty string when Name is null.
     */
    override fun toString(): String {
        return Name?: ""
    }
}
