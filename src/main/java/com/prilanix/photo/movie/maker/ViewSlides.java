/*
 * Plays back a saved album: it looks the album up by the albumName extra, turns every file in the
 * album folder into a slide, applies the stored transformer and loops the stored audio. If no
 * album matches, the slider stays empty with the Accordion transformer and the bundled song at
 * index 1 plays. The player is created in onCreate and released either on back while playing or in
 * onDestroy.
 */
package com.prilanix.photo.movie.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;

public class ViewSlides extends Activity {

	ArrayList<File> slideFiles;
	File albumDir;
	SliderLayout slider;
	AlbumStore storyStore;
	TextSliderView currentSlide;
	Story story;
	String albumName;
	int startPosition, audioSource;
	MediaPlayer player;
	private Display display;
	private int screenWidth, screenHeight;
	private Point screenSize;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_story);
		display = ((WindowManager) getBaseContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenSize = new Point();
		try {
			display.getSize(screenSize);
			screenWidth = screenSize.x;
			screenHeight = screenSize.y;
		}catch (Exception e) {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		slideFiles = new ArrayList<File>();
		storyStore=new AlbumStore(this);
		// getExtras must not be null, so the launching intent has to carry extras.
		startPosition=getIntent().getExtras().getInt("position");
		Log.i("check", "position "+startPosition);
		albumName=getIntent().getStringExtra("albumName");
		story=storyStore.getAlbumByName(albumName);
		Log.i("check", "ab value"+story);
		if(story!=null){
			albumName=story.getTitle();
		// The folder is built from the stored title, the same path MasterActivity writes resized
		// images to.
		albumDir = new File( Environment.getExternalStorageDirectory(), getString(R.string.app_name)+"/Albums/"+albumName);
		Log.i("al", ""+albumName);
		Log.i("al", ""+albumDir);

			// listFiles returns null if the folder is missing; the slider then stays empty. The
			// order of the slides follows the file system's listing order.
			if (albumDir.listFiles() != null) {
				for (File f : albumDir.listFiles()) {
					slideFiles.add(f);
				}
			}
			Log.i("al", ""+slideFiles);

		}

		slider = (SliderLayout) findViewById(R.id.slider);
		slider.setHorizontalGravity(Gravity.CENTER);
		slider.setVerticalGravity(Gravity.CENTER);
		if(story!=null){
			// The stored index must pick the same transformer that the row's name picked in
			// MasterActivity.
			slider.setPresetTransformer(story.getTransformer());
			}else{
				slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
			}
		slider.setDuration(3500L);
		// Square slider as wide as the screen, centered like the editor's.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(screenWidth, screenWidth);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		slider.setLayoutParams(params);
		for (File f : slideFiles) {
			currentSlide = new TextSliderView(this);
			// Slides load straight from files and get no bundle or click listener.
			currentSlide.image(f);

			slider.addSlider(currentSlide);
		}
		Log.i("tag", slideFiles.size()+"");
		player=new MediaPlayer();
		if(story!=null){
			audioSource=story.getAudioSource();
		// 1 marks a device file opened by path; any other value is treated as a bundled asset
		// name.
		if(audioSource==1){
			try{
				player.setDataSource(story.getAudioPath());
				player.setLooping(true);
				player.prepare();
				player.start();
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			try{		
				AssetFileDescriptor descriptor=getAssets().openFd(story.getAudioPath());
				FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
				player.setDataSource(fileDescriptor, descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
				player.setLooping(true);
				player.prepare();
				player.start();
			}catch(Exception e1){
				e1.printStackTrace();
			}
		
		}
		}else{
			try{		
				// With no matching album, the bundled song at index 1 plays.
				AssetFileDescriptor descriptor=getAssets().openFd(CommonAssets.musicTitles[1]);
				FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
				player.setDataSource(fileDescriptor, descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
				player.setLooping(true);
				player.prepare();
				player.start();
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		slider.setGravity(Gravity.CENTER);
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// The player is released here only while playing, and without stop(); any other is
		// released in onDestroy.
		if(player.isPlaying()){
			player.release();
			player=null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Releases a player that back left alone, such as one that was paused or failed to start.
		if(player!=null){
			player.release();
			player=null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
