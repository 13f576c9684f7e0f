/*
 * Collects a voucher code and PIN, either typed in or filled from a scanned QR code, and hands
 * them to the presenter for registration. The scan button checks the camera permission. It
 * requests the permission under code 113 when it is missing, and launches BarcodeScanActivity
 * under code 114 once it is granted. The scanner's text comes back in onActivityResult and is
 * split on hyphens into the code field and an optional PIN field. On success a dialog is shown,
 * and closing it calls the creator's listener with true before navigating back.
 */
package vn.talritix.veltania.view.user.voucher

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.click
import vn.talritix.veltania.helper.extension.showDialogSuccess

class AddVoucherFragment : BaseFragment(), AddVoucherContractor.View {
    companion object {
        /**
         * This is the only place listener is set, so an instance built any other way never reports
         * success to a caller.
         */
        fun getInstance(listener: (Boolean) -> Unit) : AddVoucherFragment{
            val fragment = AddVoucherFragment()
            fragment.listener = listener
            return fragment
        }
    }

    private var listener : ((Boolean)-> Unit)? = null
    private val presenter =  AddVoucherPresenter()

    override fun getLayoutRes(): Int  = R.layout.fragment_add_voucher

    override fun isShowToolbar(): Boolean = false

    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): IBasePresenter<IBaseView>? = presenter as? IBasePresenter<IBaseView>


    override fun showAddVoucherSuccess() {
        // When the fragment has no context, no dialog appears and the listener is not called
        // either.
        context?.let {
            showDialogSuccess(it, getString(R.string.add_new_success),getString(R.string.add_voucher_success)){
                listener?.invoke(true)
                back()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatImageView>(R.id.btnScan).click {
            // Request code 114 is the one onActivityResult checks for the scanner's result.
            if(context != null && ActivityCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                startActivityForResult(Intent(activity, BarcodeScanActivity::class.java),114)
            }else{
                activity?.let {
                    // The fragment's own requestPermissions is used, so the answer arrives in
                    // onRequestPermissionsResult below under code 113.
                    requestPermissions(arrayOf(Manifest.permission.CAMERA),113)
                }
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.btnRegister).click {
            val voucherCode = requireView().findViewById<AppCompatEditText>(R.id.edtCouponCode).text.toString().trim()
            val voucherPin = requireView().findViewById<AppCompatEditText>(R.id.edtCouponPin).text.toString().trim()

            // Both values must be non-blank after trimming; for example, a PIN of only spaces
            // shows the empty-field notice instead of calling the presenter.
            if(voucherCode.isNotEmpty() && voucherPin.isNotEmpty()){
                presenter.registerVoucher(voucherCode,voucherPin)
            }else{
                showNotice(getString(R.string.voucher_code_can_not_empty))
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, since the camera is the only permission requested.
        if (requestCode == 113 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(Intent(activity, BarcodeScanActivity::class.java),114)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 114 && resultCode == Activity.RESULT_OK && data != null) {
            val resultData = data.getStringExtra("data")

            if (resultData != null) {

                // Scanned text is "code" or "code-pin"
                val info = resultData.split("-")

                // For example, "ABC-123" fills code ABC and PIN 123, "ABC" fills only the code,
                // and "A-B-C" splits into three parts and leaves both fields unchanged.
                if (info.size <= 2 && info.isNotEmpty()) {
                    requireView().findViewById<AppCompatEditText>(R.id.edtCouponCode).setText(info[0])

                    if (info.size == 2) {
                        requireView().findViewById<AppCompatEditText>(R.id.edtCouponPin).setText(info[1])
                    }
                }
            }

        }
    }

    override fun onDestroyView() {
        // Cleared here so the callback is not held past the view's lifetime.
        listener = null
        super.onDestroyView()
    }

}
