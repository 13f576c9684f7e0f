/*
 * Holds the settings view only through a weak reference and clears it on detach; it performs no
 * requests or other work.
 */
package vn.talritix.veltania.view.setting

import java.lang.ref.WeakReference

class SettingPresenter : SettingContractor.Presenter{

    private var view: WeakReference<SettingContractor.View>? = null

    override fun attachView(view: SettingContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        view?.clear()
        view = null
    }
}
