/*
 * Data class pairing an avatar URL with an extension; both are nullable and neither has a default.
 */
package vn.talritix.veltania.model

data class ResultUploadAvatar(
    var avatarUrl : String?,
    var extension : String?
)
