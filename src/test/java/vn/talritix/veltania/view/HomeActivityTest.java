/*
 * Drives the app from MainActivity to HomeActivity under Robolectric and checks what the home
 * screen shows and opens. The launch helper reproduces the app's start hand-off, and the tests
 * pass it a plain intent or one carrying notification extras. The last test walks the More and
 * voucher menus, opening each tile and returning home between them. StandIn.await polls until the
 * screen reaches the expected state, so each step waits for asynchronous loading rather than
 * asserting at once.
 */
package vn.talritix.veltania.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.fragment.app.Fragment;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import vn.talritix.veltania.R;
import vn.talritix.veltania.StandIn;
import vn.talritix.veltania.view.auth.LoginFragment;
import vn.talritix.veltania.view.cenima.CenimaFragment;
import vn.talritix.veltania.view.film.BookByFilmFragment;
import vn.talritix.veltania.view.recruitment.RecruitmentFragment;
import vn.talritix.veltania.view.setting.SettingFragment;
import vn.talritix.veltania.view.voucher.VoucherFreeFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        // Called before every test so the server the app's network calls reach is running.
        StandIn.server();
    }

    /**
     * MainActivity is set up with the given intent and must start HomeActivity; that started
     * intent, extras included, then builds HomeActivity, so anything MainActivity forwards reaches
     * the home screen.
     */
    static HomeActivity launch(Intent launch) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    @Test
    public void mainActivityLeadsToHomeShowingTheFilmsNowShowing() {
        HomeActivity home = launch(new Intent());
        View root = home.getWindow().getDecorView();
        // The first film appearing marks the list as loaded; only after that are the other titles
        // checked.
        StandIn.await(() -> StandIn.texts(root).contains("Last Orbit"));
        List<String> shown = StandIn.texts(root);
        assertTrue(shown.contains("The River Keeper"));
        assertTrue(shown.contains("Night Market"));
        // This title is expected on another list, so its absence shows only the current list is on
        // screen.
        assertTrue(!shown.contains("Spring Letters"));

        // tab3 belongs to the HomeFragment's own view, so the lookup and later text checks are
        // scoped to that fragment rather than the whole window.
        View homePage = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof vn.talritix.veltania.view.home.HomeFragment).findFirst().get().requireView();
        homePage.findViewById(R.id.tab3).performClick();
        // After the tab switch one list replaces the other: the new title must appear and the
        // first list's title must be gone.
        StandIn.await(() -> StandIn.texts(homePage).contains("Early Light") && !StandIn.texts(homePage).contains("Last Orbit"));
    }

    @Test
    public void aNotificationForAFilmOpensItsBookingScreen() {
        // With these extras the launch behaves like an opened notification: the top fragment must
        // become the film booking screen for the RefId film.
        Intent launch = new Intent().putExtra("id", "7").putExtra("ScreenCode", "1").putExtra("RefId", "F-ORBIT");
        HomeActivity home = launch(launch);
        StandIn.await(() -> StandIn.top(home) instanceof BookByFilmFragment);
        Fragment opened = StandIn.top(home);
        StandIn.await(() -> StandIn.texts(opened.requireView()).contains("Last Orbit"));
    }

    @Test
    public void theMoreTilesAndTheCouponsTileOpenTheirScreensInSight() {
        // With no user, the member tile is expected to open the login screen instead of a member
        // screen.
        vn.talritix.veltania.global.Global.Companion.share().setUser(null);
        HomeActivity home = StandIn.home();
        // Each row pairs a tile's label resource with the fragment class that tapping it must put
        // on top.
        Object[][] tiles = {{R.string.voucher_free, VoucherFreeFragment.class}, {R.string.beta_cenima, CenimaFragment.class},
                {R.string.member_beta, LoginFragment.class}, {R.string.recruitment, RecruitmentFragment.class}, {R.string.setting, SettingFragment.class}};
        for (Object[] tile : tiles) {
            // The menu is reopened on every pass because backToHome at the end of the previous
            // pass leaves the home screen.
            home.findViewById(R.id.menuMore).performClick();
            // Tiles are found by their shown label inside the pager, so the wait covers the menu
            // page still being laid out.
            StandIn.await(() -> StandIn.find(home.findViewById(R.id.pager), home.getString((Integer) tile[0])) != null);
            StandIn.find(home.findViewById(R.id.pager), home.getString((Integer) tile[0])).performClick();
            StandIn.await(() -> ((Class<?>) tile[1]).isInstance(StandIn.top(home)));
            home.backToHome(null);
        }
        home.findViewById(R.id.menuVoucher).performClick();
        StandIn.await(() -> StandIn.find(home.findViewById(R.id.pager), home.getString(R.string.coupons)) != null);
        StandIn.find(home.findViewById(R.id.pager), home.getString(R.string.coupons)).performClick();
        StandIn.await(() -> StandIn.top(home) instanceof vn.talritix.veltania.view.user.CouponFragment);
        home.backToHome(null);
        home.openMenu();
        StandIn.find(home.findViewById(R.id.pager), home.getString(R.string.notification)).performClick();
        // Tapping notifications while logged out is expected to show the warning notice rather
        // than open a screen.
        StandIn.await(() -> StandIn.latestNotice().equals(home.getString(R.string.see_notification_warning)));
    }
}
