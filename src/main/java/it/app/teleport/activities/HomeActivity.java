/*
 * Fills the application-wide place list with three bundled places on first creation, and turns the
 * Teleport button into a jump to one of them, picked at random, in TravelActivity. Each place
 * pairs a drawable with two sounds, the first flagged as main. The list lives in
 * PlacesApplication, so it outlasts this activity and is loaded only while it is empty.
 */
package it.app.teleport.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import it.app.teleport.R;
import it.app.teleport.helpers.Audio;
import it.app.teleport.helpers.Place;
import it.app.teleport.helpers.Tools;
import it.app.teleport.preferences.PlacesApplication;

import java.util.ArrayList;

/**
 * Launcher: loads the bundled places once, and the button teleports to one of them at random.
 */
public class HomeActivity extends AppCompatActivity
{

  private PlacesApplication placesApp;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);

    // The cast holds only while the manifest names PlacesApplication as the application class; any
    // other class makes it throw ClassCastException.
    placesApp = (PlacesApplication) getApplicationContext();
    // The list is static, and back from TravelActivity starts this activity again.
    if (placesApp.getNumberPlace() == 0)
    {
      loadPlaces(placesApp);
    }

    findViewById(R.id.teleport).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // With the three bundled places the extra is 1, 2 or 3, the range TravelActivityTest
        // checks.
        Intent intent = new Intent(HomeActivity.this, TravelActivity.class);
        // 1-based, as TravelActivity reads it.
        intent.putExtra("place", Tools.randInt(1, placesApp.getNumberPlace()));
        startActivity(intent);
      }
    });
  }

  // The bundled places: an image that Universal Image Loader reads and looping sounds from res/raw.
  private static void loadPlaces(PlacesApplication app)
  {
    app.addPlace(place(app, "Seaside", "Waves on a quiet beach", R.drawable.place_1,
            R.raw.tone_low, "Waves", R.raw.tone_high, "Gulls"));
    app.addPlace(place(app, "Forest", "Birds in the morning woods", R.drawable.place_2,
            R.raw.tone_mid, "Birds", R.raw.tone_low, "Wind"));
    app.addPlace(place(app, "City", "A busy square at noon", R.drawable.place_3,
            R.raw.tone_high, "Traffic", R.raw.tone_mid, "Voices"));
  }

  private static Place place(Context context, String name, String subtitle, int image,
                             int mainSound, String mainName, int sound, String soundName)
  {
    ArrayList<Audio> audio = new ArrayList<>();
    // Ids are the place name plus -1 or -2, and the boolean flags the first sound as main, the one
    // Place.getMainAudio keeps.
    audio.add(new Audio(name + "-1", mainName, mainSound, context, true));
    audio.add(new Audio(name + "-2", soundName, sound, context, false));
    return new Place(name, "drawable://" + image, audio, true, subtitle);
  }
}
