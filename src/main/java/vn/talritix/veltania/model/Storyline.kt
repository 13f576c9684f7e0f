/*
 * A data class holding storylineID, tieu_de and StorylineContent, all nullable and mutable.
 */
package vn.talritix.veltania.model

data class Storyline(
        var storylineID: String?,
        var tieu_de: String?,
        var StorylineContent: String?
)
