package vn.talritix.veltania.model

/**
 * Plain holder where each field stays null when absent.
 */
class NotificationDetail{
    var Content: String? = null
    var ImageThumb: String? = null
    var Title : String? = null
}
