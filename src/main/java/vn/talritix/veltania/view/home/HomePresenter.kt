/*
 * Presents the home screen's film lists, event news, banners and app parameters by running network
 * requests and passing results to a weakly held view. Film tabs are keyed by an integer type: 1
 * and 2 both come from the now-showing request, with 2 keeping only films whose hasSneakShow is
 * true, and 0 comes from a separate coming request. Fetched lists are cached in fields so later
 * tab switches need no request. typeRequesting records which tab is waiting, so a response only
 * touches loading state and content for that tab. attachView must come first, and detachView
 * cancels every stored subscription and drops the view.
 */
package vn.talritix.veltania.view.home

import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.logD
import vn.talritix.veltania.model.BannerModel
import vn.talritix.veltania.model.FilmModel
import vn.talritix.veltania.model.NewModel

class HomePresenter : HomeContractor.Presenter {

    /**
     * Held weakly and always read through get(), so once the view is collected or detached, every
     * result and loading call becomes a no-op.
     */
    private var view: WeakReference<HomeContractor.View>? = null
    private var disposable: Disposable? = null
    private var disposableSneak: Disposable? = null
    private var disposableComming: Disposable? = null
    private var disposableEvent: Disposable? = null
    private var disposableBanner: Disposable? = null
    private var disposableParams: Disposable? = null
    /**
     * Caches stay null until a response carries data and are never cleared, so they outlive detach
     * and reattach.
     */
    private var listNowShowing: List<FilmModel>? = null
    private var listComming: List<FilmModel>? = null
    private var listSneakShow: List<FilmModel>? = null
    /**
     * Tab type currently waiting for a response, or -1 when none is waiting.
     */
    private var typeRequesting : Int = -1

    /**
     * Serves a tab from cache when possible; with isReselect true a cached tab is not shown again
     * and the wait flag is just reset.
     */
    override fun fetchListMovie(type: Int, isReselect: Boolean) {
        typeRequesting = type
        if (type == 1 && listNowShowing != null) {
            if (!isReselect) view?.get()?.showListFilm(listNowShowing!!)
            typeRequesting = -1
            return
        } else if (type == 0 && listComming != null) {
            if (!isReselect) view?.get()?.showListFilm(listComming!!)
            typeRequesting = -1
            return
        } else if (type == 2 && listNowShowing != null) {
            if (!isReselect) {
                listSneakShow = listNowShowing?.filter {
                    it.hasSneakShow == true
                }
                view?.get()?.showListFilm(listSneakShow!!)
            }
            typeRequesting = -1
            return
        }

        // Starts a request only when there is no cache and no live subscription. A repeat call
        // while one is in flight only updates typeRequesting, so the result goes to the latest
        // tab. Example: fetchListMovie(2, false) on first load clears the list, shows loading, and
        // on success shows the filtered sneak films.
        if (listNowShowing == null && (disposable == null || disposable?.isDisposed == true)) {
            if(typeRequesting != 0)
            {
                view?.get()?.showListFilm(emptyList())
                view?.get()?.showLoading()
            }
            disposable = APIClient.shared.filmAPI
                    .getListFilm(true)
                    .applyOn()
                    .subscribe({
                        it.data?.let {
                            listNowShowing = it
                            if(typeRequesting == 1)
                            {
                                view?.get()?.showListFilm(listNowShowing!!)
                            }
                            if(typeRequesting == 2)
                            {

                                listSneakShow = listNowShowing?.filter {
                                    it.hasSneakShow == true
                                }
                                view?.get()?.showListFilm(listSneakShow!!)
                            }
                        }
                        // Loading is hidden even when the response had no data, so the spinner
                        // never stays up after a reply.
                        if(typeRequesting != 0)
                        {
                            view?.get()?.hideLoading()
                            typeRequesting = -1
                        }

                    }, {
                        // If the user switched to tab 0 while this request ran, its error is left
                        // silent and tab 0's own request handles loading.
                        if(typeRequesting != 0)
                        {
                            it.message?.let {
                                view?.get()?.showError(it)
                            }

                            view?.get()?.hideLoading()
                            typeRequesting = -1
                        }

                    })

        }
        // Runs in the same call as the block above, so the first load of any tab also prefetches
        // the coming list; loading is shown only if tab 0 is the one waiting.
        if (listComming == null && (disposableComming == null || disposableComming?.isDisposed == true)) {
            if(typeRequesting == 0)
            {
                view?.get()?.showListFilm(emptyList())
                view?.get()?.showLoading()
            }
            disposableComming = APIClient.shared.filmAPI
                    .getListFilm(false)
                    .applyOn()
                    .subscribe({
                        // If the coming tab was left before this reply, typeRequesting no longer
                        // matches and the list is only cached.
                        it.data?.let {
                            listComming = it
                            if(typeRequesting == 0)
                            {
                                view?.get()?.showListFilm(listComming!!)
                            }
                        }
                        if(typeRequesting == 0)
                        {
                            view?.get()?.hideLoading()
                            typeRequesting = -1
                        }

                    }, {
                        if(typeRequesting == 0)
                        {
                            it.message?.let {
                                view?.get()?.showError(it)
                            }
                            view?.get()?.hideLoading()
                            typeRequesting = -1
                        }
                    })
        }

    }

    /**
     * Two chained requests: the event list gives the first item's categoryId, which then fetches
     * the news shown as events.
     */
    override fun fetchListEvent() {
        disposableEvent?.dispose()
        val lang = App.shared().currentLang
        // The language is sent only when it equals "en".
        disposableEvent = APIClient.shared.ecmAPI.getNewEvent(if (lang != "en") "" else lang).applyOn()
                .subscribe({
                    val list: List<NewModel>? = it?.data?.mapNotNull { it }
                    if (list is ArrayList<NewModel> && (list?.size ?: 0) > 0) {
                        val event = list?.get(0)
                        event?.categoryId?.let {
                            APIClient.shared.ecmAPI.getNewForCategory(it, 3, 0)
                                    .applyOn()
                                    .subscribe({ response ->
                                        view?.get()?.let {
                                            // With no data the lambda returns early and the view
                                            // is not called.
                                            it.showListEvent(response.data ?: return@subscribe)
                                        }
                                    }, {
                                        // Failures of the category request are only logged.
                                        logD(it.message ?: "")
                                    })
                        }
                    }
                }, {
                })
    }

    override fun getNearCinema() {
        disposableEvent?.dispose()
        App.shared().currentLang
        // Shares disposableEvent with fetchListEvent, so calling either one cancels the other's
        // pending outer request.
        disposableEvent = APIClient.shared.accountAPI.getBanner().applyOn()
                .subscribe({
                    val list: List<BannerModel>? = it?.data?.mapNotNull { it }
                    if (list is ArrayList<BannerModel> && (list?.size ?: 0) > 0) {
                        // The first banner is read as an event model to get its category; a banner
                        // is no event model, so it gives none.
                        val event = list?.get(0) as? NewModel
                        event?.categoryId?.let {
                            APIClient.shared.ecmAPI.getNewForCategory(it, 3, 0)
                                    .applyOn()
                                    .subscribe({ response ->
                                        view?.get()?.let {
                                            it.showListEvent(response.data ?: return@subscribe)
                                        }
                                    }, {
                                        logD(it.message ?: "")
                                    })
                        }
                    }
                }, {
                })

    }

    override fun getBanner() {
        // Cancelling the previous request means only the latest banner reply reaches the view.
        disposableBanner?.dispose()
        disposableBanner = APIClient.shared.accountAPI.getBanner().applyOn()
                .subscribe({
                    view?.get()?.showBanner(it?.data ?: listOf())
                }, {
                    // A failure shows an empty banner list, so the view gets a reply in both
                    // cases.
                    view?.get()?.showBanner(listOf())
                })
    }

    override fun getAppParams() {
        disposableParams = APIClient.shared.accountAPI.getAppParams().applyOn()
                .subscribe({
                    view?.get()?.showAppParams(it?.data ?: listOf())
                }, {
                    // As with banners, an error is shown as an empty parameter list.
                    view?.get()?.showAppParams(listOf())
                })
    }

    /**
     * Calls made before this still run and fill caches, but their results are dropped.
     */
    override fun attachView(view: HomeContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        // Cached lists are kept, so after reattaching, tabs that were already fetched show without
        // a request.
        disposable?.dispose()
        disposableSneak?.dispose()
        disposableComming?.dispose()
        disposableEvent?.dispose()
        disposableBanner?.dispose()
        disposableParams?.dispose()

        view?.clear()
        view = null
    }
}
