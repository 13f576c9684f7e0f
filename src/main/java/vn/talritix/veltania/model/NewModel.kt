/*
 * Holds a category record whose fields are all nullable and stay null until a caller or
 * deserializer sets them.
 */
package vn.talritix.veltania.model

import java.util.ArrayList

class NewModel {
    var categoryId: String? = null
    var description: String? = null
    var level: Int? = null
    var name: String? = null
    var order: Int? = null
    var ParentCategoryId:String? = null
    var TermId:String? = null
    var SubChild : ArrayList<Unit>? = null

}
