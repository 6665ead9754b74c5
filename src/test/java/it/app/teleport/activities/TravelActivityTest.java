/*
 * Exercises TravelActivity, HomeActivity's random pick and Tools.animate under Robolectric, with
 * native graphics so that image pixels can be compared. Each test fills the shared place list by
 * building HomeActivity, then opens TravelActivity on a 1-based place number. Players, fades and
 * image loading finish asynchronously, so the tests poll the main looper until sound states or
 * drawables reach the expected values instead of asserting at once. Every test also relies on
 * setUp's fake media info and on tearDown emptying the list.
 */
package it.app.teleport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.app.teleport.R;
import it.app.teleport.helpers.Audio;
import it.app.teleport.helpers.Place;
import it.app.teleport.helpers.TPMediaPlayer;
import it.app.teleport.helpers.Tools;
import it.app.teleport.preferences.PlacesApplication;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TravelActivityTest {

    private PlacesApplication app;

    @Before
    public void setUp() {
        // The cast needs the test application to be PlacesApplication, the class HomeActivity also
        // casts to.
        app = (PlacesApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // A ten-minute length, far beyond the few seconds any test waits, and no
                // preparation delay.
                return new ShadowMediaPlayer.MediaInfo(600_000, 0);
            }
        });
        // The phone's media volume, at half.
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Integer division, so an odd maximum rounds down: a maximum of 15 gives 7.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
    }

    @After
    public void tearDown() {
        // The places list is static: each test loads its own through HomeActivity.
        while (app.getNumberPlace() > 0) {
            // Always index 0, since each removal lowers getNumberPlace and shifts the rest down;
            // the loop ends only when the list is empty.
            app.getPlaces().removePlace(0);
        }
    }

    @Test
    public void homeTeleportsToARandomPlace() {
        // setup runs onCreate, which loads the three places because tearDown left the list empty.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(3, app.getNumberPlace());

        home.findViewById(R.id.teleport).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(TravelActivity.class.getName(), started.getComponent().getClassName());
        // getSerializable works because the int extra is stored boxed as an Integer.
        int place = (Integer) started.getExtras().getSerializable("place");
        assertTrue(place >= 1 && place <= app.getNumberPlace());
    }

    @Test
    public void showsThePlaceAndPlaysItsSounds() {
        // The number is 1-based, so place 2 is index 1 in the list.
        TravelActivity travel = open(2);
        Place place = app.getPlaces().getPlace(1);

        assertEquals(place.getName(), travel.getSupportActionBar().getTitle());
        assertEquals(place.getSubtitle(), ((TextView) travel.findViewById(R.id.textView)).getText().toString());
        final ImageView image = travel.findViewById(R.id.imageView);
        // The image loads off the main thread, so the view holds no BitmapDrawable until the
        // loader posts one back.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
        int drawableId = Integer.parseInt(place.getImage().substring("drawable://".length()));
        Bitmap expected = BitmapFactory.decodeResource(travel.getResources(), drawableId);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One pixel is compared within sameColour's tolerance, since decoding and display can
        // shift the channels slightly.
        assertTrue(sameColour(expected.getPixel(1, 1), shown.getPixel(1, 1)));
        waitForStates(place.getAudio(), TPMediaPlayer.STATE_PLAYING);
    }

    @Test
    public void playPausePausesAndRestartsEverySound() {
        TravelActivity travel = open(1);
        List<Audio> audios = travel.getAudio();
        waitForStates(audios, TPMediaPlayer.STATE_PLAYING);
        ImageView playpause = travel.findViewById(R.id.playpause);

        playpause.performClick();
        waitForStates(audios, TPMediaPlayer.STATE_PAUSED);
        // getCreatedFromResId tells which resource the drawable came from: the play icon while
        // paused, the pause icon while playing.
        assertEquals(R.drawable.ic_play_arrow_white_24dp, shadowOf(playpause.getDrawable()).getCreatedFromResId());

        playpause.performClick();
        waitForStates(audios, TPMediaPlayer.STATE_PLAYING);
        assertEquals(R.drawable.ic_pause_white_48dp, shadowOf(playpause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void teleportFadesToAnotherPlaceOnceTheFadeHasEnded() {
        TravelActivity travel = open(1);
        List<Audio> oldAudios = travel.getAudio();
        waitForStates(oldAudios, TPMediaPlayer.STATE_PLAYING);
        // The fade-in takes about 100 ms.
        idleFor(1000);
        TextView subtitle = travel.findViewById(R.id.textView);

        // The title and subtitle switch on the tap itself, before the old sounds have faded out.
        travel.findViewById(R.id.fab2).performClick();
        CharSequence title = travel.getSupportActionBar().getTitle();
        assertNotEquals(app.getPlaces().getPlace(0).getName(), title);
        // The loop finds the new place by its title, which works because the bundled names differ;
        // if none matched, next would stay null and the next line would throw
        // NullPointerException.
        Place next = null;
        for (int i = 0; i < app.getNumberPlace(); i++) {
            if (app.getPlaces().getPlace(i).getName().equals(title)) {
                next = app.getPlaces().getPlace(i);
            }
        }
        assertEquals(next.getSubtitle(), subtitle.getText().toString());
        // The activity's sound list is now the new place's list, compared element by element.
        assertEquals(next.getAudio(), travel.getAudio());

        // A tap during the crossfade is ignored.
        travel.findViewById(R.id.fab2).performClick();
        // An unchanged title shows that the second tap was ignored.
        assertEquals(title, travel.getSupportActionBar().getTitle());

        // The old players end in STOP once their fade-out is over.
        waitForStates(oldAudios, TPMediaPlayer.STATE_STOP);
        waitForStates(next.getAudio(), TPMediaPlayer.STATE_PLAYING);
    }

    @Test
    public void teleportWorksWithThePhoneMuted() {
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // With the stream at zero, the test checks that a teleport still completes and the new
        // sounds reach PLAYING.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        TravelActivity travel = open(3);
        waitForStates(travel.getAudio(), TPMediaPlayer.STATE_PLAYING);
        idleFor(500);

        travel.findViewById(R.id.fab2).performClick();
        // Place 3 is index 2.
        assertNotEquals(app.getPlaces().getPlace(2).getName(), travel.getSupportActionBar().getTitle());
        waitForStates(travel.getAudio(), TPMediaPlayer.STATE_PLAYING);
    }

    @Test
    public void teleportWhilePausedStopsThePausedSoundsAndKeepsTheButtonWorking() {
        TravelActivity travel = open(2);
        List<Audio> oldAudios = travel.getAudio();
        waitForStates(oldAudios, TPMediaPlayer.STATE_PLAYING);
        idleFor(1000);
        travel.findViewById(R.id.playpause).performClick();
        waitForStates(oldAudios, TPMediaPlayer.STATE_PAUSED);

        travel.findViewById(R.id.fab2).performClick();
        // Sounds that were paused must still end in STOP when the teleport fades them out.
        waitForStates(oldAudios, TPMediaPlayer.STATE_STOP);
        waitForStates(travel.getAudio(), TPMediaPlayer.STATE_PLAYING);
        idleFor(1000);
        CharSequence title = travel.getSupportActionBar().getTitle();
        // A second teleport after one made while paused must still change the title, so the
        // activity has left its fading state.
        travel.findViewById(R.id.fab2).performClick();
        assertNotEquals(title, travel.getSupportActionBar().getTitle());
        waitForStates(travel.getAudio(), TPMediaPlayer.STATE_PLAYING);
    }

    @Test
    public void sequentialSlideshowGoesOnToTheFollowingImages() {
        TravelActivity travel = open(1);
        ImageView shown = travel.findViewById(R.id.imageView);
        final ImageView incoming = travel.findViewById(R.id.imageView_bis);
        String[] images = new String[3];
        for (int i = 0; i < images.length; i++) {
            images[i] = app.getPlaces().getPlace(i).getImage();
        }

        // Drives the slideshow directly over the three place images, starting from the first one.
        Tools.animate(ImageLoader.getInstance(), new DisplayImageOptions.Builder().build(), shown, incoming, images, 0, false, 0, false, 0, new int[0]);
        // The reference pixel is from place_3, the last image in the array.
        final int last = BitmapFactory.decodeResource(travel.getResources(), R.drawable.place_3).getPixel(1, 1);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return incoming.getDrawable() instanceof BitmapDrawable
                        && sameColour(last, ((BitmapDrawable) incoming.getDrawable()).getBitmap().getPixel(1, 1));
            }
        });
    }

    @Test
    public void soundOptionsPauseAndPlayOneSound() {
        final TravelActivity travel = open(3);
        List<Audio> audios = travel.getAudio();
        waitForStates(audios, TPMediaPlayer.STATE_PLAYING);

        travel.findViewById(R.id.soundoption).performClick();
        // The list creates its rows only at layout, so the looper must run briefly before
        // getChildCount can see them.
        idleFor(50);
        ListView list = travel.findViewById(R.id.soundOptionListView);
        // One row per sound: two for any bundled place.
        assertEquals(audios.size(), list.getChildCount());
        assertEquals(audios.get(1).getName(), ((TextView) list.getChildAt(1).findViewById(R.id.soundtitle)).getText().toString());

        list.getChildAt(0).findViewById(R.id.pauseicon).performClick();
        waitForStates(audios.subList(0, 1), TPMediaPlayer.STATE_PAUSED);
        // The second sound is read right away, without waiting, because pausing the first must not
        // touch it.
        assertEquals(TPMediaPlayer.STATE_PLAYING, audios.get(1).getSound().getState());

        list.getChildAt(0).findViewById(R.id.playicon).performClick();
        waitForStates(audios, TPMediaPlayer.STATE_PLAYING);
    }

    @Test
    public void shareHandsFacebookTheLink() {
        TravelActivity travel = open(1);
        waitForStates(travel.getAudio(), TPMediaPlayer.STATE_PLAYING);

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(travel).clickMenuItem(R.id.action_share));
        Intent started = shadowOf(travel).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", started.getComponent().getClassName());
        assertTrue(String.valueOf(started.getExtras()).contains("link=http://www.soundtravel.example"));
    }

    @Test
    public void backPausesTheSoundsAndGoesHome() {
        TravelActivity travel = open(2);
        List<Audio> audios = travel.getAudio();
        waitForStates(audios, TPMediaPlayer.STATE_PLAYING);

        travel.onBackPressed();
        // Back pauses the sounds rather than stopping them.
        waitForStates(audios, TPMediaPlayer.STATE_PAUSED);
        assertEquals(HomeActivity.class.getName(), shadowOf(travel).getNextStartedActivity().getComponent().getClassName());
    }

    private TravelActivity open(int place) {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Integer.valueOf makes the compiler choose the Serializable overload of putExtra, while
        // HomeActivity uses the int one; both read back as an Integer.
        Intent intent = new Intent(app, TravelActivity.class).putExtra("place", Integer.valueOf(place));
        return Robolectric.buildActivity(TravelActivity.class, intent).setup().get();
    }

    /**
     * Every sound must be in the state at the same poll; an empty list passes at once.
     */
    private static void waitForStates(final List<Audio> audios, final int state) {
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (Audio audio : audios) {
                    if (audio.getSound().getState() != state) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 300 polls of at least 10 ms each, so roughly three seconds before the final
        // assertion fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idleFor(10);
        }
        // The condition is checked once more, so a timeout fails with an assertion instead of
        // passing silently.
        assertTrue(condition.getAsBoolean());
    }

    private static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // A do-while runs at least once, so even idleFor(0) sleeps 5 ms and drains the looper
        // once; idleFor(50) gives about ten rounds.
        do {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Rethrowing as an AssertionError fails the test rather than letting it go on with
                // the interrupt swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    private static boolean sameColour(int expected, int actual) {
        // Red and blue may differ by up to 8 and green by up to 4: 0xFF102030 against 0xFF182430
        // differs by 8 in red and 4 in green, so it passes.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 9
                && Math.abs(Color.green(expected) - Color.green(actual)) < 5
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 9;
    }
}
