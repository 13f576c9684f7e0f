/*
 * Holds a news item and derives display values from its raw fields through custom getters.
 * fullContent joins the paragraph text of each noi_dung_chi_tiet entry and caches the result, date
 * and dateString reparse PublishOnDate on every read, and duong_dan_anh_dai_dien passes its stored
 * value through toImageUrl.
 */
package vn.talritix.veltania.model

import com.google.gson.annotations.Expose
import java.util.Date
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.toDate
import vn.talritix.veltania.helper.extension.toImageUrl

class NewsModel {
    var Breadcrumbs: String? = null
    var duong_dan_anh_dai_dien: String? = null
        get() = field?.toImageUrl()
    var Duong_dan_video_dai_dien: String? = null
    var isExistVoucherCode: Boolean? = null
    var KeyWords: String? = null
    var ListMetadata: List<VoucherMetadata>? = null
    var newsURI: String? = null
    var noi_dung_chi_tiet: List<NewsContentDetail>? = null
    var PublishOnDate: String? = null
    var storylineID: String? = null
    var StorylineType: Int? = null
    var tieu_de: String? = null
    var Tieu_de_anh: String? = null
    var Tieu_de_anh_ko_dau: String? = null
    var Tieu_de_ko_dau: String? = null
    var Tieu_de_limit: String? = null
    var Tieu_de_phu: String? = null
    var Tieu_de_phu_copy: String? = null
    var Tom_tat_anh_dai_dien: String? = null
    var tom_tat_noi_dung: String? = null
    var Tom_tat_noi_dung_limit: String? = null
    var Tom_tat_noi_dung_phu: String? = null
    var Truc_tiep: Int? = null

    @Expose
    @Transient
    private var _content: String? = null

    val fullContent: String?
        get() {
            // Once built, the cached join is returned as is, so later edits to noi_dung_chi_tiet
            // are not seen.
            _content?.let { return _content }
            if (noi_dung_chi_tiet == null) return null
            if (noi_dung_chi_tiet!!.size <= 0) return null
            // Starting from an empty string keeps += from prepending "null"; if no entry has
            // content, the result is empty rather than null.
            _content = ""
            noi_dung_chi_tiet!!.forEach {
                if (it.paragraphData?.paragraphContent != null ){
                    _content += it.paragraphData?.paragraphContent
                }
            }
            return _content
        }

    /**
     * The backing field is unused; each read parses PublishOnDate, or gives null when it is null.
     */
    var date: Date? = null
        get() = PublishOnDate?.toDate("yyyy-MM-dd'T'HH:mm:ss")


    var dateString: String? = null
        get() = PublishOnDate?.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy")
}
