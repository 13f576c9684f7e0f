/*
 * Sends the app's launch to HomeActivity and closes this screen. If the start intent carries
 * "data", "id" or "google.message_id", HomeActivity gets a "data" string: either the given one or
 * JSON text built from the id, screen code and RefId extras. Otherwise HomeActivity starts as the
 * root of a new task.
 */
package vn.talritix.veltania.view

import android.content.Intent
import android.os.Bundle

import vn.talritix.veltania.base.BaseActivity

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
        if (intent.extras != null && (intent.getStringExtra("data") != null || intent.getStringExtra("id") != null || intent.getStringExtra("google.message_id") != null)) {
            val i = Intent(this, HomeActivity::class.java)
            // An existing "data" extra passes through unchanged. Otherwise "SreenCode" is read
            // before "ScreenCode". Any missing extra is written into the JSON as the quoted text
            // "null".
            i.putExtra("data", if(intent.getStringExtra("data") != null) intent.getStringExtra("data") else """
                    {
                        "id": "${intent.getStringExtra("id")}",
                        "ScreenCode": "${intent.getStringExtra("SreenCode") ?: intent.getStringExtra("ScreenCode")}",
                        "RefId": "${intent.getStringExtra("RefId")}"
                    }
                """)
            startActivity(i)
            finish()
        } else {
            val i = Intent(this, HomeActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes any existing activities, so HomeActivity
            // becomes the only screen in the task.
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
            finish()
        }

    }
}
