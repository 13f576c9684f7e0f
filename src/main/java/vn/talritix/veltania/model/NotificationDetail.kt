/*
 * Holds a notification's title, content and image thumbnail, all nullable.
 */
package vn.talritix.veltania.model

class NotificationDetail{
    var content: String? = null
    var imageThumb: String? = null
    var title : String? = null
}
