/*
 * Declares the contract between the registration screen and its presenter: the presenter takes
 * register, city and district requests, and the view receives the success message with a card
 * number, city lists, district lists keyed by city id, and a return to login.
 */
package vn.talritix.veltania.view.auth

import android.content.Context

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.CityModel
import vn.talritix.veltania.model.RequestModel.RegisterModel

interface RegisterContractor {

    interface View : IBaseView {
        fun showRegisterSuccess(message: String, cardNumber: String)
        fun showListCity(cities: ArrayList<CityModel>)
        fun showDistrict(cityId: String, cities: ArrayList<CityModel>)
        fun showLogin()
        val viewContext: Context?
    }

    interface Presenter : IBasePresenter<View> {
        fun register(registerModel: RegisterModel)
        fun getCity()
        fun getDistrict(cityId: String)
    }
}
