/*
 * Pairs a view and a presenter for the tabbed film screen; neither adds members.
 */
package vn.talritix.veltania.view.film

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView

interface ListFilmBookContractor {
    interface View : IBaseView {

    }

    interface Presenter : IBasePresenter<View> {
    }
}
