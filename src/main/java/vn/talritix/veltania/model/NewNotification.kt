/*
 * Holds one notification record; each field starts null except screenCode, which defaults to the
 * ScreenCode.NONE value.
 */
package vn.talritix.veltania.model

class NewNotification{
    var accountId: String? = null
    var createdOnDate: String? = null
    var id: Int? = null
    var LastModifiedOnDate: String? = null
    var notificationCampaignId: Int? = null
    var readStatus: Boolean? = null
    var refId: String? = null
    var screenCode : Int = ScreenCode.NONE.value
    var title : String? = null

}
