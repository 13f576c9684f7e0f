/*
 * Describes one film for display and also acts as an expandable group of FilmBooking rows, so a
 * list can show the film as a header with its bookings beneath. Several text getters return the
 * Vietnamese value when App.shared().isLangVi() is true. Otherwise they prefer the matching _F
 * field, falling back to the Vietnamese value when that is null. The genre line, poster URL and
 * age limit are computed from raw fields on every read, so they follow the current language.
 */
package vn.talritix.veltania.model

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.toImageUrl

/**
 * Only the constructor properties take part in the generated equals, hashCode, toString and copy,
 * so the film fields declared in the body are ignored by them and are not carried over by copy.
 */
data class FilmModel(
        var cinemaId: String? = null,
        var cinemaName: String? = null,
        var cinemaName_F: String? = null,
        var latitude: String? = null,
        var longtitude: String? = null,
        var listFilm: MutableList<FilmBooking> = arrayListOf()
) : ExpandableGroup<FilmBooking>(cinemaName, listFilm) {
    val actors: String? = null
    var code: String? = null
    val description: String? = null
    var director: String? = null
    var dubbingCode: String? = null
    var DubbingName: String? = null
    var duration: Int? = null
    var filmFormat: String? = null
        get() = filmFormatName ?: field
    var filmFormatCode: String? = null
    var filmFormatName: String? = null
        get() = if (App.shared().isLangVi()) field else FilmFormatName_F ?: field
    var FilmFormatName_F: String? = null
    var filmGenreName: String? = null
        get() = if (App.shared().isLangVi()) field else FilmGenreName_F ?: field
    var FilmGenreName_F: String? = null
    var filmGroupId: String? = null
    var filmId: String? = null
    var filmRestrictAgeName: String? = null
    var gioChieu: String? = null
    var hasShow: Boolean? = null
    var hasSneakShow: Boolean? = null
    var isHot: Boolean = false
    var ListFilmGenre: ArrayList<ListFilmGenreModel>? = null
    var ListPosterUrl: ArrayList<ListPosterUrlModel>? = null
    val mainLanguage: String? = null
    var mainPosterUrl: String? = null
        get() = field?.toImageUrl()
    var name: String? = null
        get() = if (App.shared().isLangVi()) field else Name_F ?: field

    var Name_F: String? = null
    var NowShowing: Boolean? = null
    var openingDate: String? = null
    var order: String? = null
    var Rate: String? = null
    var restrictAge: String? = null
    var RestrictAgeString: String? = null
    var shortDescription: String? = null
        get() = if (App.shared().isLangVi()) field else ShortDescription_F ?: field
    var ShortDescription_F: String? = null
    var status: Boolean? = null
    var SubtitleName: String? = null
    var SubtitleName_F: String? = null
    var trailerURL: String? = null

    private var _filmGenner: String? = null
    var filmGenner: String?
        get() {
            // Joins at most the first two genre names, e.g. [Action, Drama, Comedy] gives "Action,
            // Drama". A null or empty list falls back to the localized filmGenreName.
            ListFilmGenre?.let { listGenner ->

                if (listGenner.isNotEmpty()) {
                    val first = listGenner.first()
                    val second = if (listGenner.size > 1) listGenner[1] else null

                    return "${first.name}${if (second != null) ", ${second.name}" else ""}"
                }
            }
            return filmGenreName
        }
        set(value) {
            this._filmGenner = value
        }

    private var _filmPosterUrl: String? = null
    var filmPosterUrl: String?
        get() {
            // Uses the first poster not flagged as main, falling back to the main poster
            return (ListPosterUrl?.firstOrNull { it.MainPoster == false }?.absolutePath
                    ?: mainPosterUrl)?.toImageUrl()
        }
        set(value) {
            _filmPosterUrl = value
        }

    private var _restrictAge: Int = 0
    val restrictAgeValue: Int
        get() {
            // A null age name counts as "p", and matching ignores case, so "C16" gives 16 and any
            // unlisted name gives 0.
            return when (filmRestrictAgeName?.toLowerCase() ?: "p") {
                "c13" -> 13
                "c16" -> 16
                "c18" -> 18
                else -> 0
            }
        }

    fun setRestrictAge(restrictAge: Int) {
        this._restrictAge = restrictAge
    }


    /**
     * A null name becomes an empty title because the group header needs a non-null string.
     */
    override fun getTitle(): String {
        return name ?: ""
    }

    override fun getItems(): MutableList<FilmBooking> {
        return listFilm
    }

    override fun getItemCount(): Int {
        return listFilm.size
    }
}
