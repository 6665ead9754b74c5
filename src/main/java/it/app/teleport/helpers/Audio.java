/*
 * Holds one track of a place: its TPMediaPlayer, a display name, its length in milliseconds read
 * once when built, and a main flag that Place.getMainAudio filters on. Either constructor fixes
 * the source, and Player drives playback through getSound.
 */
package it.app.teleport.helpers;

import android.content.Context;
import android.net.Uri;

public class Audio{
    private TPMediaPlayer sound;
    private Context context;
    private String id;
    private String name;
    private int duration;
    private boolean main;

    /**
     * Reading the duration makes TPMediaPlayer create a MediaPlayer, which it releases once the
     * length is read.
     */
    public Audio(String id, String name, int res, Context context, boolean main){
        this.id = id;
        this.name = name;
        this.context = context;
        this.sound = TPMediaPlayer.create(context, res);
        this.duration = this.sound.getDuration();
        this.main = main;
    }

    /**
     * path goes through Uri.parse, and the length is read as in the other constructor.
     */
    public Audio(String id, String name, String path, Context context, boolean main){
        this.id = id;
        this.name = name;
        this.context = context;
        this.sound = TPMediaPlayer.create(context, Uri.parse(path));
        this.duration = this.sound.getDuration();
        this.main = main;
    }

    public TPMediaPlayer getSound(){
        return sound;
    }

    public String getName(){
        return name;
    }

    public boolean isMain(){
        return main;
    }

    public int getDuration(){
        return duration;
    }
}
