package vn.talritix.veltania.model

import com.google.gson.annotations.SerializedName

data class BannerModel(var Id: Int? = null,
                       @SerializedName("SreenCode")
                       var ScreenCode: String? = null,
                       var Name: String? = null,
                       var ImageUrl: String? = null,
                       var RefId: String? = null,
                       var RefModel: String? = null,
                       var Description: String? = null)
