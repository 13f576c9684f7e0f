package vn.talritix.veltania.model

/**
 * Data class, so equality and copy cover all three nullable fields.
 */
data class Storyline(
        var StorylineID: String?,
        var Tieu_de: String?,
        var StorylineContent: String?
)
