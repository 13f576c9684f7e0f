/*
 * Supplies a shared base for screens: it applies the locale from LocaleHelper before the context
 * attaches, sets window flags in onCreate, hosts fragments in a content container and shows simple
 * alert dialogs. Location flows through getMyLocation, which checks permission, picks an enabled
 * provider, reads cached fixes and requests single updates that come back through
 * onLocationChanged. When no provider is on, enableLocation connects a GoogleApiClient and then
 * asks Play services to resolve the location settings, or opens the system settings screen when
 * Play services are missing. Answers from the permission prompt and the settings dialog re-enter
 * through onRequestPermissionsResult and onActivityResult, and each new fix is pushed to the
 * weakly held callbacks in listenerLocationChange. The class also acts as an Executor that runs
 * tasks on the calling thread.
 */
package vn.talritix.veltania.base

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleObserver
import vn.talritix.veltania.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.bind
import vn.talritix.veltania.helper.extension.getColor
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.toast
import vn.talritix.veltania.helper.thirtypart.LocaleHelper
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

/**
 * Subclasses override contentFragment and isUsingBaseContent to choose the root fragment and
 * whether the shared layout is set; the LocationListener methods below receive the
 * requestSingleUpdate callbacks on the main looper.
 */
abstract class BaseActivity : AppCompatActivity(), LifecycleObserver, LocationListener, Executor {

    companion object {
        val TAG: String = "BaseActivity"
    }

    /**
     * Root fragment for addContentFragmentIfEmpty; null means nothing is added.
     */
    open fun contentFragment(): BaseFragment? = null

    /**
     * When false, onCreate sets no layout, and openFragment then only commits if bind finds the
     * container in whatever view the subclass sets.
     */
    open fun isUsingBaseContent(): Boolean = true

    /**
     * Built by enableLocation and reused while it stays connected.
     */
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Last fix seen; written by getMyLocation, the fused-client callback, onLocationChanged and
     * onProviderEnabled.
     */
    private var location: Location? = null
    /**
     * Fetched in getMyLocation on first use; getEnabledLocationProvider returns null while it is
     * still null.
     */
    protected var locationManager: LocationManager? = null
    /**
     * Request code for the resolution started in showDialogEnable, matched in onActivityResult.
     */
    protected val REQUEST_CHECK_SETTINGS: Int = 127

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so the window flags and input mode are already in place when
        // the base layout is set.
        settingTranfStatus()
        if (isUsingBaseContent()) {
            setContentView(R.layout.activity_base)
        }
    }

    /**
     * Adds the root fragment once: if the container already holds a fragment, for example one
     * restored by the fragment manager, it returns without adding a duplicate.
     */
    open fun addContentFragmentIfEmpty() {
        Log.d(TAG, "addContentFragmentIfEmpty ")
        val hasConent = supportFragmentManager.findFragmentById(com.solrelix.veltania.R.id.contentLayout) != null
        if (hasConent) {
            return
        }
        val fragment = contentFragment() ?: return
        Log.d(TAG, "addContentFragmentIfEmpty begin")
        // The entry goes on the back stack as "Root", so a back press can pop it and leave the
        // container empty; commit throws if called after the state has been saved, unlike the
        // commit in openFragment.
        supportFragmentManager.beginTransaction()
                .add(com.solrelix.veltania.R.id.contentLayout, fragment)
                .addToBackStack("Root")
                .commit()
        Log.d(TAG, "addContentFragmentIfEmpty done")
    }

    /**
     * From KitKat lets the window draw beyond the screen decor, from Lollipop colors the
     * navigation bar, and keeps the keyboard hidden at start and panning the content instead of
     * resizing it.
     */
    fun settingTranfStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = R.color.colorPrimaryDark.getColor()
            }
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }

    /**
     * Undoes the no-limits flag and switches to resize mode so content shrinks for the keyboard;
     * the navigation bar color set earlier is left as it is.
     */
    fun disableTranfStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    /**
     * Wraps the base context through LocaleHelper before anything reads resources, so they resolve
     * in the locale it returns.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

    /**
     * Adds rather than replaces, so earlier fragments stay in the container beneath the new one.
     * commitAllowingStateLoss lets this run after onSaveInstanceState, at the cost of the
     * transaction being lost if the activity is then restored. Nothing happens when bind finds no
     * container.
     */
    open fun openFragment(fragment: BaseFragment, addToBackStack: Boolean = true, name: String? = null) {
        bind<ViewGroup>(com.solrelix.veltania.R.id.contentLayout)?.apply {
            val fm = supportFragmentManager.beginTransaction()
            // The first two animations play for this add, the last two when the entry is popped.
            fm.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
            fm.add(com.solrelix.veltania.R.id.contentLayout, fragment)
            if (addToBackStack) {
                fm.addToBackStack(name)
            }
            fm.commitAllowingStateLoss()
        }
    }

    /**
     * Pops asynchronously; the pop runs when the fragment manager next executes pending
     * transactions.
     */
    fun popBackStack(name: String, flags: Int) {
        supportFragmentManager.popBackStack(name, flags)
    }

    /**
     * Pops right away and reports whether anything matched name.
     */
    fun popBackStackImmediate(name: String, flags: Int): Boolean {
        return supportFragmentManager.popBackStackImmediate(name, flags)
    }

    /**
     * Button listeners are given as null to the builder and set in the show listener instead,
     * because builder handlers always dismiss the dialog. Here a click only runs the handler, so a
     * handler must dismiss the dialog itself or it stays open; setCancelable(false) also blocks
     * the back key and outside taps.
     */
    fun showConfirm(title: String? = null, content: String, rightButtonTitle: String = "Đồng ý", handlerRight: ((dialog: DialogInterface) -> Unit)? = null, leftButtonTitle: String? = null, handlerLeft: ((dialog: DialogInterface) -> Unit)? = null, handleShow: ((dialog: DialogInterface) -> Unit)? = null) {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setPositiveButton(rightButtonTitle, null)
        title?.let {
            builder.setTitle(it)
        }
        leftButtonTitle?.let {
            // The negative button exists only when a left title is given; otherwise getButton
            // returns null below and handlerLeft is never attached.
            builder.setNegativeButton(leftButtonTitle, null)
        }
        builder.setMessage(content)
        val dialog = builder.create()
        dialog.setOnShowListener { dialogInterface ->
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton?.setOnClickListener {
                handlerRight?.invoke(dialogInterface)
            }
            val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            negativeButton?.setOnClickListener {
                handlerLeft?.invoke(dialogInterface)
            }
            // handleShow runs after both button listeners are in place.
            handleShow?.invoke(dialogInterface)
        }
        dialog.show()
    }

    /**
     * One-button notice: the button only dismisses, and back or outside taps cannot close the
     * dialog.
     */
    fun showMessage(
            content: String,
            leftButtonTitle: String = "OK"
    ) {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setNegativeButton(
                leftButtonTitle, null
        )
        builder.setMessage(content)
        builder.create().show()
    }


    /**
     * Height taken by the on-screen navigation bar: real display height minus usable height, e.g.
     * 2340 real and 2210 usable give 130 pixels; 0 when the bar takes no space.
     */
    protected open fun getSoftButtonsBarSizePort(): Int {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // Read before getRealMetrics overwrites the same metrics object.
        val usableHeight = metrics.heightPixels
        windowManager.defaultDisplay.getRealMetrics(metrics)
        val realHeight = metrics.heightPixels
        return if (realHeight > usableHeight)
            realHeight - usableHeight
        else
            0
    }

    /**
     * True only for ConnectionResult.SUCCESS; any other status, such as an out-of-date service,
     * counts as unavailable.
     */
    fun isHasPlayService(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)
        return result == ConnectionResult.SUCCESS
    }

    /**
     * Silent lookup: no permission prompt, no toast and no settings dialog.
     */
    fun getMyLocation(): Location? = getMyLocation(false)

    /**
     * Returns the best fix available now and requests single updates so a later fix arrives
     * through onLocationChanged; null tells the caller to wait for listenerLocationChange. The
     * stored location is returned early only when isRefresh is true; otherwise the lookup runs
     * again.
     */
    fun getMyLocation(isShowEnableLocation: Boolean, isRefresh: Boolean = false): Location? {
        if (location != null && isRefresh) {
            return location
        }
        // Without both permissions it returns null; with isShowEnableLocation the runtime request
        // is made and the lookup resumes in onRequestPermissionsResult.
        if (!checkLocationPermission(isShowEnableLocation)) return null

        if (locationManager == null) {
            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }

        // No enabled provider: optionally tell the user and start the enable flow, still register
        // a GPS single update so a fix can arrive once GPS is on, and return null.
        val provider = getEnabledLocationProvider(applicationContext) ?: run {
            if (isShowEnableLocation) {
                getString(R.string.your_location_could_not_be_determined).toast()
                enableLocation()
            }

            locationManager?.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper())
            return null
        }

        if (locationManager == null) return null

        try {
            locationManager?.let {

                // Reads the provider's cached fix and also asks for a fresh one, so
                // onLocationChanged may later replace what is returned here.
                location = it.getLastKnownLocation(provider)
                locationManager?.requestSingleUpdate(provider, this, Looper.getMainLooper())

                // If the chosen provider has no cached fix, GPS's cached fix is tried next, with
                // its own update request.
                if (location === null) {
                    locationManager?.requestSingleUpdate(provider, this, Looper.getMainLooper())

                    location = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    locationManager?.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper())
                }
                // Last resort: the fused client answers asynchronously, so this call returns null
                // and a non-null result reaches listeners through onLocationChanged; a failed or
                // empty task leaves location null.
                if (location == null) {
                    //using google
                    LocationServices.getFusedLocationProviderClient(this).lastLocation.addOnCompleteListener { task ->
                        val result = if (task.isSuccessful) task.result else null
                        location = result
                        if (result == null) return@addOnCompleteListener
                        onLocationChanged(result)
                    }
                    return null
                }
            }
        } catch (ex: Exception) {

            // Any exception from the location calls, such as a SecurityException, yields null.
            return null
        }
        return location
    }

    /**
     * Prefers GPS over network. Each check is guarded on its own, so an exception from one still
     * lets the other be used; null when both are off or locationManager is unset.
     */
    private fun getEnabledLocationProvider(context: Context): String? {
        locationManager?.apply {
            var isGpsProviderEnabled = false
            var isNetworkProviderEnabled = false
            try {
                isGpsProviderEnabled = isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            try {
                isNetworkProviderEnabled = locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        ?: false
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return if (isGpsProviderEnabled) {
                LocationManager.GPS_PROVIDER
            } else if (isNetworkProviderEnabled) {
                LocationManager.NETWORK_PROVIDER
            } else {
                null
            }
        }
        return null
    }

    /**
     * Checks without prompting.
     */
    fun checkLocationPermission(): Boolean {
        return checkLocationPermission(false);
    }

    /**
     * True only when fine and coarse are both granted. The prompt asks for fine only, and request
     * code 12 routes its answer to onRequestPermissionsResult.
     */
    private fun checkLocationPermission(isShowEnabled: Boolean): Boolean {
        val locationAccessPermission = (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        if (!locationAccessPermission && isShowEnabled) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    12)
        }
        return locationAccessPermission
    }

    /**
     * Reuses a connected client; otherwise builds a new one whose onConnected shows the settings
     * prompt, so the prompt waits for the connection. A suspended connection is reconnected, a
     * failed one is only logged.
     */
    fun enableLocation() {
        if (googleApiClient?.isConnected == true) {
            showDialogEnable()
        } else {
            googleApiClient = GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                        override fun onConnected(bundle: Bundle?) {
                            showDialogEnable()
                        }

                        override fun onConnectionSuspended(i: Int) {
                            googleApiClient?.connect()
                        }

                    })
                    .addOnConnectionFailedListener {
                        Log.d("Location error", "Location error " + it.errorCode)
                    }.build()
            googleApiClient?.connect()
        }
    }


    /**
     * Without Play services it falls back to the plain GPS prompt. Otherwise it asks Play services
     * whether the current settings satisfy a high-accuracy request with a 1000 ms interval and 10
     * ms fastest interval, with setAlwaysShow asking for the dialog whenever resolution is needed.
     */
    private fun showDialogEnable() {
        if (!isHasPlayService()) {
            displayPromptForEnablingGPS(this)
            return
        }
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = (1 * 1000).toLong()
        locationRequest.fastestInterval = 10
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)


        LocationServices.SettingsApi.checkLocationSettings(
                googleApiClient,
                builder.build()
        ).setResultCallback { result ->
            val status = result.status
            // Only RESOLUTION_REQUIRED leads to an action; other status codes are not handled
            // here. The user's choice comes back to onActivityResult under REQUEST_CHECK_SETTINGS.
            when (status.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->

                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the result
                        // in onActivityResult().
                        status.startResolutionForResult(this, REQUEST_CHECK_SETTINGS)
                    } catch (e: IntentSender.SendIntentException) {
                        // Ignore the error.
                    }
            }
        }
    }

    /**
     * Open starts the system location settings screen and closes the dialog; Cancel only closes
     * it. No result comes back from that screen to this activity.
     */
    fun displayPromptForEnablingGPS(activity: Activity) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(activity)
        val action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
        val message = App.shared().getString(R.string.do_you_want_open_GPS)
        builder.setMessage(message)
                .setPositiveButton(R.string.open.getString()) { d, id ->
                    val intent = Intent(action)
                    activity.startActivity(intent)
                    d.dismiss()
                }
                .setNegativeButton(R.string.cancel.getString()) { d, id -> d.cancel() }
        builder.create().show()
    }

    /**
     * When fine location is granted through the prompt from checkLocationPermission, the lookup
     * reruns with prompts enabled and isRefresh true, which returns the stored fix at once if one
     * exists.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 12) {
            for ((index, permission) in permissions.withIndex()) {
                if (permission == Manifest.permission.ACCESS_FINE_LOCATION && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    getMyLocation(true, true)
                }
            }
        }
    }

    /**
     * After the user accepts the settings dialog, a silent lookup runs and its result, which may
     * be null while updates are still pending, goes to each live listener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == RESULT_OK) {
            //notify
            val mLocation = getMyLocation()
            listenerLocationChange.forEach {
                it.get()?.invoke(mLocation)
            }
        }
    }


    /**
     * Stores the fix and notifies listeners; reached from requestSingleUpdate on the main looper
     * and from the fused-client result.
     */
    override fun onLocationChanged(location: Location) {
        this.location = location
        listenerLocationChange.forEach {
            it.get()?.invoke(location)
        }
    }

    /**
     * Fills location from the newly enabled provider's cache only when no fix is known yet; it
     * returns without reading when both permissions are denied, and listeners are not notified.
     */
    override fun onProviderEnabled(provider: String) {
        if (location == null && locationManager != null) {
            if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return
            }
            location = locationManager?.getLastKnownLocation(provider)
        }
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    /**
     * Callbacks are held weakly so a registered lambda does not keep its owner alive; a collected
     * one yields null from get() and is skipped. Callers must keep their own strong reference to
     * the lambda, or it can be collected and never called.
     */
    val listenerLocationChange: ArrayList<WeakReference<((Location?) -> Unit)>> = ArrayList()

    /**
     * Adds the light flag so status bar icons turn dark on the white bar, keeping the other
     * visibility flags.
     */
    fun setLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.WHITE
        }
    }

    /**
     * Clears only the light-status-bar bit and restores the primary dark color.
     */
    fun clearLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            window.statusBarColor = R.color.colorPrimaryDark.getColor()
        }
    }


    /**
     * Runs the reCAPTCHA check and passes the token to [listener]: an empty string when
     * Google Play services are unavailable, null on failure or cancellation.
     */
    fun checkCaptcha(listener: (String?) -> Unit) {
        val isAvail = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
        if (!isAvail) {
            listener("")
            return;
        }
        // Shadows the parameter with a holder. Each outcome clears it, so the callback runs at
        // most once and the pending task keeps it only until then.
        val listener = java.util.concurrent.atomic.AtomicReference(listener)
        SafetyNet.getClient(this /* context */).verifyWithRecaptcha(
                "YOUR_RECAPTCHA_SITE_KEY")
                .addOnSuccessListener { response ->
                    // Indicates communication with reCAPTCHA service was
                    // successful.
                    val userResponseToken = response.tokenResult
                    listener.get()?.invoke(userResponseToken)
                    listener.set(null);
                }
                .addOnFailureListener { e ->
                    if (e is ApiException) {
                        // An error occurred when communicating with the
                        // reCAPTCHA service. Refer to the status code to
                        // handle the error appropriately.
                        Log.d(TAG, "Error: ${CommonStatusCodes.getStatusCodeString(e.statusCode)}")
                    } else {
                        // A different, unknown type of error occurred.
                        Log.d(TAG, "Error: ${e.message}")
                    }
                    listener.get()?.invoke(null)
                    listener.set(null);
                }.addOnCanceledListener {
                    listener.get()?.invoke(null)
                    listener.set(null);
                }
    }

    /**
     * Runs the task at once on the calling thread; a null task is ignored, so passing this
     * activity as an Executor gives no thread switch.
     */
    override fun execute(runnable: Runnable?) {
        runnable?.run()
    }

}
