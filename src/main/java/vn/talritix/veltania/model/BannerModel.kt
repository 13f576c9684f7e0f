/*
 * Holds one banner's fields, all nullable and null by default, so a banner can be built with no
 * arguments.
 */
package vn.talritix.veltania.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills screenCode from the JSON key spelled exactly as in the annotation.
 */
data class BannerModel(var id: Int? = null,
                       @SerializedName("SreenCode")
                       var screenCode: String? = null,
                       var name: String? = null,
                       var imageUrl: String? = null,
                       var refId: String? = null,
                       var RefModel: String? = null,
                       var description: String? = null)
