/*
 * Pairs one film with its list of shows, both of which may be null.
 */
package vn.talritix.veltania.model

class ShowFilmModel {
    var film: FilmModel? = null
    var showModel:List<ShowModel>? = null
}
