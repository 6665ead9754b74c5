/*
 * Keeps places in insertion order behind index-based get and remove.
 */
package it.app.teleport.helpers;

import java.util.ArrayList;

public class PlacesList {
    private ArrayList<Place> places;

    public PlacesList(){
        places = new ArrayList<>();
    }

    public boolean addPlace(Place p) {
        return places.add(p);
    }

    public Place getPlace(int index){
        return places.get(index);
    }

    public Place removePlace(int index){
        return places.remove(index);
    }

    /**
     * Removes the first element equal to p, and returns false when there is none.
     */
    public boolean removePlace(Place p){
        return places.remove(p);
    }

    public int size(){
        return places.size();
    }

    @Override
    public String toString(){
        // Concatenates every place's image with no separator, so an empty list gives an empty
        // string.
        String images = "";
        for(int i = 0; i < places.size(); ++i){
            images += places.get(i).getImage();
        }
        return images;
    }
}
