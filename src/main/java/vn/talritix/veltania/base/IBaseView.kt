/*
 * Screen callbacks for presenters. showAlert defaults to showError, shown as a non-toast.
 */
package vn.talritix.veltania.base

interface IBaseView {
    fun showLoading(text: String? = null)
    fun hideLoading()
    fun showError(message: String, isToast: Boolean = false)
    fun showAlert(message: String) {
        showError(message)
    }
    fun back()
    fun onRefresh()
    fun onLoadmore()
}
