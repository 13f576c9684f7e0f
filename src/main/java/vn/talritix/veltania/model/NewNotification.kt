package vn.talritix.veltania.model

class NewNotification{
    var AccountId: String? = null
    var CreatedOnDate: String? = null
    var Id: Int? = null
    var LastModifiedOnDate: String? = null
    var NotificationCampaignId: Int? = null
    var ReadStatus: Boolean? = null
    var RefId: String? = null
    /**
     * Non-null, unlike the other fields; starts at ScreenCode.NONE.value instead of null.
     */
    var ScreenCode : Int = ScreenCode.NONE.value
    var Title : String? = null

}
