/*
 * Shows and edits the signed-in user's profile, then sends the changes through
 * AccountInformationPresenter. getInstance copies the user from Global into currentUser and into
 * registerModel before the view exists. onViewCreated fills the fields and wires the pickers, and
 * each picker writes its choice into registerModel. The update button runs validate, which asks
 * the presenter to save. The presenter answers through the View callbacks, which refresh
 * currentUser, Global and the screen on the UI thread.
 */
package vn.talritix.veltania.view.user

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import java.util.Calendar
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.showCitiSelection
import vn.talritix.veltania.helper.extension.showConfirm
import vn.talritix.veltania.helper.extension.showGenderSelection
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.isEmpty
import vn.talritix.veltania.helper.extension.toDate
import vn.talritix.veltania.helper.view.BetaEditText
import vn.talritix.veltania.helper.view.BetaSelectionView
import vn.talritix.veltania.model.CityModel
import vn.talritix.veltania.model.RequestModel.RegisterModel
import vn.talritix.veltania.model.UserModel

class AccountInformationFragment : BaseFragment(), AccountInformationContractor.View {

    companion object {
        /**
         * Seeds registerModel from the global user at creation, so fields the form never edits are
         * still sent on update; with no user signed in, the model stays empty.
         */
        fun getInstance(listener: (() -> Unit)? = null): AccountInformationFragment {
            val fragment = AccountInformationFragment()
            fragment.currentUser = Global.share().user
            fragment.listener = listener
            fragment.currentUser?.let {
                fragment.registerModel.insertData(it)
            }

            return fragment
        }
    }

    /**
     * The request body for updateProfile, filled in step by step by the pickers, validate and
     * showUpdatedProfile.
     */
    val registerModel = RegisterModel()
    private var currentUser: UserModel? = null
    private val presenter = AccountInformationPresenter()

    private var birthDay: String? = null

    /**
     * Called once when the view is torn down, so the opener can react after this screen closes.
     */
    private var listener: (() -> Unit)? = null
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        // A safe cast, so this returns null rather than throwing if the presenter does not match
        // the base type.
        return presenter as? IBasePresenter<IBaseView>
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showUserProfile()

        view.findViewById<BetaSelectionView>(R.id.selectionGender).setOnClickListener {
            context?.let { ctx ->
                ctx.showGenderSelection(getString(R.string.select_gender)) { code, gender ->
                    view.findViewById<BetaSelectionView>(R.id.selectionGender).setText(gender)
                    // Stores the numeric code as text, not the shown label; showUserProfile maps
                    // codes back to labels one-based.
                    registerModel.gender = code.toString()
                }
            }
        }

        view.findViewById<BetaSelectionView>(R.id.selectionBirthday).setOnClickListener {
            val calendar = Calendar.getInstance()
            SpinnerDatePickerDialogBuilder()
                .context(context)
                .callback { _, y, m, d ->
                    birthDay = "${if (d < 10) "0" else ""}$d-${if (m < 9) "0" else ""}${m + 1}-$y"
                    // Kept so the next time the picker opens it starts on the chosen date.
                    year = y
                    month = m
                    day = d
                    view.findViewById<BetaSelectionView>(R.id.selectionBirthday).setText(birthDay)
                }
                .spinnerTheme(R.style.DatePickerStyle)
                .showTitle(true)
                .showDaySpinner(true)
                .defaultDate(
                    year ?: (calendar.get(Calendar.YEAR) - 10),
                    month ?: 0,
                    day ?: 1
                )
                .maxDate(
                    calendar.get(Calendar.YEAR) - 10,
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
                .minDate(
                    calendar.get(Calendar.YEAR) - 100,
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
                .build()
                .show()
        }

        // Districts depend on the city, so with no city chosen yet the tap opens the city list
        // instead.
        view.findViewById<BetaSelectionView>(R.id.selectionDistrict).setOnClickListener {
            registerModel.addressCityId?.let { cityId ->
                presenter.getDistrict(cityId)
            } ?: run {
                presenter.getCity()
            }
        }

        view.findViewById<BetaSelectionView>(R.id.selectionCity).setOnClickListener {
            presenter.getCity()
        }
    }

    override fun onDestroyView() {
        // The listener is cleared after use so it cannot fire twice if the view is destroyed
        // again.
        listener?.invoke()
        listener = null
        super.onDestroyView()
    }

    /**
     * These stay null until the profile has a birth date or the user picks one; while null, the
     * picker defaults to 1 January ten years back.
     */
    private var year: Int? = null
    private var month: Int? = null
    private var day: Int? = null

    /**
     * Also called again after a successful update, which reattaches the update button listener in
     * place of the old one.
     */
    private fun showUserProfile() {

        view!!.let { v ->
            v.findViewById<AppCompatTextView>(R.id.tvEmail).text = currentUser?.email
            v.findViewById<BetaEditText>(R.id.edtFullname).text = currentUser?.fullName
            v.findViewById<BetaEditText>(R.id.edtPhone).text = currentUser?.phoneOffice
            v.findViewById<BetaEditText>(R.id.edtAddress).text = currentUser?.addressStreet
            v.findViewById<BetaEditText>(R.id.edtCardNumber).text = currentUser?.personalId
            val genderList = context?.resources?.getStringArray(R.array.gender_array)
            // Stored genders are one-based. Gender 2 gives index 1. A null or 0 gender gives -1,
            // and any value above 3 is forced to -1, so both show an empty label.
            var genderCode = (currentUser?.gender ?: 0) - 1
            if (genderCode > 2) {
                genderCode = -1
            }
            v.findViewById<BetaSelectionView>(R.id.selectionGender).setText(
                if (genderCode < 0) "" else genderList?.get(
                    genderCode
                ).toString()
            )

            currentUser?.addressCity?.let {
                v.findViewById<BetaSelectionView>(R.id.selectionCity).setText(it)
            }

            currentUser?.addressDistrict?.let {
                v.findViewById<BetaSelectionView>(R.id.selectionDistrict).setText(it)
            }

            // Splits the stored birth date into the fields the date picker uses as its start date.
            currentUser?.birthDate?.toDate()?.let { date ->
                val calendar = Calendar.getInstance()
                calendar.time = date
                year = calendar[Calendar.YEAR]
                month = calendar[Calendar.MONTH]
                day = calendar[Calendar.DAY_OF_MONTH]
            }

            currentUser?.birthDate?.let {
                // Turns the server timestamp into the dd-MM-yyyy text that the picker callback
                // also produces.
                birthDay = it.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy")
                v.findViewById<BetaSelectionView>(R.id.selectionBirthday).setText(birthDay)
            }

            v.findViewById<AppCompatButton>(R.id.btnUpdate).setOnClickListener {
                validate()
            }
        }
    }

    /**
     * Checks fields in order: name, then phone, then birthday. It stops at the first failure, and
     * only the name and phone failures move focus to their field. The ID number and street address
     * are copied without any check.
     */
    private fun validate() {

        val name = view!!.findViewById<BetaEditText>(R.id.edtFullname).text.trim()
        registerModel.fullName = name
        if (registerModel.fullName.isEmpty()) {
            showNotice(getString(R.string.fullname_can_not_empty))
            view!!.findViewById<BetaEditText>(R.id.edtFullname).focus()
            return
        }

        registerModel.phoneOffice =
            view!!.findViewById<BetaEditText>(R.id.edtPhone).text.trim()
        if (registerModel.phoneOffice.isBlank()) {
            showNotice(getString(R.string.phone_number_cannot_empty))
            view!!.findViewById<BetaEditText>(R.id.edtPhone).focus()
            return
        }
        registerModel.personalId =
            view!!.findViewById<BetaEditText>(R.id.edtCardNumber).text.trim()


        // Turns the shown dd-MM-yyyy text back into the server format. A null result blocks the
        // update, whether no date was set or it failed to convert.
        val birthDay = birthDay?.dateConvertFormat("dd-MM-yyyy", "yyyy-MM-dd'T'HH:mm:ss.S'Z'")
        if (birthDay == null) {
            this.showNotice(getString(R.string.birthday_cannot_empty))
            return
        }

        registerModel.addressStreet =
            view!!.findViewById<BetaEditText>(R.id.edtAddress).text.trim()

        registerModel.birthDate = birthDay
        // Gender, city and district are not read here; they are already in registerModel from the
        // pickers or from the user data.
        presenter.updateProfile(currentUser?.accountId ?: "", registerModel)
    }


    /**
     * The OK action navigates back, which destroys the view and so fires the listener.
     */
    override fun updateUserProfileSuccess(message: String) {
        context?.let {
            it.showConfirm(
                null,
                message,
                R.string.ok.getString(),
                null,
                { back() }
            )
        }
    }

    /**
     * Copies only the editable profile fields onto currentUser, keeps its other fields, and stores
     * it back in Global.
     */
    override fun showUpdatedProfile(user: UserModel) {
        currentUser?.fullName = user.fullName
        currentUser?.gender = user.gender
        currentUser?.birthDate = user.birthDate
        currentUser?.phoneOffice = user.phoneOffice
        currentUser?.addressCity = user.addressCity
        currentUser?.addressCityId = user.addressCityId
        currentUser?.addressStreet = user.addressStreet
        currentUser?.addressDistrict = user.addressDistrict
        currentUser?.addressDistrictId = user.addressDistrictId
        currentUser?.personalId = user.personalId

        Global.share().user = currentUser
        // Reloads the request model so a later update starts from the saved values.
        currentUser?.let { registerModel.insertData(it) }
        // The view is refreshed on the UI thread because this callback may not arrive on it.
        activity?.runOnUiThread {
            showUserProfile()
        }

    }

    override fun showListCity(citis: ArrayList<CityModel>) {
        activity?.runOnUiThread {
            context?.let { ctx ->
                ctx.showCitiSelection(getString(R.string.select_city), citis) { city ->
                    registerModel.addressCity = city.name
                    registerModel.addressCityId = city.id
                    view!!.findViewById<BetaSelectionView>(R.id.selectionCity).setText(city.name)
                    // The old district belongs to the previous city, so the model and the view are
                    // both cleared on a city change.
                    registerModel.addressDistrict = ""
                    view!!.findViewById<BetaSelectionView>(R.id.selectionDistrict).setText("")
                }
            }
        }
    }

    override fun showDistrict(cityId: String, districts: ArrayList<CityModel>) {
        activity?.runOnUiThread {
            context?.let { ctx ->
                ctx.showCitiSelection(getString(R.string.select_district), districts) {
                    // Only the district name is stored here.
                    registerModel.addressDistrict = it.name
                    view!!.findViewById<BetaSelectionView>(R.id.selectionDistrict)
                        .setText(it.name)
                }
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_accountinformation

    override fun isShowToolbar(): Boolean = false
}
