/*
 * Empty contract pairing the settings view and presenter; neither adds members to its base
 * interface.
 */
package vn.talritix.veltania.view.setting

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView

interface SettingContractor {
    interface View : IBaseView {

    }

    interface Presenter : IBasePresenter<SettingContractor.View> {

    }
}
