/*
 * Holds one content entry of a news item: nullable metadata strings plus an optional paragraphData
 * object that carries the text.
 */
package vn.talritix.veltania.model

class NewsContentDetail{
    var CreatedByUserID: String? = null
    var createdOnDate: String? = null
    var endDate: String? = null
    var ID: String? = null
    var LastModifiedByUserID: String? = null
    var LastModifiedOnDate: String? = null
    var ObjectID: String? = null
    var startDate: String? = null
    var storylineID: String? = null
    var TableName: String? = null
    var Thu_tu_hien_thi: String? = null
    var tieu_de: String? = null
    /**
     * NewsModel.fullContent reads paragraphContent from here, so an entry with null paragraphData
     * adds nothing to the joined text.
     */
    var paragraphData : NewsParagraphData? = null
}
