package vn.talritix.veltania.model

/**
 * Every field is nullable and starts null, so readers must handle absence.
 */
class TopicModel {
    var Description: String? = null
    var FeedbackThreadId: String? = null
    var Title: String? = null
}
