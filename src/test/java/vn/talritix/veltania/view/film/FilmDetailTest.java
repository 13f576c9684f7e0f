/*
 * Opens a film's detail screen in the home activity and waits for its title and cast to show. It
 * then presses play and checks that the trailer activity starts and loads the expected video id. A
 * second trailer activity, built straight from a full watch link, checks that only the video id is
 * taken from that link.
 */
package vn.talritix.veltania.view.film;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.google.android.youtube.player.YouTubePlayerView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import vn.talritix.veltania.R;
import vn.talritix.veltania.StandIn;
import vn.talritix.veltania.helper.support.TrailerPlayActivity;
import vn.talritix.veltania.view.HomeActivity;

/**
 * Each test runs under a 360dp wide, 1000dp tall screen configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class FilmDetailTest {

    @Before
    public void setUp() {
        StandIn.server();
    }

    @Test
    public void filmDetailShowsTheFilmAndPlaysItsTrailer() {
        HomeActivity home = StandIn.home();
        home.openFragment(FilmDetailFragment.Companion.getInstance("F-ORBIT", true), true, null);
        // The fragment fills in its view and text after openFragment returns, so the test waits
        // until the top fragment has a view whose texts include the title before it asserts
        // anything.
        StandIn.await(() -> StandIn.top(home) != null && StandIn.top(home).getView() != null
                && StandIn.texts(StandIn.top(home).requireView()).contains("Last Orbit"));
        assertTrue(StandIn.texts(StandIn.top(home).requireView()).stream().anyMatch(t -> t.contains("Kim Do")));

        StandIn.top(home).requireView().findViewById(R.id.btnPlay).performClick();
        // Robolectric records the intent started from the home activity instead of launching it,
        // so the test builds the player itself from that recorded intent.
        Intent trailer = shadowOf(home).getNextStartedActivity();
        assertEquals(TrailerPlayActivity.class.getName(), trailer.getComponent().getClassName());
        TrailerPlayActivity player = Robolectric.buildActivity(TrailerPlayActivity.class, trailer).setup().get();
        assertEquals("ORBIT02", ((YouTubePlayerView) player.findViewById(R.id.playerView)).getVideoId());

        // A watch link with more parameters after the video's
        TrailerPlayActivity fromLink = Robolectric.buildActivity(TrailerPlayActivity.class,
                new Intent().putExtra("trailerId", "https://www.youtube.com/watch?v=RIVER01&t=42s")).setup().get();
        // The id is expected to stop at the '&', so the "t=42s" that follows is not taken as part
        // of it.
        assertEquals("RIVER01", ((YouTubePlayerView) fromLink.findViewById(R.id.playerView)).getVideoId());
    }
}
