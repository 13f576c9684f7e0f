/*
 * Loads the topic categories for the app's current language and passes them to a weakly held view,
 * wrapping the request in show and hide loading calls; detachView cancels the pending request.
 */
package vn.talritix.veltania.view.setting

import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.applyOn

class QuestionAnswerPresenter : QuestionAnswerContractor.Presenter {

    private var view: WeakReference<QuestionAnswerContractor.View>? = null

    private var disposable: Disposable? = null

    override fun getCategories() {
        view?.get()?.showLoading()
        // Read once per call, so a language change needs a new getCategories call to take effect.
        val currentLang = App.shared().currentLang
        disposable = APIClient.shared.ecmAPI.getTopic(currentLang).applyOn().subscribe({
            it.apply {
                if (isSuccess) {
                    data?.let { data ->
                        view?.get()?.showListCategories(data)


                    }
                }
            }
            // Hides loading even when isSuccess is false or data is null.
            view?.get()?.hideLoading()
        }, {
            view?.get()?.hideLoading()
        })
    }


    override fun attachView(view: QuestionAnswerContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        view?.clear()
        view = null
    }


}
