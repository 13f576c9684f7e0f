/*
 * Shows the app's version label and, when the hosting HomeActivity has an online version that
 * versionCompare ranks below "2.7.2" (a negative result), fills in the newest-version text and
 * shows an upgrade button that calls the activity's openStore.
 */
package vn.talritix.veltania.view.setting

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.helper.extension.versionCompare
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.view.HomeActivity

class VersionFragment : BaseFragment() {

    companion object {
        const val versionDev  = "dev.09.08.1"
    }

    override fun getLayoutRes(): Int = R.layout.fragment_version

    override fun isShowToolbar(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatTextView>(R.id.tvVersion).text = "2.7.2"
        // The as? cast and orEmpty give an empty string when the fragment has no HomeActivity or
        // it has no onlineVersion, so the block below is skipped.
        val onlineVersion = (activity as? HomeActivity)?.onlineVersion.orEmpty()
        // The empty check comes first, so versionCompare only ever runs on a non-empty string.
        if (onlineVersion.isNotEmpty() && onlineVersion.versionCompare("2.7.2") < 0) {
            view.findViewById<AppCompatTextView>(R.id.tvNewestVersion).text = getString(R.string.lastest_version, onlineVersion)
            view.findViewById<AppCompatButton>(R.id.btnUpgrade).visible()
            // The listener casts activity again at click time, so a click with no HomeActivity
            // attached does nothing.
            view.findViewById<AppCompatButton>(R.id.btnUpgrade).setOnClickListener {
                (activity as? HomeActivity)?.openStore()
            }
        }
    }
}
