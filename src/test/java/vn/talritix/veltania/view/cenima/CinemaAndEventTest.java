/*
 * Tests the cinema list, a cinema's detail and the event pages. The device location set through
 * FilmBookingTest.placeDeviceAt, and later moved with onLocationChanged, decides which cinemas the
 * near-you section lists, while tapping a province lists that province's own. The detail and event
 * tests also recreate the activity with StandIn.recreated and check that the open popup or detail
 * page comes back with the same content. The page helper reads the HTML a popup's WebView was last
 * given, returning null until every step on the way exists.
 */
package vn.talritix.veltania.view.cenima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import vn.talritix.veltania.R;
import vn.talritix.veltania.StandIn;
import vn.talritix.veltania.view.HomeActivity;
import vn.talritix.veltania.view.event.EventDetailFragment;
import vn.talritix.veltania.view.event.EventFragment;
import vn.talritix.veltania.view.film.BookByCinemaFragment;
import vn.talritix.veltania.view.film.FilmBookingTest;
import vn.talritix.veltania.view.user.MemberTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CinemaAndEventTest {

    @Before
    public void setUp() {
        // Called before each test so the server the screens load from is running.
        StandIn.server();
    }

    @Test
    public void nearYouListsTheCloseCinemasAndAProvinceListsItsOwn() {
        HomeActivity home = StandIn.home();
        // Coordinates for which the test expects the Quan 1 cinema to be near and the My Dinh one
        // not.
        FilmBookingTest.placeDeviceAt(home, 10.7760, 106.7010);
        CenimaFragment cinemas = CenimaFragment.Companion.getInstance(CenimaFragment.Companion.getTYPE_DETAIL());
        home.openFragment(cinemas, true, null);
        // The province entry appearing marks the list as loaded.
        StandIn.await(() -> cinemas.getView() != null && StandIn.texts(cinemas.requireView()).contains("Ha Noi"));
        java.util.List<String> shown = StandIn.texts(cinemas.requireView());
        assertTrue(shown.contains("Veltania Quan 1"));
        assertTrue(!shown.contains("Veltania My Dinh"));
        // Waits for the near-me image to receive a drawable before the list rows are tapped.
        StandIn.await(() -> ((android.widget.ImageView) cinemas.requireView().findViewById(R.id.ivCinemaNearMe)).getDrawable() != null);

        ((androidx.recyclerview.widget.RecyclerView) cinemas.requireView().findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        // Tapping the province is expected to list its cinemas beneath it.
        View haNoi = StandIn.find(cinemas.requireView(), "Ha Noi");
        haNoi.performClick();
        StandIn.await(() -> StandIn.texts(cinemas.requireView()).contains("Veltania My Dinh")
                && StandIn.texts(cinemas.requireView()).contains("Veltania Thanh Xuan"));
        // A tap on the near-you row leaves it as it is.
        assertEquals(1, StandIn.texts(cinemas.requireView()).stream().filter("Veltania Quan 1"::equals).count());

        // The device moves to Ha Noi after a garbage collection: the list follows it.
        System.gc();
        // Coordinates at which the test expects My Dinh to be near and Quan 1 to leave the list.
        android.location.Location there = new android.location.Location("gps");
        there.setLatitude(21.0285);
        there.setLongitude(105.7823);
        // Called on the activity directly, in place of a provider update, to deliver the new
        // position.
        home.onLocationChanged(there);
        StandIn.await(() -> StandIn.texts(cinemas.requireView()).contains("Veltania My Dinh")
                && !StandIn.texts(cinemas.requireView()).contains("Veltania Quan 1"));
    }

    @Test
    public void aCinemasDetailShowsItsAddressAndOpensItsBooking() {
        // Opens the detail for cinema id CIN-HN2, whose address is expected to include the text
        // checked below.
        CenimaDetailFragment detail = CenimaDetailFragment.Companion.getInstance("CIN-HN2");
        HomeActivity home = MemberTest.open(detail);
        StandIn.await(() -> StandIn.texts(detail.requireView()).stream().anyMatch(t -> t.contains("5 Nguyen Trai")));
        StandIn.find(detail.requireView(), home.getString(R.string.ticket_price_menu)).performClick();
        // The price page is loaded into the popup asynchronously, so the wait checks its HTML
        // rather than only that the popup exists.
        StandIn.await(() -> page(home) != null && page(home).contains("Normal 70,000"));
        ((vn.talritix.veltania.helper.view.PopupFragment) home.getSupportFragmentManager().findFragmentByTag("Popup")).back();
        // The popup must be gone before the session-time button is tapped.
        StandIn.await(() -> home.getSupportFragmentManager().findFragmentByTag("Popup") == null);
        StandIn.find(detail.requireView(), home.getString(R.string.session_time)).performClick();
        // Session time is expected to open booking by cinema.
        StandIn.await(() -> StandIn.top(home) instanceof BookByCinemaFragment);

        StandIn.find(detail.requireView(), home.getString(R.string.ticket_price_menu)).performClick();
        StandIn.await(() -> page(home) != null && page(home).contains("Normal 70,000"));
        // The popup is opened again first, so recreating the activity checks that it and its price
        // page come back.
        HomeActivity turned = StandIn.recreated();
        StandIn.await(() -> page(turned) != null && page(turned).contains("Normal 70,000"));
    }

    @Test
    public void theEventTabsShowTheCategoriesAndANewsItemOpens() {
        EventFragment events = new EventFragment();
        HomeActivity home = MemberTest.open(events);
        // The categories and a news item both appearing mark the event lists as loaded.
        StandIn.await(() -> StandIn.texts(events.requireView()).contains("Promotions")
                && StandIn.texts(events.requireView()).contains("Member week"));
        StandIn.find(events.requireView(), "Member week").performClick();
        StandIn.await(() -> StandIn.top(home) instanceof EventDetailFragment
                && StandIn.texts(StandIn.top(home).requireView()).stream().anyMatch(t -> t.contains("Double points all week")));
        // After recreation the event detail must still be on top with the same text.
        HomeActivity turned = StandIn.recreated();
        StandIn.await(() -> StandIn.top(turned) instanceof EventDetailFragment
                && StandIn.texts(StandIn.top(turned).requireView()).stream().anyMatch(t -> t.contains("Double points all week")));
    }

    /** The ticket price page shown in the popup. */
    static String page(HomeActivity home) {
        // The popup is found by the tag "Popup"; when it is absent there is nothing to read.
        androidx.fragment.app.Fragment popup = home.getSupportFragmentManager().findFragmentByTag("Popup");
        if (popup == null) return null;
        // The price content sits in the popup's child fragment manager in the popupContent
        // container, not in the activity's manager.
        androidx.fragment.app.Fragment price = popup.getChildFragmentManager().findFragmentById(R.id.popupContent);
        // Null until the child fragment exists and has a view, so polling callers keep waiting.
        if (price == null || price.getView() == null) return null;
        android.webkit.WebView web = price.requireView().findViewById(R.id.webView);
        // Robolectric records the last loadDataWithBaseURL call; its data is the HTML string, and
        // null means nothing has loaded yet.
        return org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

}
