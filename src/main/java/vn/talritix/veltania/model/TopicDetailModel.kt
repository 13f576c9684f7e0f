/*
 * Makes a topic an expandable group whose only child is one new NotificationContent, and also
 * holds id, ChuDe, content and answerContent.
 */
package vn.talritix.veltania.model

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class TopicDetailModel : ExpandableGroup<NotificationContent> {
    constructor(title: String? = null) : super(title, listOf(NotificationContent()))

    var id: String? = null
    var ChuDe: String? = null
    var content: String? = null
    var answerContent: String? = null
}
