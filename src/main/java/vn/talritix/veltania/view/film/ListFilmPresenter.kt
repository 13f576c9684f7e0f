/*
 * Fetches a film list and hands it to a view held weakly. attachView must come first, or the
 * request still runs but every view call is skipped. Both request paths show loading, then a list
 * or an error, and hide loading either way.
 */
package vn.talritix.veltania.view.film

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.getString

class ListFilmPresenter: ListFilmContractor.Presenter {


    /**
     * Weak so that a pending request does not keep the view alive.
     */
    private var view: WeakReference<ListFilmContractor.View>? = null

    override fun getListFilm(type: Int) {
        view?.get()?.showLoading()
        when(type){
            // Type 3 uses showFilm and unwraps each item's film.
            3-> {
                APIClient.shared.filmAPI.showFilm(true)
                        .applyOn()
                        .subscribe(
                                { reponse ->
                                    reponse.data?.let { data ->
                                        val list = data.map { it.film!! }
                                        view?.get()?.showListFilm(list)
                                    }
                                    // Also runs when data is null, so loading ends with no list
                                    // shown.
                                    view?.get()?.hideLoading()
                                },
                                { e ->
                                    view?.get()?.showError(e.message ?: R.string.error_server.getString())
                                    view?.get()?.hideLoading()
                                })

            }else->{
            // Type 1 passes true; any other type except 3 passes false.
            APIClient.shared.filmAPI.getListFilm((type == 1))
                    .applyOn()
                    .subscribe(
                            { reponse ->
                                reponse.data?.let { data ->
                                    view?.get()?.showListFilm(data)
                                }
                                view?.get()?.hideLoading()
                            },
                            { e ->
                                view?.get()?.showError(e.message ?: R.string.error_server.getString())
                                view?.get()?.hideLoading()
                            })
            }
        }

    }

    override fun attachView(view: ListFilmContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        // Responses arriving afterwards find no view and are dropped.
        this.view?.clear()
        this.view = null
    }

}
