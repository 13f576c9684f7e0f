/*
 * Asks for the current password and hands it to ConfirmPassPresenter. When the presenter reports
 * success, it opens the account information screen; when it reports an error, it shows the
 * message.
 */
package vn.talritix.veltania.view.user

import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.fragment_confirmpass.*

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView

class ConfirmPassFragment : BaseFragment(), ConfirmPassContractor.View {
    private val presenter = ConfirmPassPresenter()
    override fun getPresenter(): IBasePresenter<IBaseView>? = presenter as? IBasePresenter<IBaseView>
    override fun getLayoutRes(): Int = R.layout.fragment_confirmpass
    override fun isShowToolbar(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each tap sends the field's current text for checking.
        btnConfirm.setOnClickListener {
            val password = edtPassword.text
            presenter.confirmPassword(password)
        }
    }

    override fun confirmSuccess() {
        // The callback handed to AccountInformationFragment calls back() on this fragment.
        openFragment(AccountInformationFragment.getInstance {
            this@ConfirmPassFragment.back()
        })
    }

    override fun confirmError(message: String) {
        // Posted to the UI thread so the presenter may report from any thread.
        activity?.runOnUiThread {
            showNotice(message)
        }
    }
}
