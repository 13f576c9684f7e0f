/*
 * Loads a single question-and-answer entry by id and hands it to a weakly held view, showing a
 * loading indicator for the request's lifetime; detachView cancels any pending request.
 */
package vn.talritix.veltania.view.setting

import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.helper.extension.applyOn

class QADetailPresenter : QADetailContractor.Presenter {

    private var view: WeakReference<QADetailContractor.View>? = null
    private var disposable: Disposable? = null

    override fun getQADetail(qaId: String) {
        view?.get()?.showLoading()
        disposable = APIClient.shared.ecmAPI.getFAQ(qaId).applyOn().subscribe({
            it.apply {
                if (isSuccess) {
                    data?.let { data ->
                        view?.get()?.showListQADetail(data)
                    }
                }
            }
            // Reached for every emitted response, even one with isSuccess false or null data, so
            // loading ends on each outcome.
            view?.get()?.hideLoading()
        }, {
            view?.get()?.hideLoading()
        })
    }


    override fun attachView(view: QADetailContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        view?.clear()
        view = null
    }
}
