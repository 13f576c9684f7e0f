package vn.talritix.veltania.model

import vn.talritix.veltania.app.App

class ListFilmGenreModel {
    var Code: String? = null
    var GenreId: String? = null
    /**
     * Outside Vietnamese, Name_F is read, falling back to Name when Name_F is null.
     */
    var Name: String? = null
        get() = if (App.shared().isLangVi()) field else Name_F ?: field

    var Name_F: String? = null
    var Order: Int? = null
}
