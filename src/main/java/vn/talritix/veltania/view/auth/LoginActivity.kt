package vn.talritix.veltania.view.auth

import android.os.Bundle
import vn.talritix.veltania.base.BaseActivity
import vn.talritix.veltania.base.BaseFragment

/** The login screen on its own, as App.openLogin starts it when the session has ended. */
class LoginActivity : BaseActivity() {

    override fun contentFragment(): BaseFragment = LoginFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentFragmentIfEmpty()
    }
}
