package it.app.teleport.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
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
        for (TPMediaPlayer player : Arrays.asList(TPMediaPlayer.create(context, R.raw.tone_low),
                TPMediaPlayer.create(context, uri))) {
            player.setAudioBusEnd(PublishSubject.<Integer>create());
            player.start(1);
            player.setVol(0.3f);
            MediaPlayer[] mp = players(player);
            MediaPlayer queued = mp[2];

            // The device starts the next player when the playing one completes.
            mp[1].start();
            shadowOf(mp[0]).invokeCompletionListener();
            assertNotSame(queued, mp[2]);
            assertEquals(0.3f, shadowOf(mp[2]).getLeftVolume(), 0);
            assertEquals(0.3f, shadowOf(mp[1]).getLeftVolume(), 0);
            player.pause();
            assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mp[1]).getState());

            player.stop();
            MediaPlayer first = mp[0];
            shadowOf(mp[1]).invokeCompletionListener();
            assertSame(first, mp[0]);
        }
    }

    @Test
    public void playResumesOnlyFromPaused() throws Exception {
        TPMediaPlayer player = TPMediaPlayer.create(context, R.raw.tone_high);
        player.setAudioBusEnd(PublishSubject.<Integer>create());
        player.play();
        assertEquals(TPMediaPlayer.STATE_STOP, player.getState());

        player.start(1);
        MediaPlayer playing = players(player)[0];
        player.pause();
        player.play();
        assertEquals(TPMediaPlayer.STATE_PLAYING, player.getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playing).getState());

        player.stop();
        player.play();
        assertEquals(TPMediaPlayer.STATE_STOP, player.getState());
    }

    @Test
    public void fadeInReportsItsEndEvenAtVolumeZero() throws Exception {
        TPMediaPlayer player = TPMediaPlayer.create(context, R.raw.tone_low);
        PublishSubject<Integer> started = PublishSubject.create();
        final CountDownLatch ended = new CountDownLatch(1);
        started.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer i) {
                ended.countDown();
            }
        });
        player.setAudioBusStart(started);

        player.startFade(0);
        assertTrue(ended.await(2, TimeUnit.SECONDS));
    }

    private static MediaPlayer[] players(TPMediaPlayer player) throws Exception {
        Field field = TPMediaPlayer.class.getDeclaredField("mp");
        field.setAccessible(true);
        return (MediaPlayer[]) field.get(player);
    }
}
