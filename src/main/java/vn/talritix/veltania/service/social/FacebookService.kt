package vn.talritix.veltania.service.social

import android.content.Context
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import vn.talritix.veltania.base.BaseFragment

/** Facebook sign-in for the login screen: the session, login with the email permission, logout. */
class FacebookService {

    private var fragment: BaseFragment? = null

    fun setFragment(fragment: BaseFragment) {
        this.fragment = fragment
    }

    fun isLogin(): Boolean = AccessToken.getCurrentAccessToken() != null

    fun accessToken(): AccessToken? = AccessToken.getCurrentAccessToken()

    fun performLogin() {
        fragment?.let { LoginManager.getInstance().logInWithReadPermissions(it, listOf("email")) }
    }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        LoginManager.getInstance().registerCallback(callbackManager, callback)
    }

    fun performLogout(context: Context) {
        LoginManager.getInstance().logOut()
    }
}
