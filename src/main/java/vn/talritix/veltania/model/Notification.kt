/*
 * Wraps a notification as an expandable list group that starts with no children, carrying its
 * text, read state and an optional linked news item or record.
 */
package vn.talritix.veltania.model

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class Notification(title: String, var content : String, var date: String? = null, var isRead : Boolean = true, var newsModel: NewsModel? = null, var newNotification: NewNotification? = null, var refId : String? = null, var id : Int = 0, var screenCode : Int = 0) : ExpandableGroup<NotificationContent>(title, emptyList())
{
    var readStatus : Boolean = false
}
