package vn.talritix.veltania;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import vn.talritix.veltania.view.HomeActivity;
import vn.talritix.veltania.view.MainActivity;

/**
 * The app's start here (not a test): starts the stand-in server, launches MainActivity under
 * Robolectric as the launcher would, prints the text the first screen shows and saves it as a
 * picture. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws IOException {
        System.out.println("Stand-in server at " + StandIn.server().url());
        // The native graphics runtime starts on this thread, before image loading threads use it.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).recycle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
        View screen = home.getWindow().getDecorView();
        StandIn.await(() -> StandIn.texts(screen).size() > 8);
        long imagesLoaded = System.currentTimeMillis() + 1500;
        StandIn.await(() -> System.currentTimeMillis() > imagesLoaded);
        System.out.println("First screen shows:");
        for (String text : StandIn.texts(screen)) if (!text.isEmpty()) System.out.println("  " + text);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
