/*
 * Tests TPMediaPlayer against Robolectric's shadow players, reading its private mp array by
 * reflection to see the three MediaPlayer slots it manages. The tests cover the hand-over to the
 * next player on completion, the volume passed to start, the release of replaced players, play
 * resuming only from pause, and the fade-in's end event on an rx subject. Every test that calls
 * start or play first gives the player an end bus.
 */
package it.app.teleport.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import it.app.teleport.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class TPMediaPlayerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(600_000, 0);
            }
        });
    }

    @Test
    public void completionHandsOnToTheNextPlayerAndQueuesAFreshOneUntilStopped() throws Exception {
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.tone_mid);
        // The same scenario runs for both create overloads, one taking a resource id and one
        // taking a Uri.
        for (TPMediaPlayer player : Arrays.asList(TPMediaPlayer.create(context, R.raw.tone_low),
                TPMediaPlayer.create(context, uri))) {
            player.setAudioBusEnd(PublishSubject.<Integer>create());
            player.start(0.5f);
            MediaPlayer[] mp = players(player);
            // start(0.5f) is expected to set 1 − ln 50 / ln 100 ≈ 1 − 0.8495 = 0.1505.
            assertEquals(1 - Math.log(50) / Math.log(100), shadowOf(mp[0]).getLeftVolume(), 1e-6);
            // After setVol, the later asserts expect exactly 0.3 on the players, not a value
            // mapped like start's.
            player.setVol(0.3f);
            MediaPlayer queued = mp[2];

            // The device starts the next player when the playing one completes.
            mp[1].start();
            shadowOf(mp[0]).invokeCompletionListener();
            assertNotSame(queued, mp[2]);
            assertEquals(0.3f, shadowOf(mp[2]).getLeftVolume(), 0);
            assertEquals(0.3f, shadowOf(mp[1]).getLeftVolume(), 0);
            player.pause();
            assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mp[1]).getState());

            // Stopping releases the paused and queued players too; none is queued after it.
            MediaPlayer[] held = mp.clone();
            player.stop();
            for (MediaPlayer released : held) {
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(released).getState());
            }
            assertArrayEquals(new MediaPlayer[3], mp);
            // A completion fired on a released player must not queue a fresh one, so slot 0 stays
            // null.
            shadowOf(held[1]).invokeCompletionListener();
            assertNull(mp[0]);
        }
    }

    @Test
    public void startAndGetDurationReleaseThePlayersTheyReplace() throws Exception {
        TPMediaPlayer player = TPMediaPlayer.create(context, R.raw.tone_mid);
        player.setAudioBusEnd(PublishSubject.<Integer>create());
        player.start(1);
        MediaPlayer[] first = players(player).clone();

        // A second start must release all three players from the first, not just the one that was
        // playing.
        player.start(1);
        for (MediaPlayer replaced : first) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(replaced).getState());
        }
        MediaPlayer playing = players(player)[0];
        // getDuration reports the faked 600 000 ms.
        assertEquals(600_000, player.getDuration());
        player.stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void playResumesOnlyFromPaused() throws Exception {
        TPMediaPlayer player = TPMediaPlayer.create(context, R.raw.tone_high);
        player.setAudioBusEnd(PublishSubject.<Integer>create());
        // play on a player that was never started leaves it in STOP; after stop it stays there as
        // well.
        player.play();
        assertEquals(TPMediaPlayer.STATE_STOP, player.getState());

        player.start(1);
        MediaPlayer playing = players(player)[0];
        player.pause();
        player.play();
        assertEquals(TPMediaPlayer.STATE_PLAYING, player.getState());
        // Resuming restarts the same MediaPlayer object rather than creating a new one.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playing).getState());

        player.stop();
        player.play();
        assertEquals(TPMediaPlayer.STATE_STOP, player.getState());
    }

    @Test
    public void fadeInReportsItsEndEvenAtVolumeZero() throws Exception {
        TPMediaPlayer player = TPMediaPlayer.create(context, R.raw.tone_low);
        PublishSubject<Integer> started = PublishSubject.create();
        // The latch lets the test wait across threads for the single emission; await returns false
        // after two seconds, which fails the assertion.
        final CountDownLatch ended = new CountDownLatch(1);
        started.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer i) {
                ended.countDown();
            }
        });
        player.setAudioBusStart(started);

        // Even with a target volume of zero, the fade must still emit on the start bus.
        player.startFade(0);
        assertTrue(ended.await(2, TimeUnit.SECONDS));
    }

    private static MediaPlayer[] players(TPMediaPlayer player) throws Exception {
        // This depends on the field being named mp and being a MediaPlayer[]; renaming it makes
        // these tests throw NoSuchFieldException.
        Field field = TPMediaPlayer.class.getDeclaredField("mp");
        field.setAccessible(true);
        // The live array comes back, not a copy, so later reads see the player's changes.
        return (MediaPlayer[]) field.get(player);
    }
}
