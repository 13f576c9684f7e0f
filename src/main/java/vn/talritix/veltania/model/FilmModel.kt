package vn.talritix.veltania.model

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.toImageUrl

/**
 * The group title comes from getTitle, which returns the localized film Name (empty when null),
 * not the CinemaName given to the superclass.
 */
data class FilmModel(
        var CinemaId: String? = null,
        var CinemaName: String? = null,
        var CinemaName_F: String? = null,
        var Latitude: String? = null,
        var Longtitude: String? = null,
        var ListFilm: MutableList<FilmBooking> = arrayListOf()
) : ExpandableGroup<FilmBooking>(CinemaName, ListFilm) {
    val Actors: String? = null
    var Code: String? = null
    val Description: String? = null
    var Director: String? = null
    var DubbingCode: String? = null
    var DubbingName: String? = null
    var Duration: Int? = null
    var FilmFormat: String? = null
        get() = FilmFormatName ?: field
    var FilmFormatCode: String? = null
    var FilmFormatName: String? = null
        get() = if (App.shared().isLangVi()) field else FilmFormatName_F ?: field
    var FilmFormatName_F: String? = null
    var FilmGenreName: String? = null
        get() = if (App.shared().isLangVi()) field else FilmGenreName_F ?: field
    var FilmGenreName_F: String? = null
    var FilmGroupId: String? = null
    var FilmId: String? = null
    var FilmRestrictAgeName: String? = null
    var GioChieu: String? = null
    var HasShow: Boolean? = null
    var HasSneakShow: Boolean? = null
    var IsHot: Boolean = false
    var ListFilmGenre: ArrayList<ListFilmGenreModel>? = null
    var ListPosterUrl: ArrayList<ListPosterUrlModel>? = null
    val MainLanguage: String? = null
    var MainPosterUrl: String? = null
        get() = field?.toImageUrl()
    var Name: String? = null
        get() = if (App.shared().isLangVi()) field else Name_F ?: field

    var Name_F: String? = null
    var NowShowing: Boolean? = null
    var OpeningDate: String? = null
    var Order: String? = null
    var Rate: String? = null
    var RestrictAge: String? = null
    var RestrictAgeString: String? = null
    var ShortDescription: String? = null
        get() = if (App.shared().isLangVi()) field else ShortDescription_F ?: field
    var ShortDescription_F: String? = null
    var Status: Boolean? = null
    var SubtitleName: String? = null
    var SubtitleName_F: String? = null
    var TrailerURL: String? = null

    private var filmGenner: String? = null
    /**
     * Joins at most the first two genre names, e.g. "Action, Drama". An empty or null
     * ListFilmGenre falls back to FilmGenreName.
     */
    var FilmGenner: String?
        get() {
            ListFilmGenre?.let { listGenner ->

                if (listGenner.isNotEmpty()) {
                    val first = listGenner.first()
                    val second = if (listGenner.size > 1) listGenner[1] else null

                    return "${first.Name}${if (second != null) ", ${second.Name}" else ""}"
                }
            }
            return FilmGenreName
        }
        set(value) {
            this.filmGenner = value
        }

    private var filmPosterUrl: String? = null
    var FilmPosterUrl: String?
        get() {
            // Uses the first poster not flagged as main, falling back to the main poster
            return (ListPosterUrl?.firstOrNull { it.MainPoster == false }?.AbsolutePath
                    ?: MainPosterUrl)?.toImageUrl()
        }
        set(value) {
            filmPosterUrl = value
        }

    private var restrictAge: Int = 0
    @get:JvmName("getRestrictAge_2")
    val restrictAgeValue: Int
        get() {
            // Matching ignores case, so "C16" gives 16. Null, "p" and any unknown rating give 0.
            return when (FilmRestrictAgeName?.toLowerCase() ?: "p") {
                "c13" -> 13
                "c16" -> 16
                "c18" -> 18
                else -> 0
            }
        }

    fun setRestrictAge(restrictAge: Int) {
        this.restrictAge = restrictAge
    }


    override fun getTitle(): String {
        return Name ?: ""
    }

    /**
     * The expandable children are ListFilm, so the item count tracks its size.
     */
    override fun getItems(): MutableList<FilmBooking> {
        return ListFilm
    }

    override fun getItemCount(): Int {
        return ListFilm.size
    }
}
