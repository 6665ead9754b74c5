/*
 * Checks that Place.getMainAudio keeps only the sounds built with the main flag set, in their list
 * order, out of a mix of three. Media info is faked before any Audio is built, as in the other
 * tests that build them from raw resources.
 */
package it.app.teleport.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import it.app.teleport.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

    @Test
    public void mainAudioKeepsOnlyTheMainSoundsInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(600_000, 0);
            }
        });
        ArrayList<Audio> audio = new ArrayList<>();
        audio.add(new Audio("a", "Waves", R.raw.tone_low, context, true));
        audio.add(new Audio("b", "Gulls", R.raw.tone_mid, context, false));
        audio.add(new Audio("c", "Wind", R.raw.tone_high, context, true));
        Place place = new Place("Seaside", "drawable://" + R.drawable.place_1, audio, true, "Waves");

        // Expects a and c in that order, with b left out because its flag is false; List equals
        // checks the order as well as the elements.
        assertEquals(Arrays.asList(audio.get(0), audio.get(2)), place.getMainAudio());
    }
}
