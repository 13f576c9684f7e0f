/*
 * Tests booking a film: the now-showing list, booking by film with cinemas ordered by distance and
 * filtered by area, the lock time on a show, and booking by cinema. Location comes from
 * placeDeviceAt, which grants permissions and seeds Robolectric's LocationManager, and later moves
 * come from onLocationChanged on HomeActivity. The groups helper reads the cinema groups straight
 * from the top fragment's expandable adapter, chip finds a show-time chip by its text, and
 * findList finds the visible list holding a title. Every helper returns an empty list or null when
 * the screen is not ready, so StandIn.await can keep polling them.
 */
package vn.talritix.veltania.view.film;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import vn.talritix.veltania.model.GroupFilmBooking;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import vn.talritix.veltania.R;
import vn.talritix.veltania.StandIn;
import vn.talritix.veltania.view.HomeActivity;
import vn.talritix.veltania.view.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class FilmBookingTest {

    @Before
    public void setUp() {
        // Called before each test so the server the screens load from is running.
        StandIn.server();
    }



    /**
     * Public so other test classes can set a location before opening screens that ask for it.
     */
    public static void placeDeviceAt(Context context, double latitude, double longitude) {
        // Both fine and coarse permissions are granted to the application, which covers whichever
        // one the app checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        // The provider is enabled and given a last known fix, so a request for the last GPS
        // location returns these coordinates.
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void theNowShowingListOpensAFilmsBooking() {
        HomeActivity home = StandIn.home();
        // Opens the film menu's page inside the pager, which is then searched by its texts.
        home.findViewById(R.id.menuFilm).performClick();
        View pages = home.findViewById(R.id.pager);
        StandIn.await(() -> StandIn.texts(pages).contains("Night Market"));
        List<String> shown = StandIn.texts(pages);
        assertTrue(shown.contains("Last Orbit"));
        // Early Light may be absent, but if it appears it must come after Night Market in the
        // shown order.
        assertTrue(!shown.contains("Early Light") || shown.indexOf("Early Light") > shown.indexOf("Night Market"));

        // Looks for a shown RecyclerView, since the pager can hold lists that are laid out but not
        // visible.
        RecyclerView list = findList(pages, "Last Orbit");
        int row = 0;
        while (!StandIn.texts(list.getChildAt(row)).contains("Last Orbit")) row++;
        // The row is found by its text because the title's position among the laid out children is
        // not fixed.
        list.getChildAt(row).performClick();
        StandIn.await(() -> StandIn.top(home) instanceof BookByFilmFragment);
        StandIn.await(() -> StandIn.texts(StandIn.top(home).requireView()).contains("Last Orbit"));

        // After recreation the film list fragment must come back and show the title again.
        HomeActivity turned = StandIn.recreated();
        StandIn.await(() -> turned.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ListFilmBookFragment
                && f.getView() != null && StandIn.texts(f.requireView()).contains("Last Orbit")));
    }

    @Test
    public void bookingByFilmListsTheCinemasOfTheDateNearestFirst() {
        HomeActivity home = StandIn.home();
        // Coordinates for which the test expects the Quan 1 cinema to be nearest.
        placeDeviceAt(home, 10.7760, 106.7010);
        home.openFragment(BookByFilmFragment.Companion.getInstance("F-RIVER", true), true, null);
        // Three cinema groups mark the date's listing as loaded; the first group is the nearest
        // cinema.
        StandIn.await(() -> groups(home).size() == 3);
        List<? extends ExpandableGroup> groups = groups(home);
        assertEquals("Veltania Quan 1", ((GroupFilmBooking) groups.get(0)).getCinemaName());
        // A show time appearing means the groups' times are drawn, not only the group headers.
        StandIn.await(() -> StandIn.texts(StandIn.top(home).requireView()).contains("19:00")); 
        assertTrue(StandIn.texts(StandIn.top(home).requireView()).contains("Veltania Quan 1"));

        // The device moves to Ha Noi after a garbage collection: its cinemas come first.
        System.gc();
        Location there = new Location(LocationManager.GPS_PROVIDER);
        there.setLatitude(21.0285);
        there.setLongitude(105.7823);
        home.onLocationChanged(there);
        // After the move the same three cinemas are reordered so that My Dinh comes first.
        StandIn.await(() -> groups(home).size() == 3 && "Veltania My Dinh".equals(((GroupFilmBooking) groups(home).get(0)).getCinemaName()));

        // A film that is gone shows no lasting loading.
        home.openFragment(BookByFilmFragment.Companion.getInstance("F-GONE", true), true, null);
        // For a film id the server does not know, the progress layout must end GONE and not keep
        // showing.
        StandIn.await(() -> StandIn.top(home) instanceof BookByFilmFragment && StandIn.top(home).getView() != null
                && StandIn.top(home).requireView().findViewById(R.id.progressLayout).getVisibility() == View.GONE);
    }

    @Test
    public void choosingAnAreaKeepsOnlyItsCinemas() {
        HomeActivity home = StandIn.home();
        placeDeviceAt(home, 10.7760, 106.7010);
        home.openFragment(BookByFilmFragment.Companion.getInstance("F-RIVER", true), true, null);
        // The three groups must be loaded before the area picker is opened.
        StandIn.await(() -> groups(home).size() == 3);
        // Kept so the test can check that choosing an area returns to this same fragment instance.
        Fragment booking = StandIn.top(home);
        booking.requireView().findViewById(R.id.llSelectArea).performClick();
        StandIn.await(() -> StandIn.top(home) instanceof SelectCenimaByAreaFragment && StandIn.find(StandIn.top(home).requireView(), "Ha Noi") != null);
        StandIn.find(StandIn.top(home).requireView(), "Ha Noi").performClick();
        // Choosing the province returns to the booking screen and keeps only that province's two
        // cinemas.
        StandIn.await(() -> StandIn.top(home) == booking && groups(home).size() == 2);
        assertTrue(StandIn.texts(booking.requireView()).contains("Ha Noi"));
        assertTrue(!StandIn.texts(booking.requireView()).contains("Veltania Quan 1"));
    }

    @Test
    public void aShowIsBookableOnlyUntilItsLockTime() {
        // No user, so a bookable show leads to the login screen.
        vn.talritix.veltania.global.Global.Companion.share().setUser(null);
        HomeActivity home = StandIn.home();
        placeDeviceAt(home, 21.0285, 105.7823);
        home.openFragment(BookByFilmFragment.Companion.getInstance("F-RIVER", true), true, null);
        // The stand-in's show ten minutes after it started, which may fall on the next day.
        java.time.LocalDateTime start = java.time.LocalDateTime.parse(vn.talritix.veltania.Manager.Network.APIClient.Companion.getShared().getFilmAPI().getSeat("SOON").blockingFirst().getData().getGioChieu());
        // The chip text uses the same hour and minute format, so the test can find the chip for
        // that show.
        String soon = start.format(java.time.format.DateTimeFormatter.ofPattern("HH:mm"));
        StandIn.await(() -> groups(home).size() > 0);
        // If the show falls on a later day than today, the second date in the date strip is
        // selected first.
        if (start.toLocalDate().isAfter(java.time.LocalDate.now())) ((RecyclerView) StandIn.top(home).requireView().findViewById(R.id.recyclerDate)).getChildAt(1).performClick();
        StandIn.await(() -> chip(StandIn.top(home).getView(), soon) != null);
        chip(StandIn.top(home).requireView(), soon).performClick();
        // A show past its lock time must give the expired notice instead of opening booking.
        StandIn.await(() -> StandIn.latestNotice().equals(home.getString(R.string.time_booking_is_expried)));
        StandIn.confirmNotice();

        RecyclerView dates = StandIn.top(home).requireView().findViewById(R.id.recyclerDate);
        // The second date is selected, where a 19:00 show is expected to still be bookable.
        dates.getChildAt(1).performClick();
        // Also waits for the date cell to have text, so the tap comes after the date strip is
        // drawn.
        StandIn.await(() -> chip(StandIn.top(home).requireView(), "19:00") != null && StandIn.texts(dates.getChildAt(1)).size() > 0);
        chip(StandIn.top(home).requireView(), "19:00").performClick();
        // Tapping a bookable show without a user opens the login screen.
        StandIn.await(() -> StandIn.top(home) instanceof vn.talritix.veltania.view.auth.LoginFragment);
    }

    @Test
    public void bookingByCinemaListsItsFilmsAndTimes() {
        HomeActivity home = StandIn.home();
        // A null first argument with only the cinema id opens booking for that cinema.
        home.openFragment(BookByCinemaFragment.Companion.getInstance(null, "CIN-HCM1"), true, null);
        StandIn.await(() -> StandIn.top(home) != null && StandIn.top(home).getView() != null
                && StandIn.texts(StandIn.top(home).requireView()).contains("The River Keeper")
                && StandIn.texts(StandIn.top(home).requireView()).contains("22:15"));
    }

    /** The show-time chip showing a time, as ItemTimeBooking draws it. */
    static View chip(View view, String time) {
        // Null input returns null, so a top fragment without a view can be passed while polling.
        if (view == null) return null;
        // A match is a tvTimeBooking TextView with exactly the given text; its parent is returned
        // because the parent is the view that gets tapped.
        if (view instanceof android.widget.TextView && view.getId() == R.id.tvTimeBooking && time.equals(((android.widget.TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof android.view.ViewGroup) {
            // Depth-first: the first matching chip in child order is returned.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = chip(((android.view.ViewGroup) view).getChildAt(i), time);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<? extends ExpandableGroup> groups(HomeActivity home) {
        // An empty list when no fragment is on top or its view is not created yet, so polling
        // callers see size 0.
        if (StandIn.top(home) == null || StandIn.top(home).getView() == null) return java.util.Collections.emptyList();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) StandIn.top(home).requireView().findViewById(R.id.recyclerView)).getAdapter();
        // The top fragment's recyclerView must have an ExpandableRecyclerViewAdapter or be without
        // an adapter; any other adapter makes the cast throw.
        return adapter == null ? java.util.Collections.emptyList() : ((ExpandableRecyclerViewAdapter<?, ?>) adapter).getGroups();
    }

    static RecyclerView findList(View view, String text) {
        // Only a shown RecyclerView containing the text matches; hidden lists holding the same
        // title are skipped.
        if (view instanceof RecyclerView && view.isShown() && StandIn.texts(view).contains(text)) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                // Depth-first over the children, returning the first match, or null when none is
                // found.
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
