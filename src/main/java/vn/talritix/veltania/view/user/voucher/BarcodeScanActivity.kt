/*
 * Opens the back camera to scan one QR code and returns its text to the caller. The decoded text
 * is put under the extra key "data" and set as an OK result, then the activity finishes;
 * AddVoucherFragment reads that key. The preview starts in onResume and its resources are released
 * in onPause, so the camera is held only while the screen is in the foreground. Tapping the
 * scanner view calls startPreview again. A camera error only shows a toast.
 */
package vn.talritix.veltania.view.user.voucher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.budiyev.android.codescanner.ScanMode
import com.google.zxing.BarcodeFormat
import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.click
import vn.talritix.veltania.helper.thirtypart.LocaleHelper

class BarcodeScanActivity : AppCompatActivity() {

    private lateinit var codeScanner: CodeScanner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_scan)

        val scannerView = findViewById<CodeScannerView>(R.id.scanner_view)
        codeScanner = CodeScanner(this, scannerView)

        codeScanner.camera = CodeScanner.CAMERA_BACK
        codeScanner.formats = listOf(BarcodeFormat.QR_CODE)

        codeScanner.autoFocusMode = AutoFocusMode.SAFE
        // Single scan mode, together with the finish call in the decode callback, means the first
        // successful decode ends the scan.
        codeScanner.scanMode = ScanMode.SINGLE
        codeScanner.isAutoFocusEnabled = true
        codeScanner.isFlashEnabled = false

        // The result and finish are posted to the UI thread before they touch the activity.
        codeScanner.decodeCallback = DecodeCallback {
            runOnUiThread {

                val bundle = Bundle()

                bundle.putString("data", it.text)

                Intent().also { intent ->
                    intent.putExtras(bundle)
                    setResult(Activity.RESULT_OK, intent)
                }

                finish()
            }
        }

        // No result is set on this path, so if the user backs out the caller receives the default
        // cancelled result.
        codeScanner.errorCallback = ErrorCallback {
            runOnUiThread {
                Toast.makeText(
                    this,
                    "Camera initialization error: ${it.message}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        scannerView.setOnClickListener {
            codeScanner.startPreview()
        }
        findViewById<AppCompatImageView>(R.id.btnBack).click { finish() }
    }

    override fun onResume() {
        super.onResume()
        codeScanner.startPreview()
    }

    override fun onPause() {
        // Resources are released before super.onPause so the camera is freed as the screen leaves
        // the foreground; onResume starts the preview again.
        codeScanner.releaseResources()
        super.onPause()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
