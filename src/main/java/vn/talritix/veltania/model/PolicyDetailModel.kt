package vn.talritix.veltania.model

import java.util.ArrayList
import java.util.Date
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.toDate

class PolicyDetailModel {

    //Tiêu đề chi tiết
    var tieu_de: String? = null
    //Nội dung chi tiết
    var noi_dung_chi_tiet: ArrayList<Content>? = null

    /**
     * Both dateString and date parse this with the pattern yyyy-MM-dd'T'HH:mm:ss.
     */
    var PublishOnDate: String? = null

    // Always derived from PublishOnDate; the stored value is never read back
    var dateString: String? = null
        get() = PublishOnDate?.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy")
        set(dateString) {
            field = dateString
        }

    /**
     * Recomputed from PublishOnDate on every read, so setting it has no visible effect.
     */
    var date: Date? = null
        get() = PublishOnDate?.toDate("yyyy-MM-dd'T'HH:mm:ss")
        set(date) {
            field = date
        }
}
