/*
 * Collects sign-up input into one RegisterModel, checks the fields in a fixed order that stops at
 * the first failure, then gets a captcha token from the hosting BaseActivity and passes the model
 * to RegisterPresenter. Gender and birthday come from dialogs. The birthday picker remembers the
 * last date picked and builds a day-month-year string, which is converted to the request format
 * only at validation. A notice text gets two clickable spans that open the terms and privacy
 * screens. A successful registration shows a dialog whose callback goes back.
 */
package vn.talritix.veltania.view.auth

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_register.*

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseActivity
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.getColor
import vn.talritix.veltania.helper.extension.getString as getResString
import vn.talritix.veltania.helper.extension.isEmail
import vn.talritix.veltania.helper.extension.isEmpty
import vn.talritix.veltania.helper.extension.showDialogRegisterSuccess
import vn.talritix.veltania.helper.extension.showGenderSelection
import vn.talritix.veltania.model.CityModel
import vn.talritix.veltania.model.RequestModel.RegisterModel

class RegisterFragment : BaseFragment(), RegisterContractor.View {

    /**
     * Created with the fragment and handed to the base class through getPresenter, which is where
     * it gets attached to this view.
     */
    private val presenter = RegisterPresenter()

    /**
     * One model is reused for every attempt, so each validation pass overwrites its fields rather
     * than starting from a fresh object.
     */
    val registerModel = RegisterModel()

    override fun showLogin() {
        back()
    }

    /**
     * Posted to the UI thread because the presenter may call this from a background callback; the
     * dialog shows only the card number, and closing it runs back().
     */
    override fun showRegisterSuccess(message: String, cardNumber: String) {
        activity?.runOnUiThread {
            context?.showDialogRegisterSuccess(cardNumber) {
                back()
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_register
    }

    override fun isShowToolbar(): Boolean {
        return false
    }

    /**
     * Unchecked generic cast; with `as?` a non-matching presenter yields null instead of throwing.
     */
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }

    override fun showListCity(cities: ArrayList<CityModel>) {

    }

    override fun showDistrict(cityId: String, cities: ArrayList<CityModel>) {

    }

    override val viewContext: Context?
        get() = context

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupNotice()

        selectionGender.setOnClickListener {
            context?.showGenderSelection(getString(R.string.select_gender)) { gender, name ->
                selectionGender.setText(name)
                registerModel.gender = gender.toString()
            }
        }

        selectionBirthday.setOnClickListener {
            // Init date by default
            val calendar = Calendar.getInstance()
            // The callback's monthOfYear is zero-based, hence the +1 and the pad test < 9. For
            // example, day 5, monthOfYear 2 and year 2000 give "05-03-2000".
            val datePickerDialog = SpinnerDatePickerDialogBuilder()
                .context(context)
                .callback { view, year, monthOfYear, dayOfMonth ->
                    birthDay = "${if (dayOfMonth < 10) "0" else ""}$dayOfMonth-${if (monthOfYear < 9) "0" else ""}${monthOfYear+1}-$year"
                    this.year = year
                    this.month = monthOfYear
                    this.day = dayOfMonth
                    selectionBirthday.setText(birthDay)
                }
            // The allowed range runs from 100 years before today to 10 years before today. The
            // first opening defaults to January 1 of the current year minus 10; later openings
            // reopen at the last picked date.
            datePickerDialog.spinnerTheme(R.style.DatePickerStyle).showTitle(true).showDaySpinner(true)
                .defaultDate(year ?: calendar.get(Calendar.YEAR) - 10, month ?: 0, day ?: 1)
                .maxDate(calendar.get(Calendar.YEAR) - 10, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                .minDate(calendar.get(Calendar.YEAR) - 100, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                .build().show()
        }

        btnRegister.setOnClickListener {
            validate()
        }
    }

    /**
     * Null until the picker callback first runs, which is what makes the picker fall back to its
     * default date.
     */
    private var year: Int? = null
    private var month: Int? = null
    private var day: Int? = null
    private var birthDay: String? = null

    /**
     * Never set in this class, so the override reports false.
     */
    private var isTransfStatus = false
    override fun isTransfStatus(): Boolean {
        return isTransfStatus
    }

    /**
     * Fields are trimmed and stored before each check. Birthday is optional: with no pick,
     * birthDate is sent as an empty string.
     */
    private fun validate() {

        // FullName
        registerModel.fullName = edtFullname.text.trim()
        if (isEmpty(registerModel.fullName)) {
            val errorMess = getString(R.string.fullname_can_not_empty)
            showNotice(errorMess)
            edtFullname.focus()
            return
        }

        // Email
        registerModel.email = edtEmailRegister.text.trim()
        if (!isEmail(registerModel.email)) {
            val errorMess = getString(R.string.error_email_is_invalidate)
            showNotice(errorMess)
            edtEmailRegister.focus()
            return
        }

        // Password
        registerModel.password = edtPasswordRegister.text.trim()
        // A password passes only with at least 6 characters after trimming, and the repeat field
        // must match it after its own trimming.
        if (registerModel.password.isBlank() || registerModel.password.length < 6) {
            val error = getString(R.string.password_not_valid)
            showNotice(error)
            edtPasswordRegister.focus()
            return
        }

        // Confirm password
        if (registerModel.password != edtRepeatPassword.text.trim()) {
            val error = getString(R.string.password_confirm_not_equal)
            showNotice(error)
            edtRepeatPassword.focus()
            return
        }

        // Phone number
        registerModel.phoneOffice = edtPhone.text.trim()
        if (registerModel.phoneOffice.isBlank()) {
            val error = getString(R.string.phone_number_cannot_empty)
            showNotice(error)
            edtPhone.focus()
            return
        }

        // Age
        registerModel.birthDate = birthDay?.dateConvertFormat("dd-MM-yyyy", "yyyy-MM-dd'T'HH:mm:ss.S'Z'") ?: ""

        // Agree
        if (checkbox.isChecked.not()) {
            val error = getString(R.string.you_must_agree_with_term)
            showNotice(error)
            return
        }

        (activity as? BaseActivity)?.checkCaptcha { token ->
            registerModel.reCaptchaToken = token ?: ""
            // Runs only once the captcha check calls back; a null token is sent as an empty
            // string.
            presenter.register(registerModel)
        }
    }

    /**
     * The lowercased term and condition words must appear exactly as written inside the full text,
     * because indexOf is case-sensitive. If a word is missing, its start index is -1 and setSpan
     * rejects the range.
     */
    private fun setupNotice() {
        val termText = getResString(R.string.term).toLowerCase()
        val conditionText = getResString(R.string.condition).toLowerCase()
        val fullText = getResString(R.string.requried_term_and_condition)
        val spannableString: Spannable = Spannable.Factory.getInstance().newSpannable(fullText)
        var startIndex = fullText.indexOf(conditionText)
        var endIndex = startIndex + conditionText.length
        // The span over the condition word opens TermOfUseFragment, and the span over the term
        // word opens PrivacyPolicyFragment.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openFragment(TermOfUseFragment())
            }

            // Draws the link in the primary dark color with no underline, in place of the default
            // link style.
            override fun updateDrawState(ds: TextPaint) { // override updateDrawState
                super.updateDrawState(ds)
                ds.color = getColor(R.color.colorPrimaryDark)
                ds.linkColor = getColor(R.color.colorPrimaryDark)
                ds.isUnderlineText = false
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        startIndex = fullText.indexOf(termText)
        endIndex = startIndex + termText.length
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openFragment(PrivacyPolicyFragment())
            }

            override fun updateDrawState(ds: TextPaint) { // override updateDrawState
                super.updateDrawState(ds)
                ds.color = getColor(R.color.colorPrimaryDark)
                ds.linkColor = getColor(R.color.colorPrimaryDark)
                ds.isUnderlineText = false
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod is needed for the spans to receive clicks; setting the text alone
        // only draws them.
        tvNotice?.text = spannableString
        tvNotice?.movementMethod = LinkMovementMethod.getInstance()
    }
}
