/*
 * Login screen that sends email and password sign-in, Facebook sign-in, register and
 * forgot-password actions to a LoginPresenter, and reacts to the presenter's results through the
 * view methods. Email login runs only after the hosting BaseActivity's captcha check. Facebook
 * login either reuses an existing session or starts the SDK login, whose result returns through
 * onActivityResult, the CallbackManager and fbCallback. The Graph "me" request then decides
 * whether to call the presenter. The presenter is attached only between onResume and onPause.
 * Async callbacks reach the fragment only through the weak self reference.
 */
package vn.talritix.veltania.view.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import java.lang.ref.WeakReference
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseActivity
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Tracking
import vn.talritix.veltania.helper.extension.logD
import vn.talritix.veltania.helper.extension.toast
import vn.talritix.veltania.helper.view.BetaEditText
import vn.talritix.veltania.service.social.FacebookService
import vn.talritix.veltania.view.HomeActivity

class LoginFragment : BaseFragment(), LoginContractor.View {

    /**
     * Receives the forwarded activity results in onActivityResult; without that forwarding,
     * fbCallback would never be called.
     */
    private var callbackManager: CallbackManager = CallbackManager.Factory.create()
    private var facebookService = FacebookService()

    private val presenter = LoginPresenter()

    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): IBasePresenter<IBaseView> = presenter as IBasePresenter<IBaseView>

    override fun getLayoutRes(): Int = R.layout.fragment_login

    /**
     * Nothing here sets this to true, so the override always returns false.
     */
    private var isTransfStatus = false
    override fun isTransfStatus(): Boolean = isTransfStatus

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.btnRegister)?.setOnClickListener {
            presenter.register()
        }

        requireView().findViewById<AppCompatButton>(R.id.btnLogin)?.setOnClickListener {
            // The email is trimmed but the password is not, so spaces in the password are kept.
            val email = requireView().findViewById<BetaEditText>(R.id.edtEmail).text.trim()

            val password = requireView().findViewById<BetaEditText>(R.id.edtPassword).text

            // Empty fields end the click without any message to the user.
            if (email.isEmpty()) {
                return@setOnClickListener
            }

            // After both checks, login waits for the captcha callback and reads the fields again
            // at that time. If the activity is not a BaseActivity, nothing is sent.
            if (password.isEmpty()) {
                return@setOnClickListener
            }
            (activity as? BaseActivity)?.checkCaptcha { captcha ->
                presenter.login(
                    requireView().findViewById<BetaEditText>(R.id.edtEmail).text.trim(),
                    requireView().findViewById<BetaEditText>(R.id.edtPassword).text,
                    captcha.orEmpty()
                )
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.forgotPass)?.setOnClickListener {
            presenter.forgotPassword(requireView().findViewById<BetaEditText>(R.id.edtEmail).text.trim())
        }

        // self is rebuilt on each view creation because onDestroyView clears it.
        facebookService.setFragment(this)
        self = WeakReference(this)
        requireView().findViewById<AppCompatButton>(R.id.btnLoginFacebook)?.setOnClickListener {
            showLoading()
            Tracking.share().authBegin(this.viewContext, "facebook")
            // A live session skips the SDK login and goes straight to the Graph request. The
            // loading shown above stays until a later callback hides it.
            if (facebookService.isLogin()) {
                val token = facebookService.accessToken()!!
                requestFacebookUserData(token)
            } else {
                facebookService.performLogin()
            }
        }

        facebookService.registerCallback(callbackManager, fbCallback)
        context?.let { facebookService.performLogout(it) }
    }

    private fun requestFacebookUserData(accessToken: AccessToken) {
        // Every fragment access goes through self.get(), so a response after onDestroyView does
        // nothing. Only a result containing "email" leads to loginFacebook, with an empty third
        // argument. Otherwise the session is logged out and the notice is posted to the UI thread.
        GraphRequest.newMeRequest(accessToken) { obj, response ->
            if (obj?.has("email") == true) {
                self.get()?.presenter?.loginFacebook(accessToken.userId, accessToken.token, "")
            } else {
                self.get()?.context?.let { context ->
                    self.get()?.facebookService?.performLogout(context)
                }
                self.get()?.activity?.runOnUiThread {
                    self.get()?.hideLoading()
                    self.get()?.showNotice("Không thể lấy email từ facebook của bạn")
                }
            }
        }.apply {
            // Asks only for id and email, and only email is checked.
            val bundle = Bundle()
            bundle.putString("fields", "id,email")
            parameters = bundle

        }.executeAsync()
    }

    /**
     * In HomeActivity the login was stacked on top, so going back reveals home. In LoginActivity,
     * home is started and the login activity is finished. Any other host does nothing.
     */
    override fun showHome() {
        val context = activity
        if (context != null && context is HomeActivity) {
            super.back()
        } else if (context != null && context is LoginActivity) {
            startActivity(Intent(context, HomeActivity::class.java))
            context.finish()
        }
    }

    override fun back() {
        val context = activity
        if (context != null && context is HomeActivity) {
            super.back()
        } else if (context != null && context is LoginActivity) {
            context.finish()
        }
    }

    /**
     * The email argument is not used.
     */
    override fun showForgotPassword(email: String?) {
        openFragment(ForgotPasswordFragment())
    }

    override fun showRegister() {
        openFragment(RegisterFragment())
    }

    /**
     * Posted to the UI thread, so it can be called from any thread. It is dropped when no activity
     * is attached.
     */
    override fun showLoginError(error: String) {
        activity?.runOnUiThread {
            this@LoginFragment.showNotice(error)
        }
    }

    override fun showUpdateFBPassword() {
        // When the password screen is dismissed, showHome runs 200 ms later through a post on the
        // login button.
        openFragment(ChangePasswordFragment.getInstance { //dismiss
            activity?.runOnUiThread {
                requireView().findViewById<AppCompatButton>(R.id.btnLogin)?.postDelayed({
                    showHome()
                }, 200)
            }
        })
    }

    /**
     * Weak reference cleared in onDestroyView and made again with the view, so Facebook and Graph
     * callbacks that arrive while the view is gone reach no fragment and do nothing.
     */
    private var self = WeakReference(this@LoginFragment)

    /**
     * onSuccess leaves the loading indicator up, since the Graph request or the presenter finishes
     * the flow.
     */
    private val fbCallback = object : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            logD("LoginFacebook onSuccess")
            Tracking.share().authComplete(this@LoginFragment.viewContext, "facebook")
            self.get()?.requestFacebookUserData(loginResult.accessToken)
        }

        override fun onCancel() {
            logD("LoginFacebook canceled")
            self.get()?.hideLoading()
        }

        override fun onError(exception: FacebookException) {
            self.get()?.hideLoading()
            logD("Loginfacebook onError $exception")
            exception.printStackTrace()
            // If both messages are null, the toast is skipped.
            toast(exception.localizedMessage ?: exception.message ?: return)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.attachView(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        self.clear()
    }

    /**
     * The result goes to the Facebook SDK before super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logD("LoginFragment onActivityResult requestCode = $requestCode,resultCode = $resultCode")
        logD("LoginFragment onActivityResult data = $data")
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * This is null while the fragment is not attached.
     */
    override val viewContext: Context? get() = context
}
