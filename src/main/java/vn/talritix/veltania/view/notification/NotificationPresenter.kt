/*
 * Loads the signed-in user's notifications from the API, maps each one to a Notification for the
 * view, and sends read requests. The view is held weakly between attachView and detachView. Every
 * callback goes through view?.get(), so results that arrive after detach, or after the view is
 * collected, are dropped. Loading is shown before the request and hidden on success or on error.
 */
package vn.talritix.veltania.view.notification

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.app.App
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.model.NewModel
import vn.talritix.veltania.model.NewNotification
import vn.talritix.veltania.model.NewsModel
import vn.talritix.veltania.model.Notification

class NotificationPresenter : NotificationContractor.Presenter {

    private var view: WeakReference<NotificationContractor.View>? = null
    /**
     * Holds the most recent subscription so detachView can dispose of it.
     */
    private var disposable: Disposable? = null

    override fun getListNotification(page: Int) {
        view?.get()?.showLoading()
        disposable = getNotifications().applyOn().subscribe({
            view?.get()?.hideLoading()
            // Missing fields get defaults: a null title becomes empty, a null readStatus counts as
            // read, and a null id becomes 0. The content is always empty.
            val data = it?.map {
                Notification(
                    it.title.orEmpty(),
                    "",
                    it.createdOnDate,
                    it.readStatus ?: true,
                    newNotification = it,
                    refId = it.refId,
                    id = it.id ?: 0,
                    screenCode = it.screenCode
                )
            }
            data?.let { d -> view?.get()?.showListNotifications(d) }
        }, {
            view?.get()?.hideLoading()
        })
    }

    override fun attachView(view: NotificationContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        view?.clear()
        view = null
    }

    private fun getNotifications(): Observable<ArrayList<NewNotification>> {
        // Without an account id no request is made. The empty Observable completes at once, so
        // neither the success handler nor the error handler runs.
        return if (Global.share().user?.accountId != null)
            APIClient.shared.ecmAPI.getNotifications().map { it.data }
        else
            Observable.empty()
    }

    private fun getCategories(): Observable<ArrayList<NewModel>> {
        val param = if (App.shared().currentLang != "en") "" else App.shared().currentLang
        return APIClient.shared.ecmAPI.getNotification(param).map { it.data }
    }

    private fun getNotificationDetail(id: String): Observable<ArrayList<NewsModel>> {
        return APIClient.shared.ecmAPI.getNewForCategory(id).map { it.data }
    }

    override fun readNotification(id: Int, screenCode: Int) {
        // Fire-and-forget: the body sends both values as strings, e.g. id 12 with screen code 3
        // gives {"id": "12", "ScreenCode": "3"}.
        disposable = APIClient.shared.ecmAPI.readNotificationV2(mapOf(
            "id" to id.toString(),
            "ScreenCode" to screenCode.toString()
        )).applyOn().subscribe()
    }
}
