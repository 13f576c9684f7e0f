/*
 * Pushes the signed-in user's profile and named app events to both Mixpanel and Firebase
 * Analytics. One lazily created shared instance carries no state of its own; the Mixpanel client
 * and the last chosen theater name live in companion fields that all callers share. setToken has
 * to run first, because every Mixpanel call goes through the nullable client and is skipped while
 * it is null, though Firebase calls still run. Each event helper packs its arguments into a
 * JSONObject and passes it to track, which updates the user profile from Global and then logs the
 * event to both services.
 */
package vn.talritix.veltania.global

import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject
import java.util.Calendar
import java.util.Date
import vn.talritix.veltania.helper.extension.toDate

class Tracking {

    companion object {
        /**
         * Set by the first share() call and returned unchanged by every later one.
         */
        var instance: Tracking? = null
        /**
         * Null until setToken runs; while null, every Mixpanel call in this class is skipped
         * through the safe calls.
         */
        var mixpanel : MixpanelAPI? = null
        /**
         * Written by selectTheater and cleared by logout; while non-null, every track call that
         * finds a usable user id adds it to that user's profile.
         */
        var lastTheature : String? = null

        /**
         * The !! cannot fail here, because instance was assigned just above whenever it was null.
         */
        fun share() : Tracking {
            if(instance == null) {
                instance = Tracking()
            }
            return instance!!
        }
    }

    /**
     * Replaces the shared client, so events tracked after this call go to the client for this
     * token.
     */
    fun setToken(context : Context?, token : String) {
        mixpanel = MixpanelAPI.getInstance(context, token)
    }

    /**
     * Runs three steps in order: a profile update (only when a usable user id exists), the
     * Mixpanel event (only for a non-empty name), and the Firebase event (only with a non-null
     * context and name); each step is skipped on its own.
     */
    fun track(context: Context?, event: String?, properties : JSONObject?) {
        // Stays false when context is null, so a null context reports push as disabled, not
        // unknown.
        var pushEnable = false
        if (context != null) {
            pushEnable = NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
        // Fall back to the account id when there is no usable user id
        var userId = Global.share().user?.userId
        // A user id of "1" counts as unusable, the same as empty: userId "1" with accountId "42"
        // sends the profile and events under "42".
        if(userId.isNullOrEmpty() || userId == "1") {
            userId = Global.share().user?.accountId
        }

        // When the account id is also empty or "1", the whole profile update is skipped, but the
        // event below is still sent.
        if(!userId.isNullOrEmpty() && userId != "1") {
            val created = Global.share().user?.createdOnDate
            val picture = Global.share().user?.picture
            val email = Global.share().user?.email
            val name = Global.share().user?.fullName
            val phone = Global.share().user?.phoneOffice
            val gender = Global.share().user?.gender
            val birthDate = Global.share().user?.birthDate
            val city = Global.share().user?.addressCity
            val className = Global.share().user?.className
            val pointAccumulated = Global.share().user?.totalAccumulatedPoints
            val pointAvailable = Global.share().user?.availablePoint
            val totalPoint = Global.share().user?.totalPoint
            // Taken once per call and used only as last_purchase_date on pay_success.
            val date = Date()
            var d : Int? = null
            var m : Int? = null
            var y : Int? = null
            var calendar = Calendar.getInstance()
            // When birthDate is null, dob is null and d, m and y stay null, so the ddob, mdob and
            // ydob properties are left out below.
            val dob = birthDate?.toDate("yyyy-MM-dd'T'HH:mm:ss")
            if(dob != null) {
                calendar.time = dob
                d = calendar.get(Calendar.DATE)
                // Calendar.MONTH is zero-based, so one is added: "1990-03-15T00:00:00" gives ddob
                // 15, mdob 3, ydob 1990, and mdob runs 1 to 12.
                m = calendar.get(Calendar.MONTH) + 1
                y = calendar.get(Calendar.YEAR)
            }

            // Identifies before the people update so that the properties land on this id's
            // profile.
            Tracking.mixpanel?.identify(userId)

            // JSONObject.put with a null value removes the key, so any missing user field is left
            // out of the profile rather than sent as null.
            val json = JSONObject()
            json.put("\$distinct_id", userId)
            json.put("\$create", created)
            json.put("\$avatar", picture)
            json.put("\$email", email)
            json.put("\$name", name)
            json.put("\$phone", phone)
            json.put("gender", gender)
            json.put("dob", birthDate)
            json.put("ddob", d)
            json.put("mdob", m)
            json.put("ydob", y)
            json.put("membership_class", className)
            json.put("point_accumulated", pointAccumulated)
            json.put("point_available", pointAvailable)
            json.put("total_point", totalPoint)
            json.put("city", city)
            json.put("push_enabled", pushEnable)
            json.put("user_id", userId)
            // Only the pay_success event stamps a purchase date; other events leave the stored
            // value as it was.
            if(event == "pay_success") {
                json.put("last_purchase_date", date)
            }
            if(Tracking.lastTheature != null) {
                json.put("last_theature", Tracking.lastTheature)
            }

            Tracking.mixpanel?.people?.set(json)

            // Firebase user properties take strings, so numbers are turned into text, e.g.
            // totalPoint 1200 becomes "1200". Numeric fields are guarded against null, while the
            // string fields are passed even when null.
            if (context != null) {
                FirebaseAnalytics.getInstance(context).setUserId(userId)
                FirebaseAnalytics.getInstance(context).setUserProperty("\$distinct_id", userId)
                FirebaseAnalytics.getInstance(context).setUserProperty("\$create", created)
                FirebaseAnalytics.getInstance(context).setUserProperty("\$avatar", picture)
                FirebaseAnalytics.getInstance(context).setUserProperty("\$email", email)
                FirebaseAnalytics.getInstance(context).setUserProperty("\$name", name)
                FirebaseAnalytics.getInstance(context).setUserProperty("\$phone", phone)
                if(gender != null) {
                    FirebaseAnalytics.getInstance(context).setUserProperty("gender", gender.toString())
                }
                if(Tracking.lastTheature != null) {
                    FirebaseAnalytics.getInstance(context).setUserProperty("last_theature", Tracking.lastTheature)
                }
                FirebaseAnalytics.getInstance(context).setUserProperty("dob", birthDate)
                if(d != null) {
                    FirebaseAnalytics.getInstance(context).setUserProperty("ddob", d.toString())
                }
                if(m != null) {
                    FirebaseAnalytics.getInstance(context).setUserProperty("mdob", m.toString())
                }
                if(y != null) {
                    FirebaseAnalytics.getInstance(context).setUserProperty("ydob", y.toString())
                }
                FirebaseAnalytics.getInstance(context).setUserProperty("membership_class", className)
                if(pointAccumulated != null) {
                    FirebaseAnalytics.getInstance(context).setUserProperty("point_accumulated", pointAccumulated.toString())
                }
                if(pointAvailable != null) {
                    FirebaseAnalytics.getInstance(context).setUserProperty("point_available", pointAvailable.toString())
                }
                if(totalPoint != null) {
                    FirebaseAnalytics.getInstance(context).setUserProperty("total_point", totalPoint.toString())
                }
                FirebaseAnalytics.getInstance(context).setUserProperty("city", city)
                FirebaseAnalytics.getInstance(context).setUserProperty("push_enabled", pushEnable.toString())
                FirebaseAnalytics.getInstance(context).setUserProperty("user_id", userId)
                if(event == "pay_success") {
                    // Date.toString gives the default text form in the device's time zone, not the
                    // ISO form used for dob.
                    FirebaseAnalytics.getInstance(context).setUserProperty("last_purchase_date", date.toString())
                }

            }
        }

        // Mixpanel gets the properties object unchanged, so Date values and any other types pass
        // through as they are.
        if(!event.isNullOrEmpty()) {
            Tracking.mixpanel?.track(event, properties)
            // This goes to standard output, not to the Android log.
            print("tracking: " + event)
        }

        // This checks only for null, so an empty event name skipped by Mixpanel above still
        // reaches Firebase's logEvent.
        if (context != null && event != null) {
            val bundle = Bundle()
            properties?.let {
                it.keys().forEach {
                    val value = properties.get(it)
                    // Only String, Int, Double, Date and Boolean values are copied, with Date as
                    // its toString text; any other type, such as a Long or a nested JSONObject, is
                    // dropped from the Firebase event without notice.
                    when (value) {
                        is String -> {
                            bundle.putString(it, value)
                        }
                        is Int -> {
                            bundle.putInt(it, value)
                        }
                        is Double -> {
                            bundle.putDouble(it, value)
                        }
                        is Date -> {
                            bundle.putString(it, value.toString())
                        }
                        is Boolean -> {
                            bundle.putBoolean(it, value)
                        }
                    }
                }
            }

            // Logged even when properties is null, in which case the bundle is empty.
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
        }
    }



    /**
     * A null method leaves the "method" key out, because put with null removes it.
     */
    fun authBegin(context: Context?, method : String?) {
        val json = JSONObject()
        json.put("method", method)

        this.track(context,"auth_begin",json)
    }

    fun authComplete(context: Context?, method : String?) {
        val json = JSONObject()
        json.put("method", method)

        this.track(context,"auth_complete", json)
    }

    /**
     * The name is stored before track runs, so this event's own profile update already carries the
     * new theater.
     */
    fun selectTheater(context: Context?, cinemaId : String?, cinemaName : String?) {
        val json = JSONObject()
        json.put("cinema_id", cinemaId)
        json.put("cinema_name", cinemaName)
        // Stored even when null, which clears the theater so that later track calls stop sending
        // last_theature.
        Tracking.lastTheature = cinemaName

        this.track(context,"select_theater", json)
    }

    fun selectMovie(context: Context?, movieId : String?, movieName : String?) {
        val json = JSONObject()
        json.put("movie_id", movieId)
        json.put("movie_name", movieName)

        this.track(context,"select_movie", json)
    }

    /**
     * Date and time go in as Date objects; Mixpanel receives them as they are, and Firebase
     * receives their toString text.
     */
    fun selectShowtimeComplete(context: Context?, cinemaId : String?, cinemaName : String?, movieId : String?, movieName : String?, date : Date?, time : Date?) {
        val json = JSONObject()
        json.put("cinema_id", cinemaId)
        json.put("cinema_name", cinemaName)
        json.put("movie_id", movieId)
        json.put("movie_name", movieName)
        json.put("date", date)
        json.put("time", time)

        this.track(context,"select_showtime_complete", json)
    }

    /**
     * The seat counts and amount are Ints, so any that are non-null reach Firebase as Int bundle
     * values.
     */
    fun selectSeatComplete(context: Context?, cinemaId : String?, cinemaName : String?, movieId : String?, movieName : String?, date : Date?, time : Date?, screen : String?, normalSeats : Int?, vipSeats : Int?, doubleSeats : Int?, totalSeats : Int?, totalAmount : Int?) {
        val json = JSONObject()
        json.put("cinema_id", cinemaId)
        json.put("cinema_name", cinemaName)
        json.put("movie_id", movieId)
        json.put("movie_name", movieName)
        json.put("date", date)
        json.put("time", time)
        json.put("screen", screen)
        json.put("normal_seats", normalSeats)
        json.put("vip_seats", vipSeats)
        json.put("double_seats", doubleSeats)
        json.put("total_seats", totalSeats)
        json.put("total_amount", totalAmount)

        this.track(context,"select_seat_complete", json)
    }

    /**
     * Sends the same fields as paySuccess under a different event name, so the two can be matched
     * by order_id.
     */
    fun confirmPayment(context: Context?, cinemaId : String?, cinemaName : String?, movieId : String?, movieName : String?, date : Date?, time : Date?, screen : String?, normalSeats : Int?, vipSeats : Int?, doubleSeats : Int?, totalSeats : Int?, totalAmount : Int?, discountAmount : Int?, paymentAmount : Int?, totalCombos : Int?, totalComboAmount : Int?, redeemVouchers : Int?, redeemPoints : Int?, paymentMethod : String?, orderId : String?, channel : String?) {
        val json = JSONObject()
        json.put("cinema_id", cinemaId)
        json.put("cinema_name", cinemaName)
        json.put("movie_id", movieId)
        json.put("movie_name", movieName)
        json.put("date", date)
        json.put("time", time)
        json.put("screen", screen)
        json.put("normal_seats", normalSeats)
        json.put("vip_seats", vipSeats)
        json.put("double_seats", doubleSeats)
        json.put("total_seats", totalSeats)
        json.put("total_amount", totalAmount)
        json.put("discount_amount", discountAmount)
        json.put("payment_amount", paymentAmount)
        json.put("total_combos", totalCombos)
        json.put("total_combo_amount", totalComboAmount)
        json.put("redeem_vouchers", redeemVouchers)
        json.put("redeem_points", redeemPoints)
        json.put("payment_method", paymentMethod)
        json.put("order_id", orderId)
        json.put("channel", channel)

        this.track(context,"confirm_payment", json)
    }

    /**
     * The "pay_success" name also makes track stamp last_purchase_date on the user profile, for
     * Mixpanel and Firebase alike.
     */
    fun paySuccess(context: Context?, cinemaId : String?, cinemaName : String?, movieId : String?, movieName : String?, date : Date?, time : Date?, screen : String?, normalSeats : Int?, vipSeats : Int?, doubleSeats : Int?, totalSeats : Int?, totalAmount : Int?, discountAmount : Int?, paymentAmount : Int?, totalCombos : Int?, totalComboAmount : Int?, redeemVouchers : Int?, redeemPoints : Int?, paymentMethod : String?, orderId : String?, channel : String?) {
        val json = JSONObject()
        json.put("cinema_id", cinemaId)
        json.put("cinema_name", cinemaName)
        json.put("movie_id", movieId)
        json.put("movie_name", movieName)
        json.put("date", date)
        json.put("time", time)
        json.put("screen", screen)
        json.put("normal_seats", normalSeats)
        json.put("vip_seats", vipSeats)
        json.put("double_seats", doubleSeats)
        json.put("total_seats", totalSeats)
        json.put("total_amount", totalAmount)
        json.put("discount_amount", discountAmount)
        json.put("payment_amount", paymentAmount)
        json.put("total_combos", totalCombos)
        json.put("total_combo_amount", totalComboAmount)
        json.put("redeem_vouchers", redeemVouchers)
        json.put("redeem_points", redeemPoints)
        json.put("payment_method", paymentMethod)
        json.put("order_id", orderId)
        json.put("channel", channel)

        this.track(context,"pay_success", json)
    }

    /**
     * Carries every paySuccess field plus error_code and error_msg, and any null error field is
     * left out of the event.
     */
    fun payFail(context: Context?, cinemaId : String?, cinemaName : String?, movieId : String?, movieName : String?, date : Date?, time : Date?, screen : String?, normalSeats : Int?, vipSeats : Int?, doubleSeats : Int?, totalSeats : Int?, totalAmount : Int?, discountAmount : Int?, paymentAmount : Int?, totalCombos : Int?, totalComboAmount : Int?, redeemVouchers : Int?, redeemPoints : Int?, paymentMethod : String?, orderId : String?, channel : String?, errorCode : String?, errorMsg : String?) {
        val json = JSONObject()
        json.put("cinema_id", cinemaId)
        json.put("cinema_name", cinemaName)
        json.put("movie_id", movieId)
        json.put("movie_name", movieName)
        json.put("date", date)
        json.put("time", time)
        json.put("screen", screen)
        json.put("normal_seats", normalSeats)
        json.put("vip_seats", vipSeats)
        json.put("double_seats", doubleSeats)
        json.put("total_seats", totalSeats)
        json.put("total_amount", totalAmount)
        json.put("discount_amount", discountAmount)
        json.put("payment_amount", paymentAmount)
        json.put("total_combos", totalCombos)
        json.put("total_combo_amount", totalComboAmount)
        json.put("redeem_vouchers", redeemVouchers)
        json.put("redeem_points", redeemPoints)
        json.put("payment_method", paymentMethod)
        json.put("order_id", orderId)
        json.put("channel", channel)
        json.put("error_code", errorCode)
        json.put("error_msg", errorMsg)

        this.track(context,"pay_fail", json)
    }

    /**
     * Clears the Mixpanel identity and the last theater; Firebase's user id changes at the next
     * user's first event.
     */
    fun logout() {
        Tracking.mixpanel?.reset()
        Tracking.lastTheature = null
    }

}
