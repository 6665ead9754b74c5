/*
 * Runs the app's real launch path in a single Robolectric test. The package manager's launch
 * intent picks the first activity, and a simulated tap records the next intent. Each activity is
 * then built through its whole lifecycle and drawn with native graphics into a bitmap. The
 * permission and the media info provider are set before any activity exists, because the screens
 * start their sounds while they are being created.
 */
package it.app.teleport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as a phone's launcher does (run by name: mvn test -Dtest=StartApp): the host grants
 * INTERNET and knows the media's length; the launcher activity opens, "Teleport" is tapped, and
 * each screen is written to target/ as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source reports a 60 000 ms length and a 0 ms preparation delay, so
                // players prepare at once.
                return new ShadowMediaPlayer.MediaInfo(60_000, 0);
            }
        });

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = start(launch);
        screenshot(home, "home");

        home.findViewById(R.id.teleport).performClick();
        // getNextStartedActivity only returns the recorded intent; Robolectric does not launch it,
        // so start builds the activity from it.
        Activity travel = start(shadowOf(home).getNextStartedActivity());
        // About a second, in 50 ms steps: sleeping gives background threads time to post their
        // results, and each idle runs whatever has reached the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        screenshot(travel, "travel");
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The activity is attached to a window and laid out, so its decor view takes the size from
        // @Config: 360×640 dp at xhdpi, which is 720×1280 px.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException for a zero width or height, so a screen
        // that was never laid out fails here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, the module root under Maven, and the
        // target folder must already exist, or FileOutputStream throws FileNotFoundException.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " on screen: " + file.getAbsolutePath());
    }
}
