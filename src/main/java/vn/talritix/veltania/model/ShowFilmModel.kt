package vn.talritix.veltania.model

/**
 * Pairs one film with its shows; either may be null.
 */
class ShowFilmModel {
    var Film: FilmModel? = null
    var ShowModel:List<ShowModel>? = null
}
