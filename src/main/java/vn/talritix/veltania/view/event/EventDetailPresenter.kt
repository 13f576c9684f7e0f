/*
 * Loads event and notification details from the API and passes them to a weakly held view. Each
 * request keeps its own Disposable, so detachView cancels both. Errors only tell the view to hide
 * loading. A response whose data is null is ignored, and a view that is already gone is skipped
 * through the null-safe get. attachView must be called before results can reach anything.
 */
package vn.talritix.veltania.view.event

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.model.NewsModel
import vn.talritix.veltania.model.NotificationDetail

class EventDetailPresenter : EventDetailContractor.Presenter {
    private var dispoable: Disposable? = null
    private var dispoableNotification: Disposable? = null
    /**
     * Held weakly so that a pending request does not keep a destroyed fragment alive.
     */
    private var view: WeakReference<EventDetailContractor.View>? = null

    override fun getEventDetails(id: String) {
        // The notification request has its own field, so detachView disposes both.
        dispoable = APIClient.shared.ecmAPI.getNewWithId(id)
            .applyOn().subscribe({
                if (it.data != null) {
                    // The data is cast to NewsModel here; a response of another type would throw
                    // inside the success callback.
                    view?.get()?.showEventDetail(it.data as NewsModel)
                }
            }, {
                view?.get()?.hideLoading()
            })
    }

    override fun getNotificationDetails(id: Int) {
        dispoableNotification = APIClient.shared.ecmAPI.getNotificationDetail(id = id)
            .applyOn().subscribe({
                if (it.data != null) {
                    view?.get()?.showNotification(it.data as NotificationDetail)
                }
            }, {
                view?.get()?.hideLoading()
            })
    }

    override fun readNotification(id: Int) {
    }

    override fun attachView(view: EventDetailContractor.View) {
        this.view = WeakReference(view)
    }

    /**
     * Disposing first stops callbacks, then the reference is cleared and dropped so later calls
     * find no view.
     */
    override fun detachView() {
        dispoable?.dispose()
        dispoableNotification?.dispose()
        view?.clear()
        view = null
    }
}
