/*
 * Holds one poster path. FilmModel only picks posters whose MainPoster is exactly false, so null
 * flags are skipped.
 */
package vn.talritix.veltania.model

class ListPosterUrlModel {
    var absolutePath: String? = null
    var MainPoster: Boolean? = null
}
