/*
 * Describes one place by name, image, subtitle, offline flag and the list of its tracks, all fixed
 * at construction; getMainAudio picks the tracks flagged main out of that list.
 */
package it.app.teleport.helpers;

import java.util.ArrayList;

public class Place {
    private String image;
    private String name;
    private String subtitle;
    private boolean offline;
    private ArrayList<Audio> audio;

    public Place (String name, String image, ArrayList<Audio> audio, boolean offline, String subtitle){
        this.name = name;
        this.image = image;
        this.audio = audio;
        this.offline = offline;
        this.subtitle = subtitle;
    }

    public String getImage(){
        return this.image;
    }

    public String getName(){
        return this.name;
    }

    public String getSubtitle(){
        return this.subtitle;
    }

    public boolean isOffline(){
        return this.offline;
    }

    /**
     * Hands back the list this place holds, so changes made to it show in later getMainAudio
     * results.
     */
    public ArrayList<Audio> getAudio(){
        return this.audio;
    }

    /**
     * Builds a new list on each call, in the original order, and returns an empty one when no
     * track is main.
     */
    public ArrayList<Audio> getMainAudio(){
        ArrayList<Audio> audioMain = new ArrayList<>();
        for(int i = 0; i < audio.size(); ++i){
            if(audio.get(i).isMain())
                audioMain.add(audio.get(i));
        }
        return audioMain;
    }
}
