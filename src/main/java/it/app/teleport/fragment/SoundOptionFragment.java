/*
 * Shows the sound options of the current trip as a list in a bottom sheet. The view is inflated
 * from its layout, and its list gets a SoundOptionAdapter fed with the host activity's audio.
 */
package it.app.teleport.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.flipboard.bottomsheet.commons.BottomSheetFragment;

import it.app.teleport.R;
import it.app.teleport.activities.TravelActivity;
import it.app.teleport.adapters.SoundOptionAdapter;

public class SoundOptionFragment extends BottomSheetFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sound_option, container, false);
        // The host must be a TravelActivity, or this cast throws ClassCastException.
        TravelActivity travel = (TravelActivity) getActivity();

        SoundOptionAdapter adapter = new SoundOptionAdapter(travel.getApplicationContext(), travel.getAudio(), travel);

        ((ListView) v.findViewById(R.id.soundOptionListView)).setAdapter(adapter);

        return v;
    }
}
