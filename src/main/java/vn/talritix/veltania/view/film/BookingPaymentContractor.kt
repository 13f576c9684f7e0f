/*
 * Declares the view and presenter pair for the booking payment step. The view supplies the
 * booking, film and show time models and a WebView, and it can render HTML through
 * showHtmlBooking. The presenter requests the booking payment, keeps an order id and records
 * tracking events.
 */
package vn.talritix.veltania.view.film

import android.content.Context
import android.webkit.WebView
import org.json.JSONException
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.FilmModel
import vn.talritix.veltania.model.RequestModel.CreateBookingModel
import vn.talritix.veltania.model.ShowTimeModel

interface BookingPaymentContractor {
    interface View : IBaseView {
        val viewContext: Context?
        fun getCreateBookingModel() : CreateBookingModel?
        fun getFilmModel () : FilmModel?
        fun getShowTimeModel() : ShowTimeModel?
        fun getWebView() : WebView
        fun showHtmlBooking(content: String)
    }
    interface Presenter : IBasePresenter<View> {
        fun getBookingPayment(booking: CreateBookingModel)
        fun trackingConfirm(method: String)

        /**
         * The tracking calls for payment success and failure may throw JSONException, so callers
         * must catch it.
         */
        @Throws(JSONException::class)
        fun trackingPaySuccess()

        @Throws(JSONException::class)
        fun trackingPayFail(errorCode: String?, errorMsg: String?)
        fun setOrderId(id: String?)
    }
}
