/*
 * Loads cities, the districts of a city and profile updates through APIClient, and hands each
 * result to a weakly held view. City and district results are cached in memory, so a repeat
 * request answers without a network call or loading indicator. Each network request shows loading
 * first and hides it in both callbacks; attachView must come first for results to reach a view.
 */
package vn.talritix.veltania.view.user

import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.mapCode
import vn.talritix.veltania.model.CityModel
import vn.talritix.veltania.model.RequestModel.RegisterModel

class AccountInformationPresenter : AccountInformationContractor.Presenter {

    /**
     * Weak, so the presenter does not keep the view alive; callbacks go through view?.get() and do
     * nothing once it is cleared or collected.
     */
    private var view: WeakReference<AccountInformationContractor.View>? = null
    private var disposable: Disposable? = null
    private val mapDistrict = hashMapOf<String, ArrayList<CityModel>>()
    /**
     * Null until the first successful city response with data; a failed call leaves it null, so
     * the next getCity call goes back to the network.
     */
    private var citis: ArrayList<CityModel>? = null

    override fun getCity() {
        citis?.let {
            view?.get()?.showListCity(it)
            return
        }
        view?.get()?.showLoading()
        disposable = APIClient.shared
                .cityAPI
                .getListCity()
                .applyOn()
                .subscribe({
                    if (it.isSuccess && it.data != null) {
                        citis = it.data
                        view?.get()?.showListCity(it.data!!)
                    }
                    view?.get()?.hideLoading()
                }, {
                    view?.get()?.hideLoading()
                })
    }

    override fun getDistrict(cityId: String) {
        // A cached district list is shown directly; only successful responses with data are
        // cached, so a failure is retried on the next call for that city id.
        if (mapDistrict[cityId] != null) {
            view?.get()?.showDistrict(cityId, mapDistrict[cityId]!!)
            return
        }
        view?.get()?.showLoading()
        disposable = APIClient.shared
                .cityAPI
                .getDistrictOfCity(cityId)
                .applyOn()
                .subscribe({
                    if (it.isSuccess && it.data != null) {
                        mapDistrict[cityId] = it.data!!
                        view?.get()?.showDistrict(cityId, it.data!!)
                    }
                    view?.get()?.hideLoading()
                }, {
                    view?.get()?.hideLoading()
                })
    }

    override fun attachView(view: AccountInformationContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        view?.clear()
        view = null
    }

    override fun updateProfile(userId: String, profile: RegisterModel) {
        view?.get()?.showLoading()
        disposable = APIClient.shared
                .accountAPI
                .updateProfile(userId, profile)
                .applyOn()
                .subscribe({
                    // A success with null data still reports success; the server message goes
                    // through mapCode and falls back to a string resource when it is null.
                    if (it.isSuccess) {
                        if (it.data != null) {
                            view?.get()?.showUpdatedProfile(it.data!!)
                        }
                        view?.get()?.updateUserProfileSuccess(it.message?.mapCode() ?: getString(R.string.update_account_info_success))
                    } else {
                        view?.get()?.showAlert(it.message?.mapCode() ?: getString(R.string.update_account_info_error))
                    }
                    view?.get()?.hideLoading()
                }, {
                    // Here the message comes from the Throwable rather than from a server
                    // response.
                    view?.get()?.showAlert(it.message?.mapCode() ?: getString(R.string.update_account_info_error))
                    view?.get()?.hideLoading()
                })

    }
}
