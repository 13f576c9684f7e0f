/*
 * Base class for the app's fragments. It builds a shared shell layout (toolbar, content area,
 * progress overlay), places the subclass layout inside it, and connects pull-to-refresh to the
 * onRefresh and onLoadmore hooks. Its lifecycle methods run in a fixed order: onCreate stores the
 * host BaseActivity, onCreateView sets rootView, and onViewCreated attaches the presenter,
 * restores the title and builds the menu. Navigation either goes through the host activity or
 * walks up parent BaseFragments to a root fragment's child manager. Back and dismiss requests are
 * sent to the nearest PopupFragment ancestor when there is one.
 */
package vn.talritix.veltania.base

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout

import vn.talritix.veltania.R
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.addChild
import vn.talritix.veltania.helper.extension.bind
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.mapCode
import vn.talritix.veltania.helper.extension.setupHiddenKeyboard
import vn.talritix.veltania.helper.extension.showConfirm
import vn.talritix.veltania.helper.extension.toast
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.helper.view.PopupFragment
import vn.talritix.veltania.view.HomeActivity
import vn.talritix.veltania.view.auth.LoginFragment
import vn.talritix.veltania.view.cenima.CenimaDetailFragment
import vn.talritix.veltania.view.event.EventDetailFragment
import vn.talritix.veltania.view.film.BookByCinemaFragment
import vn.talritix.veltania.view.film.BookByFilmFragment
import vn.talritix.veltania.view.film.FilmDetailFragment
import vn.talritix.veltania.view.user.BookHistoryDetailFragment
import vn.talritix.veltania.view.user.VoucherFragment
import vn.talritix.veltania.view.user.point.BetaPointFragment
import vn.talritix.veltania.view.voucher.VoucherFreeDetailFragment

/**
 * Subclasses must supply getLayoutRes. The open flags below are read only in onCreateView and
 * onViewCreated, so changing them after the view exists has no effect until the view is rebuilt.
 */
abstract class BaseFragment : Fragment(), IBaseView {
    /**
     * Bound from the shell layout in onCreateView. It stays null when isUsingViewBase returns
     * false, because that path returns before binding.
     */
    open var progressBar: ProgressBar? = null
    /**
     * Saved under "title" in onSaveInstanceState and read back in onViewCreated, so the toolbar
     * title survives recreation.
     */
    protected open var mTitle = ""
    protected var toolbar: Toolbar? = null

    /**
     * Called from the toolbar's menu click listener. The click is reported as handled even when
     * this is null.
     */
    protected open var onMenuSelected: ((MenuItem) -> Unit)? = null
    /**
     * Gates load-more: when false, the refresh layout's load-more is finished at once, so the
     * footer does not keep spinning.
     */
    open var canLoadmore = false

    /**
     * When non-null, it is attached to this view in onViewCreated and detached in onDestroyView.
     */
    open fun getPresenter(): IBasePresenter<IBaseView>? = null
    protected abstract fun getLayoutRes(): Int
    protected open fun isShowToolbar() = false
    protected open fun isShowToolbarIcon() = false
    protected open fun getMenu(): Int? = null
    /**
     * When true, onCreateView adds the container_popover frame. openChildFragment then places
     * children there and stops forwarding requests to parent fragments.
     */
    protected open val isRootFragment: Boolean = false
    open fun isPaddingBottomBar(): Boolean = true
    open fun isTransfStatus(): Boolean = false
    /**
     * Returning false uses the subclass layout as the root directly. No toolbar, refresh, popover
     * or progress setup runs, and toolbar and progressBar stay null.
     */
    open fun isUsingViewBase(): Boolean = true

    
    // RefreshView
    protected var refreshView: TwinklingRefreshLayout? = null
    /**
     * Assigned in onCreate. The activity-level navigation helpers below depend on it, so they fail
     * if called earlier.
     */
    private lateinit var mActivity: BaseActivity
    private var btnMenu: AppCompatImageView? = null
    /**
     * Set in onCreateView. showToolbar, showBackButton, showLoading and hideLoading throw if
     * called before the view is created.
     */
    private lateinit var rootView:View
    /**
     * Looks the toolbar up by id on each call instead of using the toolbar field, so it also works
     * before that field is bound.
     */
    fun showToolbar(isShow: Boolean) {
        if (isShow)
            rootView.findViewById<Toolbar>(R.id.toolbar)?.visible()
        else
            rootView.findViewById<Toolbar>(R.id.toolbar)?.gone()
    }

    fun setTitle(title: String) {
        mTitle = title
        toolbar?.title = mTitle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity !is BaseActivity) Throwable("Activity no override BaseActivity")
        // The cast throws when the host is not a BaseActivity.
        mActivity = activity as BaseActivity
    }

    fun showBackButton() {
        rootView.findViewById<Toolbar>(R.id.toolbar)?.run {
            setNavigationIcon(R.drawable.bi_ic_back_white)
        }

        // Routes through back(), so a fragment inside a popup goes back within the popup rather
        // than on the activity stack.
        rootView.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { back() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!isUsingViewBase()){
            rootView = inflater.inflate(getLayoutRes(), container, false)
            return rootView
        }
        // Shell path. The shell must contain R.id.contentLayout for the subclass view to appear.
        // R.id.container is also needed when isRootFragment is true, because its layout params are
        // read without a null check.
        rootView = inflater.inflate(R.layout.fragment_base, container, false)

        if (!isShowToolbar()) rootView.findViewById<Toolbar>(R.id.toolbar)?.gone()
        // The empty title set here is replaced in onViewCreated by mTitle, so the toolbar stays
        // blank only while mTitle is empty.
        if (!isShowToolbarIcon()) {
            rootView.findViewById<Toolbar>(R.id.toolbar)?.navigationIcon = null
            rootView.findViewById<Toolbar>(R.id.toolbar)?.title = ""
        }
        // Inflated against the container only for layout params, then added to contentLayout.
        // refreshView is searched for only inside the subclass layout.
        val v = inflater.inflate(getLayoutRes(), container, false)
        v?.let {
            rootView.findViewById<RelativeLayout>(R.id.contentLayout)?.addChild(it)
            refreshView = it.findViewById(R.id.refreshView)
        }

        // Only subclass layouts that contain R.id.refreshView get the progress header, the loading
        // footer and the refresh/load-more callbacks.
        refreshView?.run {
            setHeaderView(ProgressLayout(context))
            bottomView = LoadingView(context)
            setOnRefreshListener(object : RefreshListenerAdapter() {
                override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                    this@BaseFragment.onRefresh()
                }

                override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                    if (canLoadmore) {
                        onLoadmore()
                    } else {
                        refreshLayout?.finishLoadmore()
                    }
                }
            })
        }

        // Adds a FrameLayout as the last child of the root, reusing the layout params of
        // R.id.container so it covers the same area. openChildFragment targets it for root
        // fragments.
        if (isRootFragment) {
            context?.let {
                val container = FrameLayout(it)
                container.id = R.id.container_popover
                (rootView as? ViewGroup)?.addView(
                    container,
                    -1,
                    rootView.findViewById<FrameLayout>(R.id.container).layoutParams)
            }
        }
        // Bound only on the shell path, after the subclass layout is added.
        toolbar = rootView.bind(R.id.toolbar)
        progressBar = rootView.bind(R.id.progressBar)

        return rootView
    }

    /**
     * Empty hook. Subclasses override it to reload data when the user pulls down on refreshView.
     */
    override fun onRefresh() {

    }

    /**
     * Empty hook. It is called only while canLoadmore is true.
     */
    override fun onLoadmore() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let { view.setupHiddenKeyboard(it) }
        // Attached after the view exists, so presenter callbacks can reach the views.
        getPresenter()?.attachView(this)

        savedInstanceState?.let {
            // The restored title must be set before it is applied to the toolbar further down.
            mTitle = it.getString("title") ?: ""
        }
        // reloadMenu clears the menu before inflating, so calling it again does not duplicate
        // items.
        reloadMenu()
        toolbar?.setOnMenuItemClickListener {
            onMenuSelected?.invoke(it)
            true
        }
        toolbar?.title = mTitle
        view.findViewById<View>(R.id.btnBack)?.setOnClickListener {
            back()
        }
        view.findViewById<View>(R.id.btnMenu)?.setOnClickListener {
           showMenu()
        }

        // The menu button starts hidden. updateMenuNotifi changes only its icon, not its
        // visibility.
        view.findViewById<AppCompatImageView>(R.id.btnMenu).let {
            btnMenu = it
            btnMenu?.gone()
        }
        (activity as? HomeActivity)?.run {
            this@BaseFragment.updateMenuNotifi(this.numberNotification)
        }
    }

    protected fun showMenu() {
        (activity as? HomeActivity)?.openMenu()

    }

    protected fun reloadMenu() {
        // Remove old menu
        toolbar?.menu?.clear()
        // Load new menu
        getMenu()?.let {
            toolbar?.inflateMenu(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("title", mTitle)
        super.onSaveInstanceState(outState)
    }

    override fun showError(message: String, isToast: Boolean) {
        // Posts to the UI thread, so presenters may call it from background threads. isToast picks
        // a toast; otherwise a dialog is shown through showNotice.
        activity?.runOnUiThread {
            if (isToast)
                message.toast()
            else showNotice(message)
        }
    }

    /**
     * Inside a popup, the nearest PopupFragment handles back. Otherwise the activity's back stack
     * is popped, and an IllegalStateException from popping is ignored. The keyboard is hidden in
     * both cases.
     */
    override fun back() {
        if (isShowPopup())
            backInPopup()
        else
            try {
                activity?.supportFragmentManager?.popBackStack()
            } catch (e: IllegalStateException) {
                //Handle Commit After Activity onSavedInstance State
            }

        // force hide keyboard
        hideKeyboard()
    }

    fun hideKeyboard() {
        // Returns early when nothing has focus, since there is no window token to hide from.
        val view = activity?.currentFocus ?: return
        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
            view.windowToken, 0)
    }

    /**
     * Toggles the shell's progressLayout. Without the shell, it works only if the subclass layout
     * declares that id.
     */
    override fun showLoading(text: String?) {
        activity?.runOnUiThread { rootView.findViewById<ConstraintLayout>(R.id.progressLayout)?.visible() }
    }

    override fun hideLoading() {
        activity?.runOnUiThread { rootView.findViewById<ConstraintLayout>(R.id.progressLayout)?.gone() }
    }

    /**
     * isFromActivity chooses between the host activity's back stack and this fragment's child
     * fragment manager.
     */
    fun popBackStack(name: String, flags: Int, isFromActivity: Boolean = true) {
        if (isFromActivity) {
            mActivity.popBackStack(name, flags)
        } else {
            childFragmentManager.popBackStack(name, flags)
        }
    }

    fun popBackStackImmediate(
        name: String,
        flags: Int,
        isFromActivity: Boolean = true): Boolean {

        return if (isFromActivity) {
            mActivity.popBackStackImmediate(name, flags)
        } else {
            childFragmentManager.popBackStackImmediate(name, flags)
        }
    }

    /**
     * Hides the keyboard before navigating. When isAddToActivity is false, the fragment goes
     * through openChildFragment and may end up in an ancestor's container.
     */
    fun openFragment(
        fragment: BaseFragment,
        isAddToActivity: Boolean = true,
        addToBackStack: Boolean = true,
        name: String? = null,
    ) {
        hideKeyboard()
        if (isAddToActivity) {
            mActivity.openFragment(fragment, addToBackStack, name)
        } else {
            openChildFragment(fragment, addToBackStack, name)
        }

    }

    /**
     * Not added to the back stack, so back() will not return to the fragment being replaced.
     */
    fun replaceFragment(fragment: BaseFragment, isAddToActivity: Boolean = true) {
        if (isAddToActivity) {
            mActivity.openFragment(fragment, false)
        } else {
            openChildFragment(fragment, false)
        }
    }

    /**
     * Non-root fragments whose parent is a BaseFragment forward the request upward. For example,
     * root A holds B, and B holds C: C.openChildFragment(X) reaches A, which replaces
     * container_popover. A non-root fragment without a BaseFragment parent replaces its own
     * R.id.container.
     */
    fun openChildFragment(fragment: BaseFragment, addToBackStack: Boolean = true, name: String? = null) {
        if (!isRootFragment && parentFragment is BaseFragment) (parentFragment as? BaseFragment)?.openChildFragment(
            fragment, addToBackStack, name)
        else {
            val transaction = childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right,
                    R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
            if (isRootFragment)
                transaction.replace(R.id.container_popover, fragment)
            else {
                transaction.replace(R.id.container, fragment)
            }
            if (addToBackStack)
                transaction.addToBackStack(name)
            // Commits even after state is saved, so the call does not throw in that case, but the
            // transaction may be lost if the activity is restored.
            transaction.commitAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getPresenter()?.detachView()
    }


    /**
     * Walks up parent BaseFragments until it reaches a PopupFragment (true) or another kind of
     * parent, or none (false).
     */
    protected fun isShowPopup(): Boolean {
        if (parentFragment == null) return false
        if (parentFragment is PopupFragment) return true
        return (parentFragment as? BaseFragment)?.isShowPopup() ?: false
    }

    /**
     * Same walk as isShowPopup. It calls back() on the nearest PopupFragment and returns whether
     * one was found.
     */
    protected fun backInPopup(): Boolean {
        if (parentFragment == null) return false
        if (parentFragment is PopupFragment) {
            (parentFragment as PopupFragment).back()
            return true
        }
        return (parentFragment as? BaseFragment)?.backInPopup() ?: false
    }

    /**
     * Same walk as backInPopup, but it dismisses the whole popup with state loss allowed.
     */
    protected fun dismissInPopup(): Boolean {
        if (parentFragment == null) return false
        if (parentFragment is PopupFragment) {
            (parentFragment as PopupFragment).dismissAllowingStateLoss()
            return true
        }
        return (parentFragment as? BaseFragment)?.dismissInPopup() ?: false
    }

    /**
     * Inside a popup, this closes the popup entirely instead of stepping back within it; otherwise
     * it behaves like back().
     */
    protected fun dismiss() {
        if (isShowPopup()) {
            dismissInPopup()
        } else {
            back()
        }
    }

    /**
     * Shows a dialog with only an OK button. The handler is passed through to showConfirm, and the
     * message goes through mapCode first.
     */
    protected fun showNotice(message: String, handler: (() -> Unit)? = null) {
        activity?.runOnUiThread {
            context?.showConfirm(null, message.mapCode(), getString(R.string.ok), null, handler)
        }
    }

    /**
     * A null cancelable is treated as true.
     */
    protected fun showNoticeWithCancelable(
        message: String,
        handler: (() -> Unit)? = null,
        cancelable: Boolean? = true,
    ) {
        activity?.runOnUiThread {
            context?.showConfirm(null,
                message.mapCode(), getString(R.string.ok), null, handler,
                cancelable = cancelable ?: true)
        }
    }

    /**
     * Any count above zero shows the red menu icon; zero or negative shows the white one. Nothing
     * happens while btnMenu is null.
     */
    open fun updateMenuNotifi(numberUnread: Int, isResumeUpdate: Boolean = false) {
        if (numberUnread > 0) {
            btnMenu?.setImageResource(R.drawable.ic_menubuger_red)
        } else {
            btnMenu?.setImageResource(R.drawable.ic_menubuger_white)
        }
    }

    /**
     * The first element of the pair selects the destination, and the second is passed on as its
     * id. "3" and "6" open the same screen, as do "7" and "11". "9" opens VoucherFragment or
     * LoginFragment depending on login state. Any other code does nothing.
     */
    fun provideAppLink(it: Pair<String, String>) {

        when (it.first) {
            "1" -> {
                openFragment(BookByFilmFragment.getInstance(it.second))
            }

            "2" -> {
                openFragment(CenimaDetailFragment.getInstance(it.second))
            }
            "3" -> {
                openFragment(EventDetailFragment.getInstance(null, eventId = it.second))

            }
            "4" -> {
                openFragment(FilmDetailFragment.getInstance(it.second, true))
            }
            "5" -> {
                openFragment(BookByCinemaFragment.getInstance(null, it.second))
            }
            "6" -> {
                openFragment(EventDetailFragment.getInstance(null, eventId = it.second))
            }
            "7", "11" -> {
                openFragment(VoucherFreeDetailFragment.getInstance(it.second))
            }
            "8" -> {
                openFragment(BookHistoryDetailFragment.getInstance(it.second))
            }
            "9" -> {
                if (Global.share().isLogin()) {
                    openFragment(VoucherFragment())
                } else {
                    openFragment(LoginFragment())
                }
            }
            "10" -> {
                openFragment(BetaPointFragment())
            }
        }
    }

    /**
     * Refreshes the menu icon from the host's count each time the fragment becomes visible to the
     * user.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) (activity as? HomeActivity)?.run {
            this@BaseFragment.updateMenuNotifi(this.numberNotification)
        }
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels, and returns 0 when that resource
     * is not found.
     */
    fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Returns the platform's navigation_bar_height only when both the back and home keys are
     * reported and the API level is at least LOLLIPOP; otherwise it returns 0.
     */
    private fun getNavigationBarHeight(): Int {
        var result = 0
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        val hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)
        if (hasBackKey && hasHomeKey && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
        }

        return result
    }

    /**
     * False when the platform config_showNavigationBar resource is missing or set to false.
     */
    fun hasNavBar(): Boolean {
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && resources.getBoolean(id)
    }

    /**
     * If no installed app handles the ACTION_VIEW intent, the ActivityNotFoundException is caught
     * and nothing is shown to the user.
     */
    fun openLink(link: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(link)
            })
        } catch (e: ActivityNotFoundException) {

        }
    }
}
