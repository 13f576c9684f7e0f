/*
 * Builds the cinema list screen from two sequential requests. The first fetches all cinemas, sorts
 * them by distance from the given location and keeps the near ones. Only after that succeeds does
 * it fetch cinemas by province and pass both lists to the weakly held view. Loading is hidden on
 * every exit path.
 */
package vn.talritix.veltania.view.cenima

import android.location.Location
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.model.CinemaModel

class CenimaPresenter : CenimaContractor.Presenter {

    private var view: WeakReference<CenimaContractor.View>? = null

    private var disposable: Disposable? = null

    override fun getCinema(currentLocation: Location?) {
        view?.get()?.showLoading()
        // Captured by the province callback, so it stays empty when the first response carries no
        // data.
        var listNearMe = listOf<CinemaModel>()
        disposable = APIClient.shared.cinemaAPI.listCinema().applyOn().subscribe({ response ->
            if (response.isSuccess) {
                response.data?.also { cinemas ->
                    if (cinemas.size > 1) {
                        // Sorts the response list in place, so the near list below comes out
                        // nearest first.
                        cinemas.sortBy { it.getDistanceToCurrentLocation(currentLocation) }
                    }
                    // Cinemas closer than 100 count as near
                    listNearMe = cinemas.filter {
                        val distanceTo = it.getDistanceToCurrentLocation(currentLocation)
                        distanceTo < 100
                    }
                }
                // Reassigned to the province request, so detachView disposes only the most recent
                // stage.
                disposable =
                    APIClient.shared.cinemaAPI.listCinemaByProvince().applyOn()
                        .subscribe({ provinceResponse ->
                            view?.get()
                                ?.showListCinema(listNearMe, provinceResponse.data ?: emptyList())
                            view?.get()?.hideLoading()
                        }, {
                            view?.get()?.hideLoading()
                        })
            } else {
                // An unsuccessful first response skips the province call and shows nothing.
                view?.get()?.hideLoading()
            }
        }, {
            view?.get()?.hideLoading()
        })
    }

    override fun attachView(view: CenimaContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        view?.clear()
        view = null
    }
}
