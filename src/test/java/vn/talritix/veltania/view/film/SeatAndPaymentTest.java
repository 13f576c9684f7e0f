/*
 * Drives seat selection and payment through the home activity. Each test logs in a freshly
 * registered account and opens the seat screen for a show found through the cinema API. Seats are
 * tapped by dispatching touches at their reported rectangles, and their colours are read from the
 * canvas calls recorded while the table draws. Payment is completed by posting to the server what
 * the page's script would, then handing the transaction id back to the payment fragment. The
 * static helpers are also called from other test classes, and they share the logged-in user kept
 * in Global.
 */
package vn.talritix.veltania.view.film;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import androidx.fragment.app.Fragment;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import vn.talritix.veltania.Manager.Network.APIClient;
import vn.talritix.veltania.Manager.signalr.SeatSignalrResponse;
import vn.talritix.veltania.Manager.signalr.SignalRService;
import vn.talritix.veltania.R;
import vn.talritix.veltania.StandIn;
import vn.talritix.veltania.global.Global;
import vn.talritix.veltania.helper.view.SeatTable;
import vn.talritix.veltania.model.FilmModel;
import vn.talritix.veltania.model.RequestModel.LoginModel;
import vn.talritix.veltania.model.RequestModel.RegisterModel;
import vn.talritix.veltania.model.ShowModel;
import vn.talritix.veltania.model.UserModel;
import vn.talritix.veltania.view.HomeActivity;
import vn.talritix.veltania.view.user.BookHistoryDetailFragment;
import vn.talritix.veltania.view.user.BookHistoryFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SeatAndPaymentTest {

    @Before
    public void setUp() {
        StandIn.server();
    }

    /** Registers a new account and logs it in, as the login screen would leave it. */
    public static void loggedInAsNewAccount(String email) {
        // Full name and password are both built from the email, so logIn can recompute the
        // password and other tests can look for "Test " plus the email on screen.
        RegisterModel register = new RegisterModel();
        register.setFullName("Test " + email);
        register.setEmail(email);
        register.setPassword("pass-" + email);
        APIClient.Companion.getShared().getAccountAPI().register(register).blockingGet();
        logIn(email);
    }

    /** Logs in an account that loggedInAsNewAccount made. */
    public static void logIn(String email) {
        UserModel user = APIClient.Companion.getShared().getAccountAPI().login(new LoginModel(email, "pass-" + email, "", "d")).blockingFirst().getData();
        // The user's id is copied into the account id before the user is stored in Global, because
        // later steps read the account id to fetch the profile and payment history.
        user.setAccountId(user.getUserId());
        Global.Companion.share().setUser(user);
    }

    /** Tomorrow's 19:00 show of The River Keeper at My Dinh. */
    static Object[] showAndFilm(String time) {
        // LocalDate.toString gives the ISO year-month-day form, which is the day key passed to
        // getShows.
        String day = LocalDate.now().plusDays(1).toString();
        for (FilmModel film : APIClient.Companion.getShared().getCinemaAPI().getShows("CIN-HN1", day).blockingFirst().getData()) {
            if (!"F-RIVER".equals(film.getFilmId())) continue;
            // Only the first entry of the film's list is searched, and a show matches when its
            // start time ends with the given time, e.g. "14:30:00".
            for (ShowModel show : film.getListFilm().get(0).getListShow()) {
                if (show.getStartTime().endsWith(time)) return new Object[]{show, film};
            }
        }
        throw new AssertionError("no show");
    }

    static SelectChairFragment openSeats(HomeActivity home, String time) {
        Object[] showAndFilm = showAndFilm(time);
        home.openFragment(SelectChairFragment.Companion.getInstance((ShowModel) showAndFilm[0], (FilmModel) showAndFilm[1]), true, null);
        // Returns only once the seat table exists and has its seat checker, which the taps and
        // assertions rely on.
        StandIn.await(() -> StandIn.top(home) instanceof SelectChairFragment && table(home) != null && table(home).getSeatChecker() != null);
        return (SelectChairFragment) StandIn.top(home);
    }

    static SeatTable table(HomeActivity home) {
        Fragment top = StandIn.top(home);
        // Returns null while no fragment is on top or its view is not yet made, so this can be
        // polled inside await.
        return top == null || top.getView() == null ? null : top.requireView().findViewById(R.id.seatTable);
    }

    static void tap(SeatTable table, int row, int column) {
        // Touches land at the centre of the seat's rectangle as the table itself reports it, so
        // the tap follows the table's own geometry rather than fixed coordinates.
        RectF seat = table.seatRect(row, column);
        long now = SystemClock.uptimeMillis();
        // A down event and an up event at the same point, 50 ms apart, make up the tap the table
        // receives.
        table.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seat.centerX(), seat.centerY(), 0));
        table.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, seat.centerX(), seat.centerY(), 0));
        StandIn.await(() -> true);
    }



    /** The colour seat (row, column) is drawn in. */
    static int colour(SeatTable table, int row, int column) {
        // The table is drawn onto a bitmap-backed canvas the size of the view, and Robolectric's
        // shadow canvas records each round rectangle drawn along with its paint.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(table.getWidth(), table.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        table.draw(canvas);
        RectF seat = table.seatRect(row, column);
        // The first recorded round rectangle that contains the seat's centre decides the colour,
        // so a later shape drawn over the same seat is not considered.
        for (int i = 0; i < shadowOf(canvas).getRoundRectPaintHistoryCount(); i++) {
            if (shadowOf(canvas).getDrawnRoundRect(i).rect.contains(seat.centerX(), seat.centerY())) return shadowOf(canvas).getDrawnRoundRect(i).paint.getColor();
        }
        throw new AssertionError("seat not drawn");
    }

    @Test
    public void seatsFollowTheRulesAndAHeldSeatReachesAnotherClient() {
        loggedInAsNewAccount("rules@veltania.test");
        // A second SignalR client listens on its own connection, so the test can see a seat hold
        // sent by the app's shared client reach someone else.
        SignalRService other = new SignalRService();
        List<SeatSignalrResponse> seen = new ArrayList<>();
        other.getListenerData().add(message -> { seen.add(message); return null; });
        other.startSignalR();
        HomeActivity home = StandIn.home();
        openSeats(home, "14:30:00");
        // Both connections must have ids before the first tap, so the hold is not sent before the
        // other client has joined.
        StandIn.await(() -> !other.connectionId().isEmpty() && !SignalRService.Companion.share().connectionId().isEmpty());
        SeatTable table = table(home);

        tap(table, 0, 1);
        assertTrue(table.getSeatChecker().isUserSelected(0, 1));
        StandIn.await(() -> !seen.isEmpty());
        // The tap at row 0, column 1 is expected to reach the other client as seat index 2 with
        // status 0.
        assertEquals(2, seen.get(0).getSeatIndex());
        assertEquals(0, seen.get(0).getSeatStatus());

        home.findViewById(R.id.btnNext).performClick();
        // The next button is expected to raise a notice naming the held seat A1.
        StandIn.await(() -> StandIn.latestNotice().contains("A1"));

        ShadowAlertDialog.reset();
        // One seat in row A plus seven in row B make eight held seats, so the tap at (1, 7) is the
        // ninth and is refused with the seat-limit notice.
        for (int column = 0; column < 7; column++) tap(table, 1, column);
        tap(table, 1, 7);
        assertFalse(table.getSeatChecker().isUserSelected(1, 7));
        assertEquals(home.getString(R.string.notice_max_seat_select), StandIn.latestNotice());

        // Row F holds double seats: F2, the second half of F1, is drawn and taken with F1, or not at all.
        assertEquals(colour(table, 5, 0), colour(table, 5, 1));
        assertTrue(colour(table, 5, 1) != colour(table, 0, 0));
        // With eight seats held, the pair would make ten, so tapping F2 takes neither half.
        tap(table, 5, 1);
        assertFalse(table.getSeatChecker().isUserSelected(5, 0) || table.getSeatChecker().isUserSelected(5, 1));
        // Tapping B1 and B2 again releases them and leaves six held, so the pair now fits and both
        // halves are taken.
        tap(table, 1, 0);
        tap(table, 1, 1);
        tap(table, 5, 1);
        assertTrue(table.getSeatChecker().isUserSelected(5, 0) && table.getSeatChecker().isUserSelected(5, 1));
        assertEquals(colour(table, 5, 0), colour(table, 5, 1));
        // Once taken, the pair is drawn in the same colour as the seat at (0, 1) that was held
        // first.
        assertEquals(colour(table, 0, 1), colour(table, 5, 1));
        other.stop();

        // A show that is gone ends its loading with the server's word.
        Object[] gone = showAndFilm("14:30:00");
        ((ShowModel) gone[0]).setShowId("S-GONE");
        home.openFragment(SelectChairFragment.Companion.getInstance((ShowModel) gone[0], (FilmModel) gone[1]), true, null);
        // The loading must end as well: the progress layout has to be gone, not just the notice
        // shown.
        StandIn.await(() -> StandIn.latestNotice().equals(home.getString(R.string.SHOW_NOT_FOUND))
                && StandIn.top(home).requireView().findViewById(R.id.progressLayout).getVisibility() == View.GONE);
    }

    @Test
    public void payingForHeldSeatsMakesTheBookingTheHistoryShows() throws Exception {
        loggedInAsNewAccount("payer@veltania.test");
        HomeActivity home = StandIn.home();
        openSeats(home, "19:00:00");
        SeatTable table = table(home);
        tap(table, 0, 0);
        tap(table, 0, 1);
        home.findViewById(R.id.btnNext).performClick();
        // page(home) stays null until the payment page has been loaded into the web view, so this
        // waits for the page itself.
        StandIn.await(() -> StandIn.top(home) instanceof BookingPaymentFragment && page(home) != null);
        String tranId = playThePage(page(home), "success");
        assertTrue(tranId.startsWith("T"));

        ((BookingPaymentFragment) StandIn.top(home)).postPaymentSuccess(tranId);
        StandIn.await(() -> StandIn.latestNotice().equals(home.getString(R.string.payment_success)));
        StandIn.confirmNotice();
        // Confirming the notice is expected to open the booking's detail, listing both seats as
        // "A1, A2".
        StandIn.await(() -> StandIn.top(home) instanceof BookHistoryDetailFragment
                && StandIn.texts(StandIn.top(home).requireView()).stream().anyMatch(t -> t.contains("A1, A2")));
        assertTrue(StandIn.texts(StandIn.top(home).requireView()).contains("The River Keeper"));
        assertTrue(StandIn.texts(StandIn.top(home).requireView()).stream().anyMatch(t -> t.startsWith("P | 2D - Subtitled | ")));
        home.onBackPressed();
        // Going back from the detail is expected to clear the whole back stack and leave the pager
        // on its first page.
        StandIn.await(() -> StandIn.top(home) == null && home.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.pager)).getCurrentItem());

        home.openFragment(BookHistoryFragment.Companion.getInstance(false), true, null);
        StandIn.await(() -> StandIn.top(home) instanceof BookHistoryFragment
                && StandIn.texts(StandIn.top(home).requireView()).contains("The River Keeper"));
        // The history row is expected to carry the date one year after today, in dd/MM/yyyy form.
        assertTrue(StandIn.texts(StandIn.top(home).requireView()).contains(
                LocalDate.now().plusYears(1).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
        StandIn.find(StandIn.top(home).requireView(), "The River Keeper").performClick();
        StandIn.await(() -> StandIn.top(home) instanceof BookHistoryDetailFragment);
    }

    @Test
    public void aFailedPaymentLeavesNoBooking() throws Exception {
        loggedInAsNewAccount("unlucky@veltania.test");
        HomeActivity home = StandIn.home();
        openSeats(home, "22:15:00");
        tap(table(home), 0, 0);
        home.findViewById(R.id.btnNext).performClick();
        StandIn.await(() -> StandIn.top(home) instanceof BookingPaymentFragment && page(home) != null);
        // With result "fail" the pay response holds no TransactionId, so playThePage returns the
        // empty string.
        assertEquals("", playThePage(page(home), "fail"));
        ((BookingPaymentFragment) StandIn.top(home)).postMessage("payment_failed");
        StandIn.await(() -> StandIn.latestNotice().equals(home.getString(R.string.payment_failed)));
        StandIn.confirmNotice();
        StandIn.await(() -> StandIn.top(home) == null);
        String accountId = Global.Companion.share().getUser().getAccountId();
        // An empty payment history shows that the failed payment left no booking behind.
        assertTrue(APIClient.Companion.getShared().getTransactionAPI().getPaymentHistory(accountId, "").blockingGet().getData().isEmpty());

        // A payment page that the system made again, with no booking, can be closed.
        openSeats(home, "22:15:00");
        tap(table(home), 0, 2);
        home.findViewById(R.id.btnNext).performClick();
        StandIn.await(() -> StandIn.top(home) instanceof BookingPaymentFragment && page(home) != null);
        StandIn.recreated();
        HomeActivity again = StandIn.recreated();
        StandIn.await(() -> StandIn.top(again) instanceof BookingPaymentFragment);
    }

    static String page(HomeActivity home) {
        WebView webView = StandIn.top(home).requireView().findViewById(R.id.webView);
        // Returns null until loadDataWithBaseURL has been called on the web view, which lets
        // callers poll for the page.
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? null : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** Does what the payment page's script does, which a Robolectric web view doesn't run. */
    public static String playThePage(String page, String result) throws Exception {
        // The booking id is read from the page's data-booking-id attribute, and the test fails if
        // the page has none.
        Matcher booking = Pattern.compile("data-booking-id=\"([^\"]+)\"").matcher(page);
        assertTrue(booking.find());
        HttpURLConnection pay = (HttpURLConnection) new URL(StandIn.server().url() + "booking/pay?id=" + booking.group(1) + "&result=" + result).openConnection();
        pay.setRequestMethod("POST");
        pay.setDoOutput(true);
        // Closing the empty output stream sends the POST with no body before the response is read.
        pay.getOutputStream().close();
        try (InputStream in = pay.getInputStream()) {
            String answer = new String(in.readAllBytes(), "UTF-8");
            Matcher tran = Pattern.compile("\"TransactionId\":\"([^\"]*)\"").matcher(answer);
            // An absent or empty TransactionId gives "", which the failed-payment test relies on.
            return tran.find() ? tran.group(1) : "";
        }
    }
}
