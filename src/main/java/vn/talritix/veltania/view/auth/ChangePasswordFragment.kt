/*
 * Shows the password form and checks input locally: the trimmed new password must be at least 6
 * characters and must equal the confirmation. It then hands the values to the presenter.
 * getInstance switches the screen into Facebook-update mode, which hides the current-password
 * field and the menu and retitles the screen. The presenter reports back through
 * changePasswordSuccess or changePasswordError. A success notice navigates back once dismissed,
 * and the optional listener fires when the view is destroyed.
 */
package vn.talritix.veltania.view.auth

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.view.BetaEditText

class ChangePasswordFragment : BaseFragment(), ChangePasswordContractor.View {
    companion object {
        /**
         * This factory is the only path that sets update mode. A fragment built with the plain
         * constructor runs the normal change flow.
         */
        fun getInstance(updateListener: (() -> Unit)? = null): ChangePasswordFragment {
            val fragment = ChangePasswordFragment()
            fragment.isUpdateFbPassword = true
            fragment.updateListener = updateListener
            return fragment
        }
    }

    private var isUpdateFbPassword = false
    private var updateListener: (() -> Unit)? = null
    private val presenter = ChangePasswordPresenter()

    override fun getLayoutRes(): Int = R.layout.fragment_changepassword
    override fun isShowToolbar(): Boolean = false
    /**
     * The generic argument is not checked at runtime, so this returns the presenter itself.
     */
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }

    override fun changePasswordSuccess(message: String) {
        // back() runs from the notice's callback, so the screen closes only after the success
        // message is handled.
        showNotice(message) {
            back()
        }
    }

    override fun changePasswordError(message: String) {
        showNotice(message)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatButton>(R.id.btnConfirm).setOnClickListener {
            validate()
        }

        if (isUpdateFbPassword) {
            requireView().findViewById<AppCompatTextView>(R.id.tvCurrentPassword).gone()
            requireView().findViewById<BetaEditText>(R.id.edtOldPassword).gone()
            requireView().findViewById<AppCompatImageView>(R.id.btnMenu).gone()
            requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.update_password)
        }
    }

    private fun validate() {
        // The old password is read in both modes but is passed on only in normal change mode,
        // since its field is hidden in update mode.
        val oldPassword = requireView().findViewById<BetaEditText>(R.id.edtOldPassword).text.trim()
        val newPassword = requireView().findViewById<BetaEditText>(R.id.edtNewPassword).text.trim()
        val comfirmPassword = requireView().findViewById<BetaEditText>(R.id.edtConfirmPassword).text.trim()

        // Length is counted after trimming. For example, " abc12 " becomes "abc12", which has 5
        // characters and is rejected.
        if (newPassword.length < 6) {
            showNotice(getString(R.string.password_not_valid))
            requireView().findViewById<BetaEditText>(R.id.edtNewPassword).focus()
            return
        }

        if (newPassword != comfirmPassword) {
            showNotice(getString(R.string.password_confirm_not_equal))
            requireView().findViewById<BetaEditText>(R.id.edtConfirmPassword).focus()
            return
        }

        // In update mode the old password is never sent, even if the hidden field still holds
        // text.
        if (isUpdateFbPassword) {
            presenter.updateFacebookPassword(newPassword, comfirmPassword)
        } else {
            presenter.changePassword(oldPassword, newPassword, comfirmPassword)

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener fires whenever the view is torn down, whether or not the update succeeded.
        // It is then cleared so it cannot fire a second time.
        updateListener?.invoke()
        updateListener = null
    }
}
