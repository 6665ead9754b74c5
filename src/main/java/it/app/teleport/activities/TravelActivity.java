/*
 * Plays the ambient sounds of one place while showing its image, title and subtitle, and lets the
 * user jump to another place. onCreate reads a 1-based place index from the intent, builds a
 * Player over that place's audio list and starts it. The FAB stops the current player, picks a new
 * place, starts a new Player and swaps it into the player field. Player publishes values on two
 * ReplaySubject buses, and buffering them by the audio count turns the finished starts and stops
 * into increments of endFade, which gates the next FAB press. The sound-option sheet reaches the
 * current player through pauseSingleSound and playSingleSound.
 */
package it.app.teleport.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import it.app.teleport.R;
import it.app.teleport.fragment.SoundOptionFragment;
import it.app.teleport.helpers.Audio;
import it.app.teleport.helpers.Place;
import it.app.teleport.helpers.Player;
import it.app.teleport.helpers.Tools;
import it.app.teleport.preferences.PlacesApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class TravelActivity extends AppCompatActivity
{

  private ShareDialog shareDialog;
  /**
   * Static so that the static getDeviceVolume can read it, which means getDeviceVolume can only
   * run after onCreate has assigned it.
   */
  private static AudioManager audioManager;
  private ArrayList<Audio> audios;
  private Player player;
  private Player playerNext;
  private MediaPlayer mediaPlayer;
  private PlacesApplication placesApp;
  /**
   * 1-based index of the current place: getPlace is called with prevPlace - 1, so place 3 reads
   * entry 2. It is also passed to the random pick and to the ads screen.
   */
  private int prevPlace;

  private FloatingActionButton fab;
  private VuMeterView vuMeterView;
  private ImageLoader imageLoader;
  private ImageView placeImg;
  private TextView subtitle;
  private ImageView placeImg_bis;
  private ImageView playpause;
  private Toolbar toolbar;
  private Place selectPlace;
  /**
   * Incremented on each place switch and reset to 0 when the ads screen is opened.
   */
  private int countAds;
  private Subject<Integer, Integer> mAudioBusStart;
  private Subject<Integer, Integer> mAudioBusEnd;
  private Subscription mAudioSubStart;
  private Subscription mAudioSubEnd;
  /**
   * Reset to 0 on each accepted FAB press, after which the end-bus buffer and the new start-bus
   * buffer each add 1. The next press is therefore accepted only after the old sounds have stopped
   * and the new ones have started (0, 1, 2).
   */
  private int endFade;
  private BottomSheetLayout bottomSheet;


  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_travel);

    audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

    Intent intent = getIntent();
    // The extras must hold an Integer under "place", and the cast unboxes it.
    prevPlace = (Integer) intent.getExtras().getSerializable("place");
    placesApp = (PlacesApplication) getApplicationContext();
    selectPlace = placesApp.getPlaces().getPlace(prevPlace - 1);

    File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());

    // ImageLoader is a process-wide singleton, and it is given an unlimited disk cache in the
    // app's cache directory.
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
            .diskCache(new UnlimitedDiskCache(cacheDir)).build();

    // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. The variable is final so the
    // FAB listener can reuse it for the crossfade.
    final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisk(true)
            .build();

    imageLoader = ImageLoader.getInstance();
    imageLoader.init(config);

    // Share Button
    FacebookSdk.sdkInitialize(getApplicationContext());
    shareDialog = new ShareDialog(this);

    toolbar = findViewById(R.id.toolbar2); // Attaching the layout to the toolbar object
    if (toolbar != null)
    {
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      toolbar.setNavigationOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
            onBackPressed();
        }
      });
      getSupportActionBar().setTitle(selectPlace.getName());
    }

    countAds = 0;
    placeImg = findViewById(R.id.imageView);
    placeImg_bis = findViewById(R.id.imageView_bis);
    imageLoader.displayImage(selectPlace.getImage(), placeImg, options);

    // Slot 0 holds the image now shown and slot 1 the incoming one; Tools.animate receives both.
    // The array is final so the FAB listener can write into it.
    final String listImage[] = new String[2];
    listImage[0] = selectPlace.getImage();

    subtitle = findViewById(R.id.textView);
    subtitle.setText(selectPlace.getSubtitle());

    vuMeterView = findViewById(R.id.vumeter);

    playpause = findViewById(R.id.playpause);
    playpause.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
          // The player field is read at click time, so after a switch this toggles the newest
          // player.
          if (player.isPlaying()) {
              player.pauseAudio(false);
              playpause.setImageResource(R.drawable.ic_play_arrow_white_24dp);
              vuMeterView.stop(true);
            } else {
              player.startAudio(false);
              playpause.setImageResource(R.drawable.ic_pause_white_48dp);
              vuMeterView.resume(true);
            }
      }
    });

    audios = selectPlace.getAudio();
    // The starting volume is the ratio of the music stream's current level to its maximum.
    player = new Player(audios, getDeviceVolume());
    // Aliases the first player until a switch replaces it.
    playerNext = player;

    fab = findViewById(R.id.fab2);
    // Below Lollipop the first FAB is hidden, and a separate FAB view is shown and wired instead.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
    {
      fab.setVisibility(View.GONE);
       fab = findViewById(R.id.fab2_442);
       fab.setVisibility(View.VISIBLE);
    }
    // endFade gates the FAB, which only acts above 1. buffer(n) emits once n values arrive, so it
    // becomes 2 after audios.size() values reach the start bus. RxJava rejects a buffer count of
    // 0, so a place needs at least one audio. The buses are set before the sounds start and
    // replay what comes before subscribeOn has subscribed, so a fade that ends at once still counts.
    endFade = 0;
    mAudioBusStart = ReplaySubject.create();
    mAudioSubStart = mAudioBusStart.buffer(audios.size())
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<Integer>>()
            {
              @Override
              public void call(List<Integer> i)
              {
                  endFade = 2;
              }
            });
    player.setAudioBusStart(mAudioBusStart);
    player.startAudio(true);

    fab.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Tools.d("Endfade " + endFade);
        if (endFade > 1)
        {
            // Cleared before the new buses exist, so further presses are ignored until both
            // buffers have emitted.
            endFade = 0;
            // A fresh subject on each press, so values from an earlier stop are never counted
            // again.
            mAudioBusEnd = ReplaySubject.create();

            vuMeterView.stop(true);
            // Sized with the old place's audio count, because audios is only reassigned further
            // down.
            mAudioSubEnd = mAudioBusEnd.buffer(audios.size())
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<Integer>>()
                    {
                      @Override
                      public void call(List<Integer> i)
                      {
                          Log.d("XXX", "end");
                          endFade++;
                      }
                    });
            // Attached before stopAudio so values published while stopping reach this bus. Paused
            // sounds have nothing to fade and are stopped at once.
            player.setAudioBusEnd(mAudioBusEnd);
            if (player.isPlaying())
            {
                player.stopAudio(true);
            }
            else
            {
                player.stopAudio(false);
            }

            // Reaching this branch pauses the player and hands the current index to the
            // FacebookAds screen instead of switching place.
            if (countAds == -1)
            {
                countAds = 0;
                player.pauseAudio(false);

                Intent intent = new Intent(TravelActivity.this, FacebookAds.class);
                intent.putExtra("lastPlace", prevPlace);
                startActivity(intent);
            }
            else
            {
                countAds++;
                // Tools.randIntNoIdx receives the range 1 to the number of places plus the current
                // index, and its result is used as a 1-based index like prevPlace.
                prevPlace = Tools.randIntNoIdx(1, placesApp.getNumberPlace(), prevPlace);
                selectPlace = placesApp.getPlaces().getPlace(prevPlace - 1);

                // Slot 1 is set before animate runs; slot 0 is updated afterwards so the next
                // switch starts from this image.
                listImage[1] = selectPlace.getImage();
                Tools.animate(imageLoader, options, placeImg, placeImg_bis, listImage, 1, false, 200, false, 0, new int[0]);

                audios = selectPlace.getAudio();
                // The new start bus is sized by the new place's audio count, and its buffer adds 1
                // to endFade instead of setting it to 2.
                mAudioBusStart = ReplaySubject.create();
                mAudioSubStart = mAudioBusStart.buffer(audios.size())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<Integer>>()
                        {
                          @Override
                          public void call(List<Integer> i)
                          {
                              endFade++;
                          }
                        });

                playerNext = new Player(audios, getDeviceVolume());
                listImage[0] = selectPlace.getImage();
                getSupportActionBar().setTitle(selectPlace.getName());
                subtitle.setText(selectPlace.getSubtitle());

                playerNext.setAudioBusStart(mAudioBusStart);
                playerNext.startAudio(true);
                // After this, play/pause, back and the single-sound calls all act on the new
                // place's player.
                player = playerNext;
                vuMeterView.resume(true);
              }
          }
      }
    });
    findViewById(R.id.soundoption).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SoundOptionFragment soundOptionFragment = new SoundOptionFragment();
        // The sheet is shown inside the view with id bottomsheet.
        soundOptionFragment.show(getSupportFragmentManager(), R.id.bottomsheet);
    }
    });
  }


  public ArrayList<Audio> getAudio() {
    return audios;
  }

  // Go to Home
  @Override
  public void onBackPressed() {
      // super.onBackPressed is not called, so this activity is not finished here; HomeActivity is
      // started on top of it with the sounds paused.
      player.pauseAudio(false);

      final Intent intent = new Intent(this, HomeActivity.class);
      startActivity(intent);
  }


  // Share Button
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.menu_travel, menu);
      return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      if (item.getItemId() != R.id.action_share) {
          handled = super.onOptionsItemSelected(item);
      } else {
          Log.d("XXX", "Share button");
          handled = true;
          // When the dialog cannot show link content nothing is displayed, but the item is still
          // reported as handled.
          if (ShareDialog.canShow(ShareLinkContent.class)) {
              ShareLinkContent linkContent = new ShareLinkContent.Builder()
                      .setContentTitle("I'm at " + selectPlace.getName())
                      .setContentDescription(
                              "Where you would like to be in this moment? Follow me around the world! #soundtravel")
                      .setContentUrl(Uri.parse("http://www.soundtravel.example"))
                      .build();

              shareDialog.show(linkContent);
            }
        }
      return handled;
  }


  // Device Volume
  public static float getDeviceVolume()
  {
    // For example, level 6 of 15 gives 0.4; the float cast keeps the integer division from
    // truncating to 0.
    int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    return (float) curVolume / maxVolume;
  }

  /**
   * index is the position in the current place's audio list, as passed by SoundOptionAdapter rows.
   */
  public void pauseSingleSound(int index) {
    player.pauseSingleSound(index);
  }

  public void playSingleSound(int index) {
    player.playSingleSound(index);
  }

}
