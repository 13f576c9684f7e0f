/*
 * Loads cities, loads the districts of a chosen city and submits a registration, passing every
 * result to a view that is held only weakly. After the first successful fetch, cities and each
 * city's districts are kept in memory, so later calls answer from that cache with no loading
 * indicator. Each request overwrites the single disposable, so detachView disposes only the latest
 * subscription. attachView must be called first, or every callback finds a null view and does
 * nothing.
 */
package vn.talritix.veltania.view.auth

import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.R
import vn.talritix.veltania.global.Tracking
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.model.CityModel
import vn.talritix.veltania.model.RequestModel.RegisterModel

class RegisterPresenter : RegisterContractor.Presenter {
    private var view: WeakReference<RegisterContractor.View>? = null
    private var disposable: Disposable? = null

    /**
     * Stays null until a successful response carries data, so a failed call or null data means the
     * next call fetches again.
     */
    private var citis: ArrayList<CityModel>? = null
    /**
     * Keyed by city id; a city's districts are fetched at most once per presenter once a fetch
     * succeeds with data.
     */
    private val mapDistrict: HashMap<String, ArrayList<CityModel>> = HashMap()

    override fun getCity() {

        // A cache hit returns before showLoading, so no hideLoading is needed.
        citis?.let {
            view?.get()?.showListCity(it)
            return
        }

        view?.get()?.showLoading()
        disposable = APIClient.shared.cityAPI.getListCity()
                .applyOn()
                .subscribe({ reponse ->
                    if(reponse.isSuccess){
                        reponse.data?.let {data ->
                            citis = data
                            view?.get()?.showListCity(data)
                        }
                    }
                    // Runs on both outcomes; an unsuccessful response hides loading but shows no
                    // error.
                    view?.get()?.hideLoading()
                }, { err ->
                    view?.get()?.hideLoading()
                })
    }

    override fun getDistrict(cityId: String) {

        mapDistrict[cityId]?.let {
            view?.get()?.showDistrict(cityId, it)
            return
        }

        view?.get()?.showLoading()

        disposable = APIClient.shared.cityAPI.getDistrictOfCity(cityId)
                .applyOn()
                .subscribe({ reponse ->
                    if(reponse.isSuccess){
                        reponse.data?.let {data ->
                            mapDistrict[cityId] = data
                            view?.get()?.showDistrict(cityId, data)
                        }
                    }
                    view?.get()?.hideLoading()
                }, { err ->
                    view?.get()?.hideLoading()
                })



    }



    override fun register(registerModel: RegisterModel) {

        view?.get()?.showLoading()

        // authBegin is logged before the request, and authComplete only on a successful response.
        Tracking.share().authBegin(view?.get()?.viewContext, "email")

        disposable = APIClient.shared.accountAPI.register(registerModel)
            .applyOn()
            .subscribe({ reponse ->
                if (reponse.isSuccess) {
                    Tracking.share().authComplete(view?.get()?.viewContext,"email")

                    // A missing card number reaches the view as an empty string.
                    view?.get()?.let {view ->
                        view.showRegisterSuccess(getString(R.string.register_success), reponse.data?.cardNumber
                            ?: "")
                    }

                } else {
                    // The server's message is preferred, and register_error is used when it is
                    // null or empty.
                    if (!reponse.message.isNullOrEmpty()) {
                        view?.get()?.showError(reponse.message!!, false)
                    } else {
                        view?.get()?.showError(getString(R.string.register_error), false)
                    }
                }

                view?.get()?.hideLoading()
            }, { err ->
                view?.get()?.hideLoading()
                // A stream error always shows the generic register_error text.
                view?.get()?.showError(getString(R.string.register_error), false)

            })
    }

    override fun attachView(view: RegisterContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        // Earlier subscriptions are not disposed; their callbacks still run but find no view.
        disposable?.dispose()
        view?.clear()
        view = null
    }
}
