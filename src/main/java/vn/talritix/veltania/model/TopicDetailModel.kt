package vn.talritix.veltania.model

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class TopicDetailModel : ExpandableGroup<NotificationContent> {
    /**
     * Every group is built with exactly one default NotificationContent child.
     */
    constructor(title: String? = null) : super(title, listOf(NotificationContent()))

    var Id: String? = null
    var ChuDe: String? = null
    var Content: String? = null
    var AnswerContent: String? = null
}
