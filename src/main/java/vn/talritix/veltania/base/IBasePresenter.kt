/*
 * Presenter contract: attachView hands over the view, and detachView releases it.
 */
package vn.talritix.veltania.base

interface IBasePresenter<V : IBaseView> {
    fun attachView(view: V)
    fun detachView()
}
