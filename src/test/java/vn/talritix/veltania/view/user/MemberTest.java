/*
 * Tests the member area: the hub with name, card number and points, the points summary and
 * history, referral codes and avatar upload. Accounts are logged in through the API and stored in
 * Global before any screen opens, since the screens read the user from there. Some server state is
 * made with raw HTTP posts, so the screens find a paid booking already in place. The open and post
 * helpers are shared, and open is also used by other test classes.
 */
package vn.talritix.veltania.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import vn.talritix.veltania.Manager.Network.APIClient;
import vn.talritix.veltania.R;
import vn.talritix.veltania.StandIn;
import vn.talritix.veltania.global.Global;
import vn.talritix.veltania.model.RequestModel.LoginModel;
import vn.talritix.veltania.model.UserModel;
import vn.talritix.veltania.view.HomeActivity;
import vn.talritix.veltania.view.film.SeatAndPaymentTest;
import vn.talritix.veltania.view.user.point.PointHistoryFragment;
import vn.talritix.veltania.view.user.share.ShareFriendFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MemberTest {

    @Before
    public void setUp() {
        StandIn.server();
    }

    /**
     * Opens the fragment on a fresh home activity and returns only when that same instance is on
     * top with its view made, so callers can read its views at once.
     */
    public static HomeActivity open(vn.talritix.veltania.base.BaseFragment screen) {
        HomeActivity home = StandIn.home();
        home.openFragment(screen, true, null);
        StandIn.await(() -> StandIn.top(home) == screen && screen.getView() != null);
        return home;
    }

    static String post(String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.server().url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The bearer token is sent only when one is given; the pay call below passes null.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        // The JSON is sent as UTF-8 bytes, and reading the input stream then returns the whole
        // reply as text.
        c.getOutputStream().write(json.getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void theMemberHubShowsTheAccountsPointsAndClass() {
        // Logs in an account the server already knows, with fixed credentials, instead of
        // registering a new one.
        UserModel lan = APIClient.Companion.getShared().getAccountAPI().login(new LoginModel("lan@veltania.test", "secret1", "", "d")).blockingFirst().getData();
        lan.setAccountId(lan.getUserId());
        Global.Companion.share().setUser(lan);
        MemberFragment hub = new MemberFragment();
        HomeActivity home = open(hub);
        StandIn.await(() -> StandIn.texts(hub.requireView()).contains("Lan Nguyen") && StandIn.texts(hub.requireView()).contains("90001001"));
        // The points shown must match the total the stored user carries.
        assertTrue(StandIn.texts(hub.requireView()).contains(String.valueOf(Global.Companion.share().getUser().getTotalPoint())));

        hub.requireView().findViewById(R.id.memberCard).performClick();
        StandIn.await(() -> StandIn.top(home) instanceof MemberCardFragment && StandIn.texts(StandIn.top(home).requireView()).contains("90001001"));
        assertTrue(StandIn.texts(StandIn.top(home).requireView()).contains(home.getString(R.string.card_in_use)));
    }

    @Test
    public void thePointsScreenAndHistoryShowABookingsPointsAndAGift() throws Exception {
        SeatAndPaymentTest.loggedInAsNewAccount("pointfriend@veltania.test");
        SeatAndPaymentTest.loggedInAsNewAccount("points@veltania.test");
        String token = Global.Companion.share().getToken();
        String show = "S" + 1;
        // One seat at 120000 on show "S" + 1, i.e. S1, is booked by a direct post and then paid
        // through the pay endpoint with result success.
        String page = post("Booking", token, "{\"showId\":\"" + show + "\",\"seats\":[{\"seatIndex\":20,\"seatName\":\"C4\",\"price\":120000}]}");
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("data-booking-id=\"([^\"]+)\"").matcher(page);
        assertTrue(id.find());
        post("booking/pay?id=" + id.group(1) + "&result=success", null, "");
        // Five points are given to the friend by email, and these are expected to count as the
        // payer's used points.
        APIClient.Companion.getShared().getAccountAPI().givePoint(java.util.Map.of("Point", "5", "Email", "pointfriend@veltania.test")).blockingGet();

        vn.talritix.veltania.view.user.point.BetaPointFragment points = new vn.talritix.veltania.view.user.point.BetaPointFragment();
        HomeActivity home = open(points);
        // The booking earns 12 points and the gift uses 5, leaving 12 − 5 = 7 available, and the
        // wait is on this field because the numbers arrive after the screen opens.
        StandIn.await(() -> "7".equals(((android.widget.TextView) points.requireView().findViewById(R.id.tvAvailablePoint)).getText().toString()));
        assertEquals("12", ((android.widget.TextView) points.requireView().findViewById(R.id.tvAccumulationPoint)).getText().toString());
        assertEquals("5", ((android.widget.TextView) points.requireView().findViewById(R.id.tvUsedPoint)).getText().toString());

        points.requireView().findViewById(R.id.btnHistories).performClick();
        StandIn.await(() -> StandIn.top(home) instanceof PointHistoryFragment && StandIn.texts(StandIn.top(home).requireView()).contains("+12"));
        java.util.List<String> history = StandIn.texts(StandIn.top(home).requireView());
        assertTrue(history.contains(home.getString(R.string.earn_points)));
        assertTrue(history.contains("-5"));
        // The gift row names the recipient by the registered full name, "Test " plus the email,
        // and not the payer.
        assertTrue(history.contains("(Test pointfriend@veltania.test)"));
        assertFalse(history.contains("(Test points@veltania.test)"));
    }

    @Test
    public void aFriendsReferralCodeIsAcceptedOnceAndThenLocked() {
        SeatAndPaymentTest.loggedInAsNewAccount("referred@veltania.test");
        ShareFriendFragment share = new ShareFriendFragment();
        HomeActivity home = open(share);
        RecyclerView list = share.requireView().findViewById(R.id.recyclerView);
        // The list's first row holds the code input and exists only once the list has laid out a
        // child.
        StandIn.await(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        ((EditText) row.findViewById(R.id.edtInputCode)).setText("MINH200");
        row.findViewById(R.id.btnConfirm).performClick();
        // Acceptance is seen first in the stored user, then in the row's input and button turning
        // disabled so that no second code can be entered.
        StandIn.await(() -> "MINH200".equals(Global.Companion.share().getUser().getReferenceAccountRefCode()));
        StandIn.await(() -> !list.getChildAt(0).findViewById(R.id.edtInputCode).isEnabled());
        assertFalse(list.getChildAt(0).findViewById(R.id.btnConfirm).isEnabled());
        // The server's profile links the account to the referring account ACC-2.
        assertEquals("ACC-2", APIClient.Companion.getShared().getAccountAPI().getProfile(Global.Companion.share().getUser().getAccountId()).blockingFirst().getData().getReferenceAccountId());
    }

    @Test
    public void anUploadedAvatarComesBack() throws Exception {
        SeatAndPaymentTest.loggedInAsNewAccount("face@veltania.test");
        MemberFragment hub = new MemberFragment();
        HomeActivity home = open(hub);
        // The avatar's click listener is waited for, since a click before the screen has loaded
        // would find none.
        StandIn.await(() -> hub.requireView().findViewById(R.id.ivAvatar).hasOnClickListeners());
        hub.requireView().findViewById(R.id.ivAvatar).performClick();
        StandIn.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog picker = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the picker is expected to ask for content with ACTION_GET_CONTENT, and the
        // activity result is delivered by hand below.
        org.robolectric.Shadows.shadowOf(picker).clickOnItem(1);
        android.content.Intent asked = org.robolectric.Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, asked.getAction());

        // A 4×4 PNG written to the cache directory serves as the picked photo.
        java.io.File photo = new java.io.File(home.getCacheDir(), "picked.png");
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(photo));
        org.robolectric.Shadows.shadowOf(home).receiveResult(asked, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        // The upload runs after the result is handled, so the test polls the profile until it
        // carries a picture path.
        StandIn.await(() -> APIClient.Companion.getShared().getAccountAPI()
                .getProfile(Global.Companion.share().getUser().getAccountId()).blockingFirst().getData().getPicture() != null);
        String picture = APIClient.Companion.getShared().getAccountAPI().getProfile(Global.Companion.share().getUser().getAccountId()).blockingFirst().getData().getPicture();
        HttpURLConnection image = (HttpURLConnection) new URL(StandIn.server().url() + picture).openConnection();
        assertEquals(200, image.getResponseCode());
        // Although a PNG was picked, the server is expected to serve the avatar as JPEG with a
        // non-empty body.
        assertEquals("image/jpeg", image.getContentType());
        assertTrue(image.getContentLength() > 0);
    }
}
