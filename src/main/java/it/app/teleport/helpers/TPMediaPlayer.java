/*
 * Loops one sound without gaps by rotating three MediaPlayers built from the same resource or Uri.
 * Each sounding player hands over to its queued successor when it completes, and the completion
 * listener rebuilds the next one. start or startFade builds the players, pause and play act on the
 * current one, and stop, release and stopFade tear them down. Fades run on a Timer that moves
 * iVolume one step on a 0..100 scale, mapped to the player's 0..1 volume on a log curve.
 * mAudioBusStart is signalled when a fade-in ends, and mAudioBusEnd when playback ends.
 */
package it.app.teleport.helpers;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.Timer;
import java.util.TimerTask;

import rx.subjects.Subject;

public class TPMediaPlayer {
    /**
     * Holds URI_PLAYING or RESOURCE_PLAYING, as chosen by the last load call.
     */
    private int filePlaying;
    public static final int URI_PLAYING = 1;
    public static final int RESOURCE_PLAYING = 2;

    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOP = 3;

    /**
     * Only start, startFade, play, pause and the stop methods change this; the completion listener
     * keeps the loop going unless it is STATE_STOP.
     */
    private int state = STATE_STOP;

    private static final float FLOAT_VOLUME_MIN = 0;
    private static final float FLOAT_VOLUME_MAX = 1;

    private static final int INT_VOLUME_MAX = 100;
    private static final int INT_VOLUME_MIN = 0;

    /**
     * Fade position on the 0..100 scale, shared by start, the fades and updateVolume.
     */
    private int iVolume;
    /**
     * Playing level on the 0..1 scale, applied to each player the listener queues or hands over
     * to.
     */
    private float vol;

    private Context context;
    private Uri uri;
    private int resourceId;
    /**
     * Index in mp of the player now sounding, or -1 until a start runs.
     */
    private int mediaPlayerIndex = -1;
    private MediaPlayer[] mp = new MediaPlayer[3];
    private Subject<Integer, Integer> mAudioBusStart;
    private Subject<Integer, Integer> mAudioBusEnd;

    // Rotates through the three players, recreating the next one so playback keeps looping.
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer currentPlayer) {
            // When mp[0] finishes, its queued successor mp[1] now sounds, so mp[2] is rebuilt and
            // queued after it. Likewise, when 1 finishes, 2 plays and 0 is rebuilt; when 2
            // finishes, 0 plays and 1 is rebuilt.
            int mpPlaying = 0;
            int mpNext = 0;
            if (currentPlayer == mp[0]) {
                mpPlaying = 1;
                mpNext = 2;
            }
            else if (currentPlayer == mp[1]) {
                mpPlaying = 2;
                mpNext = 0;
            }
            else if (currentPlayer == mp[2]) {
                mpPlaying = 0;
                mpNext = 1;
            }

            mediaPlayerIndex = mpPlaying;

            // In STATE_STOP nothing is rebuilt or queued, so the loop ends with the current
            // player.
            if(state != STATE_STOP) {

                try {
                    // The replaced player is never the one now sounding, so releasing it cuts no
                    // sound.
                    if (mp[mpNext] != null)
                        mp[mpNext].release();
                    if (filePlaying == URI_PLAYING)
                        mp[mpNext] = MediaPlayer.create(context, uri);
                    else
                        mp[mpNext] = MediaPlayer.create(context, resourceId);
                    mp[mpNext].setOnCompletionListener(this);
                    mp[mpNext].setVolume(vol,vol);
                    // Queuing the fresh player after the sounding one is what lets playback go on
                    // past the next completion.
                    mp[mpPlaying].setNextMediaPlayer(mp[mpNext]);
                    mp[mpPlaying].setVolume(vol,vol);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The factories only record the source; no MediaPlayer is kept until a start method runs.
     */
    public static TPMediaPlayer create(Context context, Uri uri){
        TPMediaPlayer tpMediaPlayer = new TPMediaPlayer(context);
        tpMediaPlayer.load(uri);
        return tpMediaPlayer;
    }

    public static TPMediaPlayer create(Context context, int resource){
        TPMediaPlayer tpMediaPlayer = new TPMediaPlayer(context);
        tpMediaPlayer.load(resource);
        return tpMediaPlayer;
    }

    public TPMediaPlayer(Context context){
        this.context = context;
    }

    /**
     * Each call creates a MediaPlayer of its own just to read its length in milliseconds, and
     * releases it; the players in use stay as they are.
     */
    public int getDuration(){
        MediaPlayer player;
        if (filePlaying == RESOURCE_PLAYING)
            player = MediaPlayer.create(context, resourceId);
        else
            player = MediaPlayer.create(context, uri);

        int duration = player.getDuration();
        player.release();
        return duration;
    }

    /**
     * Only records the source; players already built keep theirs until the next start.
     */
    public void load(Uri uri){
        this.uri = uri;
        filePlaying = URI_PLAYING;
    }

    public void load(int resourceId){
        this.resourceId = resourceId;
        filePlaying = RESOURCE_PLAYING;
    }

    /**
     * Releases any players from an earlier run and builds all three afresh, so the sound restarts
     * from its beginning and a paused position is lost.
     */
    public void start(float volume) {
        if (filePlaying == RESOURCE_PLAYING){
            for (int i = 0; i < mp.length; ++i) {
                if (mp[i] != null)
                    mp[i].release();
                mp[i] = MediaPlayer.create(context, resourceId);
                mp[i].setOnCompletionListener(completionListener);
            }
        }
        else {
            for (int i = 0; i < mp.length; ++i) {
                if (mp[i] != null)
                    mp[i].release();
                mp[i] = MediaPlayer.create(context, uri);
                mp[i].setOnCompletionListener(completionListener);
            }
        }
        // mp[2] is queued a successor only when mp[1] completes, by the completion listener.
        mp[0].setNextMediaPlayer(mp[1]);
        mp[1].setNextMediaPlayer(mp[2]);

        // Maps volume to the 0..100 scale as a fade does, then to 0..1 on a log curve: iVolume 0
        // gives 0, 90 gives 1 - log 10 / log 100 = 0.5, and 99 or more gives 1.
        iVolume = (int) (Math.pow(Math.E, Math.log(volume)) * INT_VOLUME_MAX);
        vol = Math.min(FLOAT_VOLUME_MAX, 1 - (float) Math.log(INT_VOLUME_MAX - iVolume) / (float) Math.log(INT_VOLUME_MAX));
        // Only the first player gets vol here; the listener gives it to each of the others as it
        // hands over to them.
        mp[0].setVolume(vol , vol);
        mp[0].start();
        mediaPlayerIndex = 0;
        state = STATE_PLAYING;
    }

    public void startFade(float volume) {
        if (filePlaying == RESOURCE_PLAYING){
            for (int i = 0; i < mp.length; ++i) {
                if (mp[i] != null)
                    mp[i].release();
                mp[i] = MediaPlayer.create(context, resourceId);
                mp[i].setOnCompletionListener(completionListener);
            }
        }
        else {
            for (int i = 0; i < mp.length; ++i) {
                if (mp[i] != null)
                    mp[i].release();
                mp[i] = MediaPlayer.create(context, uri);
                mp[i].setOnCompletionListener(completionListener);
            }
        }
        mp[0].setNextMediaPlayer(mp[1]);
        mp[1].setNextMediaPlayer(mp[2]);

        // fadeIn starts the player before its first step, so without this the player would sound
        // at its default full volume until then.
        mp[0].setVolume(FLOAT_VOLUME_MIN, FLOAT_VOLUME_MIN);
        // A duration of 200 gives one step every 2 ms, so volume 1 is reached after 100 steps.
        fadeIn(mp[0], 200, volume);
        mediaPlayerIndex = 0;
        state = STATE_PLAYING;
    }

    /**
     * Resumes the current player where it paused; in any other state this does nothing.
     */
    public void play(){
        if(state == STATE_PAUSED) {
            mp[mediaPlayerIndex].start();
            state = STATE_PLAYING;
        }
    }

    /**
     * Pauses only the current player and leaves its queued successor as it is.
     */
    public void pause(){
        if(state == STATE_PLAYING){
            mp[mediaPlayerIndex].pause();
            state = STATE_PAUSED;
        }
    }

    /**
     * Moves iVolume by change, clamped to 0..100, and maps it as start does. For example, 50 gives
     * 1 - log 50 / log 100 ≈ 0.15, while 100 makes the log negative infinity, which the clamp
     * turns into 1.
     */
    private void updateVolume(MediaPlayer player, int change) {
        iVolume = iVolume + change;

        if (iVolume < INT_VOLUME_MIN)
        {
            iVolume = INT_VOLUME_MIN;
        }
        else if (iVolume > INT_VOLUME_MAX)
        {
            iVolume = INT_VOLUME_MAX;
        }

        float fVolume = 1 - (float) Math.log(INT_VOLUME_MAX - iVolume) / (float) Math.log(INT_VOLUME_MAX);

        if (fVolume < FLOAT_VOLUME_MIN)
        {
            fVolume = FLOAT_VOLUME_MIN;
        }
        else if (fVolume > FLOAT_VOLUME_MAX)
        {
            fVolume = FLOAT_VOLUME_MAX;
        }

        player.setVolume(fVolume, fVolume);
    }

    /**
     * Lowers player one step per tick, starting from volume times 100, truncated. Volume 1 starts
     * at 100 and, with duration 200, reaches 0 after 100 ticks of 2 ms.
     */
    public void fadeOut(final MediaPlayer player, int duration, float volume)
    {
        try{
            if (duration > 0) {
                iVolume = INT_VOLUME_MAX;
            } else {
                iVolume = INT_VOLUME_MIN;
            }

            iVolume = (int) (Math.pow(Math.E, Math.log(volume) ) * INT_VOLUME_MAX);

            // A duration of zero or less schedules no steps, so the player is left playing.
            if (duration > 0)
            {
                final Timer timer = new Timer(true);
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run()
                    {
                        try {
                            if (player != null && player.isPlaying()) {
                                updateVolume(player, -1);

                                // At silence, stop releases all three players and signals
                                // mAudioBusEnd, which ends the fade.
                                if (iVolume == INT_VOLUME_MIN) {
                                    stop();
                                    timer.cancel();
                                    timer.purge();
                                }
                            } else {
                                // A player that is no longer playing ends the fade the same way.
                                stop();
                                timer.cancel();
                                timer.purge();
                            }
                        }
                        catch (Exception e){
                            // If a step throws, the end is still signalled, but the players are
                            // not released.
                            mAudioBusEnd.onNext(1);
                            timer.cancel();
                            timer.purge();
                        }
                    }
                };

                // Spreads the 100 scale steps over duration: 200 ms gives a 2 ms period. Anything
                // under 100 ms would give 0, which is raised to 1 because Timer rejects a period
                // of 0.
                int delay = duration / INT_VOLUME_MAX;

                if (delay == 0)
                {
                    delay = 1;
                }

                timer.schedule(timerTask, delay, delay);
            }
        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Starts player at once and raises it one step per tick from 0 up to volume times 100,
     * truncated; the caller sets the starting level.
     */
    public void fadeIn(final MediaPlayer player, int duration, float volume)
    {
        try{
            iVolume = INT_VOLUME_MIN;

            final int maxVolume = (int) (Math.pow(Math.E, Math.log(volume)) * INT_VOLUME_MAX);

            // The player starts even when duration is 0 or less, but then no step runs, and
            // neither vol nor mAudioBusStart is touched.
            player.start();
            if (duration > 0)
            {
                final Timer timer = new Timer(true);
                TimerTask timerTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        try {
                            if (player != null && player.isPlaying()) {
                                updateVolume(player, 1);

                                // vol is stored so that players rebuilt by the completion listener
                                // keep the faded-in level. mAudioBusStart fires once, when the
                                // target is reached; a target of 0 is passed on the first step.
                                if (iVolume >= maxVolume) {
                                    vol = Math.min(FLOAT_VOLUME_MAX, 1 - (float) Math.log(INT_VOLUME_MAX - iVolume) / (float) Math.log(INT_VOLUME_MAX));
                                    mAudioBusStart.onNext(1);
                                    player.setVolume(vol , vol);
                                    timer.cancel();
                                    timer.purge();
                                }
                            } else {
                                // Paused or handed on before the target: the fade ends here.
                                mAudioBusStart.onNext(1);
                                timer.cancel();
                                timer.purge();
                            }
                        }
                        catch (Exception e){
                            mAudioBusStart.onNext(1);
                            timer.cancel();
                            timer.purge();
                        }
                    }
                };
                // Uses the same timing as fadeOut: 200 ms gives one step every 2 ms.
                int delay = duration / INT_VOLUME_MAX;

                if (delay == 0){
                    delay = 1;
                }
                timer.schedule(timerTask, delay, delay);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public int getState(){
        return state;
    }

    /**
     * Stops the players that are playing and releases every player, and sends no event on
     * mAudioBusEnd.
     */
    public void release() {
        for (int i = 0; i < mp.length; ++i) {
            try {
                if (mp[i] != null) {
                    if (mp[i].isPlaying()) {
                        mp[i].stop();
                    }
                    mp[i].release();
                    mp[i] = null;
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
        state = STATE_STOP;
    }

    /**
     * Stops the players that are playing and releases every player, paused and queued ones too.
     * mAudioBusEnd must be set, since it is signalled on every call.
     */
    public void stop() {
        for (int i = 0; i < mp.length; ++i) {
            try {
                if (mp[i] != null) {
                    if (mp[i].isPlaying()) {
                        mp[i].stop();
                    }
                    mp[i].release();
                    mp[i] = null;
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
        mAudioBusEnd.onNext(1);
        state = STATE_STOP;
    }

    /**
     * Fades out only the current player; when nothing is sounding, the end is signalled at once.
     */
    public void stopFade(float volume) {
        // Setting STATE_STOP first makes the completion listener stop queuing new players during
        // the fade.
        state = STATE_STOP;
        try {
            if (mp[mediaPlayerIndex] != null) {
                if (mp[mediaPlayerIndex].isPlaying()) {
                    mp[mediaPlayerIndex].setVolume(vol , vol);
                    // Unqueuing the successor keeps the sound from moving on to another player
                    // that would go on playing at vol if the track ended mid-fade.
                    mp[mediaPlayerIndex].setNextMediaPlayer(null);
                    fadeOut(mp[mediaPlayerIndex], 200, volume);
                } else {
                    mAudioBusEnd.onNext(1);
                }
            } else {
                mAudioBusEnd.onNext(1);
            }
        } catch (Exception ex){
            mAudioBusEnd.onNext(1);
            ex.printStackTrace();
        }
    }

    /**
     * Only players now sounding change at once; a queued one gets the new vol when the completion
     * listener hands over to it.
     */
    public void setVol(float vol) {
        this.vol = vol;
        for (int i = 0; i < mp.length; ++i) {
            if (mp[i] != null) {
                if (mp[i].isPlaying()) {
                    mp[i].setVolume(vol,vol);
                }
            }
        }
    }

    /**
     * This must be set before a fade-in runs, since the end of the fade-in signals this subject.
     */
    public void setAudioBusStart(Subject<Integer, Integer> mAudioBus){
        this.mAudioBusStart = mAudioBus;
    }

    public void setAudioBusEnd(Subject<Integer, Integer> mAudioBus){
        this.mAudioBusEnd = mAudioBus;
    }
}
