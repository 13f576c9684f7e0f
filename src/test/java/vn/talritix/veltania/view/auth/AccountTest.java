/*
 * Exercises the account screens against the server: logging in with wrong and right passwords,
 * Facebook login, registering, forgotten password, a rejected session, changing the password,
 * editing the profile and logging out. Every test starts logged out, and the helpers open the
 * login screen from home, fill fields by id and press the form's button, always acting on the
 * fragment on top of HomeActivity. The password and profile tests check results by calling the
 * account API directly instead of trusting the screen. Some tests depend on accounts created by
 * SeatAndPaymentTest.loggedInAsNewAccount, whose password the typed old passwords follow.
 */
package vn.talritix.veltania.view.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.fragment.app.Fragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import vn.talritix.veltania.R;
import vn.talritix.veltania.StandIn;
import vn.talritix.veltania.global.Global;
import vn.talritix.veltania.helper.view.BetaEditText;
import vn.talritix.veltania.model.UserModel;
import vn.talritix.veltania.view.HomeActivity;
import vn.talritix.veltania.view.film.SeatAndPaymentTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AccountTest {

    @Before
    public void setUp() {
        // Called before each test so the server the app talks to is running.
        StandIn.server();
        // Clearing the shared user makes the login button appear on home and keeps state from
        // leaking between tests.
        Global.Companion.share().setUser(null);
    }

    @After
    public void tearDown() {
        // The Facebook test sets this property; clearing it after every test stops later tests
        // from seeing it.
        System.clearProperty("veltania.facebook");
    }


    /**
     * The field must be a BetaEditText; any other view type at that id makes the cast throw.
     */
    static void type(View screen, int id, String text) {
        ((BetaEditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Waits for the login button because home's layout fills in asynchronously, then waits until
     * LoginFragment is on top with its view created so the helpers can find its fields.
     */
    static HomeActivity loginScreen() {
        HomeActivity home = StandIn.home();
        StandIn.await(() -> home.findViewById(R.id.btnLogin) != null);
        home.findViewById(R.id.btnLogin).performClick();
        StandIn.await(() -> StandIn.top(home) instanceof LoginFragment && StandIn.top(home).getView() != null);
        return home;
    }

    /**
     * Acts on whichever fragment is on top, so it must only be called while LoginFragment is
     * there.
     */
    static void logIn(HomeActivity home, String email, String password) {
        View screen = StandIn.top(home).requireView();
        type(screen, R.id.edtEmail, email);
        type(screen, R.id.edtPassword, password);
        screen.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndTheRightOneShowsTheUserOnHome() {
        HomeActivity home = loginScreen();
        logIn(home, "lan@veltania.test", "wrong");
        // A wrong password must show the incorrect-password notice and store no user.
        StandIn.await(() -> StandIn.latestNotice().equals(home.getString(R.string.PASSWORD_INCORRECT)));
        assertNull(Global.Companion.share().getUser());
        // The notice is confirmed so it no longer counts as the latest one before the second
        // attempt.
        StandIn.confirmNotice();

        logIn(home, "lan@veltania.test", "secret1");
        // Success means no fragment is left on top and the pager's header shows the account's
        // name.
        StandIn.await(() -> StandIn.top(home) == null && StandIn.texts(home.findViewById(R.id.pager)).stream().anyMatch(t -> t.contains("Lan Nguyen")));
        assertEquals("ACC-1", Global.Companion.share().getUser().getAccountId());
        assertTrue(Global.Companion.share().getToken() != null);
    }

    @Test
    public void facebookLoginStoresTheUserAndAsksForAPassword() {
        // The value holds an id and an email separated by a comma; the test then expects the
        // stored user's email to be the part after the comma.
        System.setProperty("veltania.facebook", "fb-77,fan@veltania.test");
        HomeActivity home = loginScreen();
        StandIn.top(home).requireView().findViewById(R.id.btnLoginFacebook).performClick();
        // A Facebook login is expected to lead straight to the change-password screen with the
        // user already stored.
        StandIn.await(() -> StandIn.top(home) instanceof ChangePasswordFragment);
        assertEquals("fan@veltania.test", Global.Companion.share().getUser().getEmail());
    }

    @Test
    public void registerThenLogInWithTheNewAccount() {
        HomeActivity home = loginScreen();
        StandIn.top(home).requireView().findViewById(R.id.btnRegister).performClick();
        // Waits for both the fragment and its view, since findViewById needs the inflated layout.
        StandIn.await(() -> StandIn.top(home) instanceof RegisterFragment && StandIn.top(home).getView() != null);
        View screen = StandIn.top(home).requireView();
        type(screen, R.id.edtFullname, "Hoa Pham");
        type(screen, R.id.edtEmailRegister, "hoa@veltania.test");
        type(screen, R.id.edtPasswordRegister, "hoa-secret");
        type(screen, R.id.edtRepeatPassword, "hoa-secret");
        type(screen, R.id.edtPhone, "0912345678");
        ((android.widget.CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        screen.findViewById(R.id.btnRegister).performClick();
        // Registration success is recognised by a showing dialog whose text starts with the code
        // the test expects; Robolectric's ShadowDialog gives the most recent dialog.
        StandIn.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && StandIn.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("9000")));
        // Pressing OK on that dialog is expected to return to the login screen, where the new
        // account then logs in.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        StandIn.await(() -> StandIn.top(home) instanceof LoginFragment);

        logIn(home, "hoa@veltania.test", "hoa-secret");
        StandIn.await(() -> Global.Companion.share().getUser() != null);
        assertEquals("Hoa Pham", Global.Companion.share().getUser().getFullName());
    }

    @Test
    public void forgotPasswordForAnUnknownEmailShowsTheError() {
        HomeActivity home = loginScreen();
        StandIn.top(home).requireView().findViewById(R.id.forgotPass).performClick();
        StandIn.await(() -> StandIn.top(home) instanceof ForgotPasswordFragment && StandIn.top(home).getView() != null);
        type(StandIn.top(home).requireView(), R.id.edtEmail, "nobody@veltania.test");
        StandIn.top(home).requireView().findViewById(R.id.btnConfirm).performClick();
        // An email the server does not know must produce the email-not-found notice.
        StandIn.await(() -> StandIn.latestNotice().equals(home.getString(R.string.EMAIL_NOT_FOUND)));
    }

    @Test
    public void aRejectedSessionOpensLogin() {
        // A user with an accountId but a token the server rejects, stored before home opens, so
        // home's first requests fail on authentication.
        UserModel stale = new UserModel();
        stale.setAccountId("ACC-1");
        stale.setToken("expired");
        Global.Companion.share().setUser(stale);
        HomeActivity home = StandIn.home();
        StandIn.await(() -> {
            // peekNextStartedActivity reads the next started intent without consuming it, so each
            // poll sees the same intent until LoginActivity appears.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Besides opening LoginActivity, the rejection must clear the stored user.
        assertNull(Global.Companion.share().getUser());
    }

    @Test
    public void aChangedPasswordIsTheOneThatLogsIn() {
        // The new account's password is "pass-" followed by its email, which is why that string is
        // typed as the old password.
        SeatAndPaymentTest.loggedInAsNewAccount("changer@veltania.test");
        HomeActivity home = StandIn.home();
        home.openFragment(new ChangePasswordFragment(), true, null);
        StandIn.await(() -> StandIn.top(home) instanceof ChangePasswordFragment && StandIn.top(home).getView() != null);
        View screen = StandIn.top(home).requireView();
        type(screen, R.id.edtOldPassword, "pass-changer@veltania.test");
        type(screen, R.id.edtNewPassword, "brand-new");
        type(screen, R.id.edtConfirmPassword, "brand-new");
        screen.findViewById(R.id.btnConfirm).performClick();
        // Any notice counts as the reply; confirming it is expected to close the screen.
        StandIn.await(() -> !StandIn.latestNotice().isEmpty());
        StandIn.confirmNotice();
        StandIn.await(() -> StandIn.top(home) == null);

        vn.talritix.veltania.Manager.Network.AccountAPI api = vn.talritix.veltania.Manager.Network.APIClient.Companion.getShared().getAccountAPI();
        // Checked on the API itself: the new password must log in and the old one must fail, so
        // the change reached the server.
        assertTrue(api.login(new vn.talritix.veltania.model.RequestModel.LoginModel("changer@veltania.test", "brand-new", "", "d")).blockingFirst().isSuccess());
        assertTrue(!api.login(new vn.talritix.veltania.model.RequestModel.LoginModel("changer@veltania.test", "pass-changer@veltania.test", "", "d")).blockingFirst().isSuccess());
    }

    @Test
    public void editedAccountInfoComesBackFromTheServer() {
        SeatAndPaymentTest.loggedInAsNewAccount("editor@veltania.test");
        HomeActivity home = StandIn.home();
        // ConfirmPassFragment guards the profile editor; the right password must lead to
        // AccountInformationFragment.
        home.openFragment(new vn.talritix.veltania.view.user.ConfirmPassFragment(), true, null);
        StandIn.await(() -> StandIn.top(home) != null && StandIn.top(home).getView() != null);
        type(StandIn.top(home).requireView(), R.id.edtPassword, "pass-editor@veltania.test");
        StandIn.top(home).requireView().findViewById(R.id.btnConfirm).performClick();
        StandIn.await(() -> StandIn.top(home) instanceof vn.talritix.veltania.view.user.AccountInformationFragment && StandIn.top(home).getView() != null);
        type(StandIn.top(home).requireView(), R.id.edtFullname, "Edited Name");
        type(StandIn.top(home).requireView(), R.id.edtPhone, "0987654321");
        StandIn.top(home).requireView().findViewById(R.id.btnUpdate).performClick();
        StandIn.await(() -> !StandIn.latestNotice().isEmpty());

        String id = Global.Companion.share().getUser().getAccountId();
        // The profile is reread from the server by account id; the edited phone is expected back
        // in phoneOffice.
        UserModel stored = vn.talritix.veltania.Manager.Network.APIClient.Companion.getShared().getAccountAPI().getProfile(id).blockingFirst().getData();
        assertEquals("Edited Name", stored.getFullName());
        assertEquals("0987654321", stored.getPhoneOffice());
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() {
        SeatAndPaymentTest.loggedInAsNewAccount("leaver@veltania.test");
        // The home header and the member screen each reload the profile; a user taps log out once both have come.
        java.util.concurrent.atomic.AtomicInteger reloads = new java.util.concurrent.atomic.AtomicInteger();
        // Counts each user-change callback.
        kotlin.jvm.functions.Function1<UserModel, kotlin.Unit> reloaded = user -> { reloads.incrementAndGet(); return kotlin.Unit.INSTANCE; };
        // Only a WeakReference is registered, so the local variable is what keeps the lambda alive
        // while the test waits.
        Global.Companion.share().getListenerUserChange().add(new java.lang.ref.WeakReference<>(reloaded));
        HomeActivity home = StandIn.home();
        home.openFragment(new vn.talritix.veltania.view.user.MemberFragment(), true, null);
        StandIn.await(() -> StandIn.top(home) instanceof vn.talritix.veltania.view.user.MemberFragment && StandIn.top(home).getView() != null
                && reloads.get() >= 2);
        // Removed by identity after the wait so later user changes, such as the logout itself, no
        // longer call it.
        Global.Companion.share().getListenerUserChange().removeIf(listener -> listener.get() == reloaded);
        StandIn.top(home).requireView().findViewById(R.id.btnLogout).performClick();
        StandIn.await(() -> StandIn.top(home) instanceof LoginFragment);
        // Logging out must clear the shared user as well as open the login screen.
        assertNull(Global.Companion.share().getUser());
    }
}
