/*
 * Plays every track of a list together, each on its own TPMediaPlayer. startAudio collects the
 * players from the Audio objects and starts each one through a PlayThread on the AsyncTask thread
 * pool. stopAudio and pauseAudio run one PauseThread per track the same way. players and the task
 * arrays are first made in startAudio, so it must run before the other commands and before
 * setAudioBusEnd; playing reflects only the last whole-list command.
 */
package it.app.teleport.helpers;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import rx.subjects.Subject;

public class Player {
    private ArrayList<Audio> audios;
    private TPMediaPlayer[] players;
    private PlayThread[] playThreads;
    private PauseThread[] pauseThreads;
    private float volume;
    private boolean playing;

    public Player(ArrayList<Audio> audios, float volume){
        this.audios = audios;
        this.volume = volume;
    }

    /**
     * Reaches each track's player through audios, so it may come before startAudio, which starts
     * the fades that signal this bus.
     */
    public void setAudioBusStart(Subject<Integer, Integer> mAudioBus){
        for(int i = 0; i < audios.size(); ++i){
            audios.get(i).getSound().setAudioBusStart(mAudioBus);
        }
    }

    public void setAudioBusEnd(Subject<Integer, Integer> mAudioBus){
        for(int i = 0; i < audios.size(); ++i){
            players[i].setAudioBusEnd(mAudioBus);
        }
    }

    public void startAudio(boolean fade){
        try{
            players = new TPMediaPlayer[audios.size()];

            for(int i = 0; i < audios.size(); ++i){
                players[i] = audios.get(i).getSound();
            }

            playThreads = new PlayThread[audios.size()];
            pauseThreads = new PauseThread[audios.size()];
            for(int i = 0; i < audios.size(); ++i){
                playThreads[i] = new PlayThread(fade);
                // These pause tasks are not run here; each later pause or stop replaces them.
                pauseThreads[i] = new PauseThread(false,true);
            }
            for(int i = 0; i < audios.size(); ++i){
                // THREAD_POOL_EXECUTOR runs the tasks in parallel, so all tracks start at about
                // the same time instead of one after another.
                playThreads[i].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, players[i]);
            }
            playing = true;
        }catch (IllegalArgumentException e){
            Log.e("PLAYER", e.getMessage());
        }
    }

    /**
     * With fade, each track steps down to silence before it stops; without it, the track stops at
     * once. Either way its players are released, so playing again needs startAudio or
     * playSingleSound to rebuild them.
     */
    public void stopAudio(boolean fade){
        for(int i = 0; i < audios.size(); ++i){
            pauseThreads[i] = new PauseThread(fade, false);
        }
        for(int i = 0; i < audios.size(); ++i){
            pauseThreads[i].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, players[i]);
        }
        playing = false;
    }

    /**
     * Pausing keeps each track's players and position, and it acts only on tracks that are
     * playing.
     */
    public void pauseAudio(boolean fade){
        for(int i = 0; i < audios.size(); ++i){
            pauseThreads[i] = new PauseThread(fade, true);
        }
        for(int i = 0; i < audios.size(); ++i){
            pauseThreads[i].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, players[i]);
        }
        playing = false;
    }

    /**
     * Pauses only the track at index, which must be below audios.size(); playing is left as it is.
     */
    public void pauseSingleSound(int index){
        pauseThreads[index] = new PauseThread(false,true);
        pauseThreads[index].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, players[index]);
    }

    /**
     * PlayThread calls start, which rebuilds the track's players, so the track begins again from
     * its start instead of resuming.
     */
    public void playSingleSound(int index){
        playThreads[index] = new PlayThread(false);
        playThreads[index].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, players[index]);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Runs start or startFade on one track with the Player's volume, off the calling thread.
     */
    class PlayThread extends AsyncTask<TPMediaPlayer, Void, Void> {
        private boolean fade;

        public PlayThread(boolean fade){
            this.fade = fade;
        }

        @Override
        protected Void doInBackground(TPMediaPlayer... player) {
            if(fade)
                player[0].startFade(volume);
            else
                player[0].start(volume);
            return null;
        }
    }

    /**
     * When pause is true the track is paused; otherwise fade chooses between stopFade and an
     * immediate stop.
     */
    class PauseThread extends AsyncTask<TPMediaPlayer, Void, Void> {
        private boolean fade;
        private boolean pause;

        public PauseThread(boolean fade, boolean pause){
            this.fade = fade;
            this.pause = pause;
        }

        @Override
        protected Void doInBackground(TPMediaPlayer... player) {
            if(pause)
                player[0].pause();
            else {
                if (fade)
                    player[0].stopFade(volume);
                else
                    player[0].stop();
            }
            return null;
        }
    }
}
