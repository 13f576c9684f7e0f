/*
 * Holds one paragraph record whose fields are all nullable strings; NewsModel.fullContent reads
 * only paragraphContent from it.
 */
package vn.talritix.veltania.model

class NewsParagraphData{
    var ApplicationId: String? = null
    var CreatedByUserID: String? = null
    var createdOnDate: String? = null
    var DeleteSuccess: String? = null
    var endDate: String? = null
    var HasAlarm: String? = null
    var LastModifiedByUserID: String? = null
    var LastModifiedOnDate: String? = null
    /**
     * When this is null, the owning entry contributes nothing to the joined news text.
     */
    var paragraphContent: String? = null
    var ParagraphDraftContent: String? = null
    var ParagraphID: String? = null
    var startDate: String? = null
    var URI: String? = null
}
