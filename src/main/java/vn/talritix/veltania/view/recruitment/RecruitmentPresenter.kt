/*
 * Loads recruitment news for the current app language, turns each item into a Notification with a
 * plain-text body, and passes the list to the attached view. The view is held through a
 * WeakReference, so a discarded screen is not kept alive, and each callback skips its work when
 * the reference is empty. attachView must run before getListNotification for loading and results
 * to reach the screen. detachView disposes the pending request and drops the view.
 */
package vn.talritix.veltania.view.recruitment

import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.getString
import android.os.Build
import android.text.Html
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.model.NewsModel
import vn.talritix.veltania.model.Notification

class RecruitmentPresenter : RecruitmentContractor.Presenter {
    /**
     * Holds the latest request so detachView can cancel it.
     */
    private var disposable: Disposable? = null
    private var view: WeakReference<RecruitmentContractor.View>? = null

    override fun attachView(view: RecruitmentContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        view?.clear()
        view = null
    }

    override fun getListNotification(page: Int) {
        // The loading indicator is hidden in both the success and the error callbacks.
        view?.get()?.apply { showLoading() }
        disposable = getCategories()
            .applyOn()
            .subscribe({
                view?.get()?.apply {
                    hideLoading()
                }
                var result = arrayListOf<Notification>()
                it?.forEach { item ->
                    val content = item.noi_dung_chi_tiet?.getOrNull(0)?.paragraphData?.paragraphContent?.run {
                        // FROM_HTML_MODE_COMPACT exists from API 24 (N); older devices use the
                        // one-argument form. Either way tags are stripped, so "<b>Hi</b>" becomes
                        // "Hi".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT).toString()
                        } else {
                            Html.fromHtml(this).toString()
                        }
                    } ?: ""
                    // A missing title becomes an empty string, and the source item is kept so a
                    // tap can open its detail.
                    val notif = Notification(item.tieu_de ?: "", content, item.dateString, true, item)
                    result.add(notif)
                }
                view?.get()?.apply {
                    showListNotifications(result)
                }
            }, {
                view?.get()?.apply {
                    hideLoading()
                    // Falls back to the error_server string when the throwable has no message.
                    showError(it.message ?: getString(R.string.error_server))
                }
            })
    }

    private fun getCategories(): Observable<ArrayList<NewsModel>> =
        APIClient.shared.ecmAPI.getRecruitment(App.shared().currentLang.run {
            // "en" is sent unchanged, and every other code, such as "fr", is sent as "vi".
            if (this != "en") {
                "vi"
            } else {
                this
            }
        }).map {
            it.data
        }

    /**
     * Fetches one news item by id and unwraps its data field.
     */
    private fun getRecruitment(id: String): Observable<NewsModel> =
        APIClient.shared.ecmAPI.getNewForCategoryNoParams(id).map {
            it.data
        }
}
