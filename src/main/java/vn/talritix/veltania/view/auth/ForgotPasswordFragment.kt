/*
 * Lets the user enter an email address and asks the account API to reset that account's password.
 * The confirm button checks the trimmed text as an email before sending any request. A loader
 * shows while the request runs. The server's message, or a fallback string, is shown either way,
 * and only a successful answer passes back() to its notice.
 */
package vn.talritix.veltania.view.auth

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.isEmail
import vn.talritix.veltania.helper.view.BetaEditText

/** Asks the server to send a new password to an account's email. */
class ForgotPasswordFragment : BaseFragment() {

    override fun getLayoutRes(): Int = R.layout.fragment_forgot_password

    override fun isShowToolbar(): Boolean = true

    override fun isShowToolbarIcon(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.forgot_password))
        showBackButton()
        view.findViewById<AppCompatButton>(R.id.btnConfirm).setOnClickListener {
            val email = view.findViewById<BetaEditText>(R.id.edtEmail).text.trim()
            // An invalid address stops here with a notice, and no request is sent.
            if (!isEmail(email)) {
                showNotice(getString(R.string.email_invalid))
                return@setOnClickListener
            }
            showLoading()
            // The request body is a one-entry map keyed "Email".
            APIClient.shared.accountAPI.forgotPassword(mapOf("Email" to email)).applyOn().subscribe({
                hideLoading()
                if (it.isSuccess) {
                    showNotice(it.message ?: getString(R.string.forgot_password_success)) { back() }
                } else {
                    showNotice(it.message ?: getString(R.string.error_server))
                }
            }, {
                // A transport error gets the generic server error text, since there is no answer
                // message to show.
                hideLoading()
                showNotice(getString(R.string.error_server))
            })
        }
    }
}
