package vn.talritix.veltania.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import org.json.JSONObject
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.R
import vn.talritix.veltania.app.App
import vn.talritix.veltania.base.BaseActivity
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.logD
import vn.talritix.veltania.helper.extension.toStringFormat
import vn.talritix.veltania.helper.view.betamenu.BetaMenuItem
import vn.talritix.veltania.model.AppParamsModel
import vn.talritix.veltania.model.BannerModel
import vn.talritix.veltania.view.film.ListFilmBookFragment
import vn.talritix.veltania.view.home.HomeFragment
import vn.talritix.veltania.view.setting.MoreFragment
import vn.talritix.veltania.view.user.VoucherCouponFragment
import java.util.Date

/**
 * The app's main screen: the root screens in a pager with a bottom menu; every other screen opens
 * above them in contentLayout. It also keeps the app params, the unread count and the 10-minute
 * seat-hold countdown.
 */
class HomeActivity : BaseActivity() {

    companion object {
        const val HOLD_TIME = 10 * 60 * 1000L
    }

    private lateinit var pager: ViewPager
    private lateinit var menuItems: List<BetaMenuItem>
    private val pages = listOf(HomeFragment(), ListFilmBookFragment(), VoucherCouponFragment(), MoreFragment())
    private val handler = Handler(Looper.getMainLooper())
    private val countdown = Runnable { timeout() }
    private var countdownEnd = 0L

    var appParams: List<AppParamsModel>? = null
        private set

    var onlineVersion: String = ""

    var numberNotification: Int = 0
        set(value) {
            field = value
            supportFragmentManager.fragments.filterIsInstance<BaseFragment>().forEach { it.updateMenuNotifi(value) }
        }

    override fun isUsingBaseContent(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        pager = findViewById(R.id.pager)
        pager.offscreenPageLimit = pages.size
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getCount(): Int = pages.size
            override fun getItem(position: Int): Fragment = pages[position]
        }
        menuItems = listOf(R.id.menuHome, R.id.menuFilm, R.id.menuVoucher, R.id.menuMore).map { findViewById<BetaMenuItem>(it) }
        menuItems.forEachIndexed { index, item -> item.setOnClickListener { pager.currentItem = index } }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                menuItems.forEachIndexed { index, item -> item.changeSelected(index == position) }
            }
        })
        getAppParamsViaApi()
        loadNumberNotification()
        // Pages exist once the pager has laid out, so the link opens after that.
        intent.getStringExtra("data")?.let { pager.post { openNotification(it) } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.getStringExtra("data")?.let { pager.post { openNotification(it) } }
    }

    /** The device's back goes to the top screen's own back rule; with none open, as before. */
    override fun onBackPressed() {
        (supportFragmentManager.findFragmentById(R.id.contentLayout) as? BaseFragment)?.back() ?: super.onBackPressed()
    }

    /** A notification's payload (id, ScreenCode, RefId) opens its screen as an app link does. */
    private fun openNotification(data: String) {
        try {
            val json = JSONObject(data)
            openLink(json.optString("ScreenCode"), json.optString("RefId"))
        } catch (e: Exception) {
            logD(e.message ?: "")
        }
    }

    private fun openLink(screenCode: String?, refId: String?) {
        if (screenCode.isNullOrEmpty() || refId == null) return
        pages[pager.currentItem].provideAppLink(Pair(screenCode, refId))
    }

    fun openScreen(banner: BannerModel) {
        openLink(banner.screenCode, banner.refId)
    }

    fun openMenu() {
        pager.currentItem = pages.indexOfFirst { it is MoreFragment }
    }

    /** Closes every screen above the pager, shows home, then opens fragment when given. */
    fun backToHome(fragment: BaseFragment? = null) {
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        pager.currentItem = 0
        fragment?.let { openFragment(it) }
    }

    fun setAppParams(params: List<AppParamsModel>) {
        appParams = params
        params.firstOrNull { it.paramsCode == "app-version" }?.let { onlineVersion = it.value }
    }

    fun getAppParamsViaApi() {
        APIClient.shared.accountAPI.getAppParams().applyOn().subscribe({
            it.data?.let { params -> setAppParams(params) }
        }, { logD(it.message ?: "") })
    }

    private fun loadNumberNotification() {
        if (!Global.share().isLogin()) return
        APIClient.shared.accountAPI.getNumberNotificationUnread(if (App.shared().isLangVi()) "" else "en", Date().toStringFormat() ?: "")
            .applyOn().subscribe({
                numberNotification = it.data?.values?.sum() ?: 0
            }, { logD(it.message ?: "") })
    }

    /** Starts (or restarts) the seat hold: when it runs out, the booking is dropped. */
    fun startCountdown() {
        handler.removeCallbacks(countdown)
        countdownEnd = System.currentTimeMillis() + HOLD_TIME
        handler.postDelayed(countdown, HOLD_TIME)
    }

    fun stopCountdown() {
        handler.removeCallbacks(countdown)
        countdownEnd = 0
    }

    /** Told that the booking page timed out: ends the booking once the hold has run out. */
    fun checkCountDown() {
        if (System.currentTimeMillis() >= countdownEnd) timeout()
    }

    private fun timeout() {
        stopCountdown()
        showMessage(getString(R.string.time_booking_is_expried))
        backToHome()
    }

    fun call(phone: String) {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    fun openStore() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
