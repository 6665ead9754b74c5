/*
 * Lists the current place's sounds, each row with a title and a pause/play icon pair. A tap swaps
 * which icon is visible and forwards the row position to TravelActivity, which pauses or plays
 * that single sound on its current player. Row positions therefore have to match the order of the
 * list the player was built from.
 */
package it.app.teleport.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.app.teleport.R;
import it.app.teleport.activities.TravelActivity;
import it.app.teleport.helpers.Audio;

import java.util.ArrayList;

public class SoundOptionAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<Audio> audio;
    /**
     * Receives the single-sound commands; only the three-argument constructor sets it.
     */
    private TravelActivity activity;

    public SoundOptionAdapter(Context context, ArrayList<Audio> audio, TravelActivity activity) {
        this.context = context;
        this.audio = audio;
        this.activity = activity;
    }

    public SoundOptionAdapter(Context context, ArrayList<Audio> audio) {
        this.context = context;
        this.audio = audio;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.sound_option_row, parent, false);

        final TextView textView = rowView.findViewById(R.id.soundtitle);

        final ImageView pauseIcon = rowView.findViewById(R.id.pauseicon);
        final ImageView playIcon = rowView.findViewById(R.id.playicon);

        pauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon state lives only in this row view, so a row rebuilt by getView shows
                // the layout's default icons again.
                pauseIcon.setVisibility(View.INVISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                // position indexes the same audio list that the player was built from.
                activity.pauseSingleSound(position);
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseIcon.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.INVISIBLE);
                activity.playSingleSound(position);
            }
        });
        String name = audio.get(position).getName();
        textView.setText(name);

        return rowView;
    }

    @Override
    public int getCount() {
        return audio.size();
    }

    @Override
    public Object getItem(int position) {
        return audio.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the item's hashCode, so they are not row positions.
        return getItem(position).hashCode();
    }
}
