/*
 * Application subclass that runs once per process before any activity. It fills the static
 * musicTitles from the musicArray resource, creates empty shared lists for video paths, image
 * paths, effect names and captions, and initialises the ImageLoader singleton with its default
 * configuration.
 */
package com.prilanix.photo.movie.maker;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class CommonAssets extends Application {
    public static String[] musicTitles;
    public static ArrayList<String> videoPaths;
    public static ArrayList<String> imagePaths;
    public static ArrayList<String> effectNames;
    public static ArrayList<String> captions;

    @Override
    public void onCreate() {
        musicTitles = getResources().getStringArray(R.array.musicArray);
        videoPaths = new ArrayList<>();
        imagePaths = new ArrayList<>();
        effectNames = new ArrayList<>();
        captions = new ArrayList<>();
        // The picker and the album grid show their images through this shared loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        super.onCreate();

    }
}
