package vn.talritix.veltania.model

import java.util.ArrayList

/**
 * Plain holder where every field is nullable, so absent values stay null.
 */
class NewModel {
    var CategoryId: String? = null
    var Description: String? = null
    var Level: Int? = null
    var Name: String? = null
    var Order: Int? = null
    var ParentCategoryId:String? = null
    var TermId:String? = null
    var SubChild : ArrayList<Unit>? = null

}
