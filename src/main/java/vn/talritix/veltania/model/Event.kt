/*
 * A data class for an event. title and imageUrl have non-empty defaults, and content defaults to
 * an empty string.
 */
package vn.talritix.veltania.model

data class Event(
    var title: String = "Thứ 5 thỏa sức \"Măm Măm\"",
    var content: String = "",
    var imageUrl: String = "https://www.cinema.example/uploader/images/479f6622-4443-4a47-bef7-c8d248cdc663.jpg"
)
