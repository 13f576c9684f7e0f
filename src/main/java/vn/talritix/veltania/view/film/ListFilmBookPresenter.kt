/*
 * Holds only a weak reference to its view between attachView and detachView; it loads no data.
 */
package vn.talritix.veltania.view.film

import java.lang.ref.WeakReference

class ListFilmBookPresenter : ListFilmBookContractor.Presenter {
    private var view: WeakReference<ListFilmBookContractor.View>? = null
    override fun attachView(view: ListFilmBookContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        this.view?.clear()
        this.view = null
    }

}
