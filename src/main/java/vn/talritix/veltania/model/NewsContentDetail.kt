package vn.talritix.veltania.model

class NewsContentDetail{
    var CreatedByUserID: String? = null
    var CreatedOnDate: String? = null
    var EndDate: String? = null
    var ID: String? = null
    var LastModifiedByUserID: String? = null
    var LastModifiedOnDate: String? = null
    var ObjectID: String? = null
    var StartDate: String? = null
    var StorylineID: String? = null
    var TableName: String? = null
    var Thu_tu_hien_thi: String? = null
    var Tieu_de: String? = null
    /**
     * NewsModel.fullContent reads only ParagraphData.ParagraphContent from each entry, in list
     * order.
     */
    var ParagraphData : NewsParagraphData? = null
}
