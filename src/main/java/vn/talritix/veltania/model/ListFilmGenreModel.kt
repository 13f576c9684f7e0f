/*
 * Holds one genre entry. Outside Vietnamese mode its name returns Name_F, falling back to name
 * when Name_F is null.
 */
package vn.talritix.veltania.model

import vn.talritix.veltania.app.App

class ListFilmGenreModel {
    var code: String? = null
    var GenreId: String? = null
    var name: String? = null
        get() = if (App.shared().isLangVi()) field else Name_F ?: field

    var Name_F: String? = null
    var order: Int? = null
}
