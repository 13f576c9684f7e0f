/*
 * Data class holding an optional title, which defaults to null when omitted.
 */
package vn.talritix.veltania.model

data class QuestionCategory(
    var title: String? = null
)
