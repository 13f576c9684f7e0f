/*
 * Defines the view–presenter pair for the account-information screen: the presenter takes city,
 * district and profile-update requests, and the view gets the loaded lists, a success message and
 * the updated user.
 */
package vn.talritix.veltania.view.user

import java.util.ArrayList

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.CityModel
import vn.talritix.veltania.model.RequestModel.RegisterModel
import vn.talritix.veltania.model.UserModel

interface AccountInformationContractor {
    interface View : IBaseView {
        fun showListCity(citis : ArrayList<CityModel>)
        /**
         * The view gets the cityId along with its districts, so it can tell which city the list
         * belongs to.
         */
        fun showDistrict(cityId : String, districts : ArrayList<CityModel>)
        fun updateUserProfileSuccess(message : String)
        fun showUpdatedProfile(user : UserModel)
    }

    interface Presenter : IBasePresenter<View> {

        fun getCity()
        fun getDistrict(cityID : String)
        fun updateProfile(userId: String, profile : RegisterModel)
    }
}
