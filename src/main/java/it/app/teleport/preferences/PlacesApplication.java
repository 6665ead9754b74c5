/*
 * Application subclass that, when the process starts, exposes itself through the static CONTEXT
 * and sets up FileDownloader with an OkHttp client that uses a 15-second connect timeout and no
 * proxy. The place list is a static field, so every accessor below reads and changes one list
 * shared across the whole process.
 */
package it.app.teleport.preferences;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import it.app.teleport.helpers.Place;
import it.app.teleport.helpers.PlacesList;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PlacesApplication extends Application {

    private static PlacesList places = new PlacesList();
    /**
     * Null until onCreate has run.
     */
    public static Context CONTEXT;

    @Override
    public void onCreate() {
        super.onCreate();
        CONTEXT = this;

        FileDownloader.init(this, new FileDownloadHelper.OkHttpClientCustomMaker() {
            @Override
            public OkHttpClient customMake() {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(15_000, TimeUnit.MILLISECONDS);
                builder.proxy(Proxy.NO_PROXY);

                return builder.build();
            }
        });
    }

    public PlacesList getPlaces() {
        return places;
    }

    public int getNumberPlace(){
        return places.size();
    }

    public void addPlace(Place place) {
        places.addPlace(place);
    }
}
