/*
 * Holds a feedback thread's id together with its title and description.
 */
package vn.talritix.veltania.model

class TopicModel {
    var description: String? = null
    var feedbackThreadId: String? = null
    var title: String? = null
}
