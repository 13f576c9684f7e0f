/*
 * Supplies one app-wide device identifier: a random UUID that is created on first use, stored in
 * preferences, and reused on later calls and launches.
 */
package vn.talritix.veltania.helper.extension

import java.util.UUID

class DeviceHelper {

    private var sID: String? = null

    companion object {

        val shared = DeviceHelper()
    }

    /**
     * Synchronized so that concurrent first calls cannot each generate and store a different UUID.
     */
    @Synchronized
    fun deviceId(): String {
        if (sID == null) {
            sID = PreferencesHelper.shared.getStringValue("PREF_UNIQUE_ID")
            if (sID == null) {
                sID = uuid()
                PreferencesHelper.shared.putValue("PREF_UNIQUE_ID", sID!!)
            }
        }
        return sID ?: ""
    }

    private fun uuid(): String {
        return UUID.randomUUID().toString()
    }
}
