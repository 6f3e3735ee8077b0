/*
 * Edits one album: it resizes the images passed in the all_path extra into a folder named by the
 * album title and shows them as a grid and as slides. It lets the user pick a bundled or device
 * song and a slide transition, preview the slideshow with looping music and store the album's
 * settings. Resizing runs on a background task whose UI-thread result fills or extends imagePaths
 * and adds slides, so grid and slider stay empty until it finishes. The instance sits in a static
 * field so ImageAdapter can reach imagePaths, the slider and the slide click listener.
 */
package com.prilanix.photo.movie.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class MasterActivity extends Activity implements View.OnClickListener,
		BaseSliderView.OnSliderClickListener {
	ListView optionsList;
	/**
	 * True when the audio is a device file at selectedPath, false when it is the bundled asset at
	 * selectedSong; saveStory stores this as source 1 or 0.
	 */
	public boolean				fromGallery				= false;
	private MediaPlayer			player					= null;
	/**
	 * True while no preview is running; the play button toggles on it.
	 */
	private boolean				previewStopped			= true;
	private MusicAdapter			songAdapter;
	private TransformerAdapter	transitionAdapter;
	private ImageAdapter		imageAdapter;
	private String				selectedPath			= null;
	public static boolean		pickingImages			= false;
	/**
	 * Static and defaulting to 0, so the first bundled song is used until a row is picked.
	 */
	static int					selectedSong;
	private GridView			imagesGrid;
	/**
	 * Numbers resized files image1.jpg, image2.jpg and so on across every batch of this activity,
	 * so a later batch does not overwrite earlier files.
	 */
	private int					imageCounter			= 0;
	/**
	 * Set by the save button; until then back opens the save dialog.
	 */
	private boolean				saved					= false;
	TextSliderView				currentSlide;
	/**
	 * Paths of the resized copies in albumDir, null until the first resize task finishes.
	 */
	ArrayList<String>			imagePaths;
	File						albumDir;
	private AlbumStore			storyStore;
	private String				album_title;
	private Animation			slideDownAnimation, slideUpAnimation;
	Dialog						saveDialog;
	SliderLayout				slider;
	String [ ]					paths;
	AdManager					adManager;
	private Display				display;
	private int					screenWidth, screenHeight;
	private File				temp;
	private Point				screenSize;
	/**
	 * Set in onCreate; nothing here clears it, so it holds the latest created instance.
	 */
	static MasterActivity		instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master);
		final File mediaStorageDirTemp = new File(
				Environment.getExternalStorageDirectory().toString() + "/"
						+ getString(R.string.app_name) + "/" + "temp");
		mediaStorageDirTemp.mkdirs();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			temp = new File(Environment.getExternalStorageDirectory().toString()
					+ "/" + getString(R.string.app_name) + "/" + "temp/",
					"img_temp.jpg");
		else
			temp = new File(getFilesDir(), "img_temp.jpg");
		instance = this;
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		storyStore = new AlbumStore(this);
		slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down);
		slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_up);
		paths = getIntent().getStringArrayExtra("all_path");
		album_title = getIntent().getStringExtra("Album_title");
		// album_title must be read first because the task's constructor builds albumDir from it.
		// onPostExecute runs on the UI thread only after onCreate returns, so imagesGrid and
		// slider are assigned by then.
		new ImageResizeTask().execute(paths);
		songAdapter = new MusicAdapter(this);
		transitionAdapter = new TransformerAdapter(this);
		slider = (SliderLayout) this.findViewById(R.id.slider);
		optionsList = (ListView) this.findViewById(R.id.transformers);
		imagesGrid = (GridView) this.findViewById(R.id.imagesList);
		imagesGrid.setFastScrollEnabled(true);
		findViewById(R.id.browseFromGallery).setOnClickListener(this);
		findViewById(R.id.playpreview).setOnClickListener(this);
		findViewById(R.id.addImage).setOnClickListener(this);
		findViewById(R.id.animation).setOnClickListener(this);
		findViewById(R.id.audio).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		display = ((WindowManager) getBaseContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenSize = new Point();
		// If getSize fails, the older getWidth and getHeight supply the size.
		try {
			display.getSize(screenSize);
			screenWidth = screenSize.x;
			screenHeight = screenSize.y;
		} catch (Exception e) {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		adManager = new AdManager(this);
		slider.setHorizontalGravity(Gravity.CENTER);
		slider.setVerticalGravity(Gravity.CENTER);
		slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
		slider.setDuration(3500L);
		// A square slider as wide as the screen, e.g. 720x720 on a 720-pixel-wide screen, centered
		// in its parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		slider.setLayoutParams(params);
	}

	public static MasterActivity getInstance() {
		return instance;
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		// Closes the options list if open, then shows the file path stored under extra in the
		// slide's bundle.
		if (optionsList.getVisibility() == View.VISIBLE) {
			optionsList.startAnimation(slideDownAnimation);
			optionsList.setVisibility(View.GONE);
		}
		Toast.makeText(this, slider.getBundle().get("extra") + "",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Deletes children depth-first and removes a directory only if its listing is empty
	 * afterwards, so a child that fails to delete leaves its parent in place.
	 */
	static public void deleteRecursively(File file) throws IOException {
		if (file.isDirectory()) {
			if (file.list().length != 0) {
				for (String child : file.list()) {
					File fileDelete = new File(file, child);
					deleteRecursively(fileDelete);
				}
				if (file.list().length == 0) {
					file.delete();
					System.out.println("Directory is deleted : "
							+ file.getAbsolutePath());
				}
			} else {
				file.delete();
				System.out.println("Directory is deleted : "
						+ file.getAbsolutePath());
			}
		} else {
			file.delete();
			System.out.println("File is deleted : " + file.getAbsolutePath());
		}
	}

	/**
	 * Only settings are stored: the images already sit in albumDir under the title. A device pick
	 * saves its path with source 1, a bundled song saves musicTitles[selectedSong] with source 0.
	 */
	final void saveStory() {
		Story album = new Story();
		album.setTitle(album_title);
		if (fromGallery) {
			album.setAudioPath(selectedPath);
			album.setAudioSource(1);
		} else {
			album.setAudioPath(CommonAssets.musicTitles[selectedSong]);
			album.setAudioSource(0);
		}
		album.setTransformer(transformerIndex);
		storyStore.insertAlbum(album);
		Toast.makeText(this, "Story Saved Sucessfully", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.browseFromGallery:
			Intent audioPickIntent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
			// Request code 2 sends the picked audio item to onActivityResult.
			startActivityForResult(audioPickIntent, 2);
			break;
		case R.id.playpreview:
			resetButtonBackgrounds();
			// Start branch: swaps the grid for the slider, hides the pickers and plays the chosen
			// audio on a loop.
			if (previewStopped) {
				findViewById(R.id.playpreview).setBackgroundResource(R.drawable.btn_play_hover);
				imagesGrid.setVisibility(View.GONE);
				slider.setVisibility(View.VISIBLE);
				findViewById(R.id.browseFromGallery).setVisibility(View.GONE);
				optionsList.setVisibility(View.GONE);
				adManager.reloadAd();
				player = new MediaPlayer();
				if (fromGallery) {
					try {
						player.setDataSource(selectedPath);
						player.setLooping(true);
						player.prepare();
						player.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					String path = CommonAssets.musicTitles[selectedSong];
					try {
						Log.i("tag", "selected item " + path);
						// A bundled asset has no file path, so it is opened as a descriptor with
						// an offset and length inside the package.
						AssetFileDescriptor descriptor = getAssets().openFd(path);
						FileDescriptor fileDescriptor = descriptor
								.getFileDescriptor();
						player.setDataSource(fileDescriptor,
								descriptor.getStartOffset(),
								descriptor.getLength());
						descriptor.close();
						player.setLooping(true);
						player.prepare();
						player.start();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				// A song that could not be prepared is not started; the preview then runs silent.
				previewStopped = false;
			} else {
				// Stop branch: brings the grid back and hides the slider.
				findViewById(R.id.playpreview).setBackgroundResource(R.drawable.btn_play);
				imagesGrid.setVisibility(View.VISIBLE);
				slider.setVisibility(View.GONE);
				previewStopped = true;
				// A paused or failed player is released too, so no start leaves one behind.
				if (player.isPlaying()) {
					player.setLooping(false);
					player.stop();
				}
				player.release();
				player = null;
			}
			break;
		case R.id.addImage:
			pickingImages = true;
			// Request code 1; onActivityResult reads the picked paths from the all_path extra.
			Intent multiPickerIntent = new Intent("luminous.ACTION_MULTIPLE_PICK");
			startActivityForResult(multiPickerIntent, 1);
			break;
		case R.id.audio:
			resetButtonBackgrounds();
			// The options list is shared with the transition picker; a tap opens it when hidden
			// and closes it otherwise.
			if (optionsList.getVisibility() == View.GONE) {
				optionsList.startAnimation(slideUpAnimation);
				findViewById(R.id.audio).setBackgroundResource(R.drawable.btn_add_sound_hover);
				findViewById(R.id.browseFromGallery).startAnimation(
						slideUpAnimation);
				findViewById(R.id.browseFromGallery).setVisibility(View.VISIBLE);
				optionsList.setVisibility(View.VISIBLE);
			} else {
				optionsList.startAnimation(slideDownAnimation);
				findViewById(R.id.audio).setBackgroundResource(R.drawable.btn_add_sound);
				optionsList.setVisibility(View.GONE);
				findViewById(R.id.browseFromGallery).startAnimation(
						slideDownAnimation);
				findViewById(R.id.browseFromGallery).setVisibility(View.GONE);
			}
			// Adapter and item listener are set on every tap, whether the list was opened or
			// closed.
			optionsList.setAdapter(songAdapter);
			optionsList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public final void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							optionsList.startAnimation(slideDownAnimation);
							optionsList.setVisibility(View.GONE);
							findViewById(R.id.browseFromGallery).startAnimation(
									slideDownAnimation);
							findViewById(R.id.browseFromGallery).setVisibility(
									View.GONE);
							// The row position is the index into CommonAssets.musicTitles used by
							// preview and save.
							selectedSong = position;
							// A bundled pick overrides an earlier device pick.
							fromGallery = false;
							resetButtonBackgrounds();
							songAdapter.notifyDataSetChanged();
						}
					});
			Log.i("tag", "selected position" + selectedSong);
			break;
		case R.id.animation:
			findViewById(R.id.browseFromGallery).setVisibility(View.GONE);
			resetButtonBackgrounds();
			if (optionsList.getVisibility() == View.GONE) {
				optionsList.startAnimation(slideUpAnimation);
				findViewById(R.id.animation).setBackgroundResource(R.drawable.btn_transition_hover);
				optionsList.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.animation).setBackgroundResource(R.drawable.btn_transition);
				optionsList.startAnimation(slideDownAnimation);
				optionsList.setVisibility(View.GONE);
			}
			optionsList.setAdapter(transitionAdapter);
			optionsList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public final void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Kept for saveStory, while the slider switches by the row's text, so
							// each row must be a TextView whose text names a preset transformer.
							transformerIndex = position;
							slider.setPresetTransformer(((TextView) view)
									.getText().toString());
							optionsList.startAnimation(slideDownAnimation);
							optionsList.setVisibility(View.GONE);
							resetButtonBackgrounds();
						}
					});
			break;
		case R.id.save:
			// saved stays true afterwards, so later back presses skip the dialog.
			saveStory();
			adManager.reloadAd();
			saved = true;
			break;
		}
	}

	public final void resetButtonBackgrounds() {
		findViewById(R.id.playpreview).setBackgroundResource(R.drawable.btn_play);
		findViewById(R.id.audio).setBackgroundResource(R.drawable.btn_add_sound);
		findViewById(R.id.animation).setBackgroundResource(R.drawable.btn_transition);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers leave everything unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:
				// Set only once the lookup gives a path; if it fails, the earlier audio choice stays.
				try {
					// Resolves the content URI to a file path through the DATA column so
					// MediaPlayer can open it by path.
					Uri tempUri = data.getData();
					String[] filePathColumn = { MediaStore.MediaColumns.DATA };
					CursorLoader cl = new CursorLoader(this, tempUri,
							filePathColumn, null, null, null);
					Cursor cursor = cl.loadInBackground();
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
					cursor.moveToFirst();
					selectedPath = cursor.getString(column_index);
					cursor.close();
					fromGallery = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				String[] pickedPaths = data.getStringArrayExtra("all_path");
				// New images are appended to albumDir, and onPostExecute appends them to imagePaths.
				new ImageResizeTask().execute(pickedPaths);
				break;
			default:
				break;
			}
		}
	}
	int	transformerIndex;

	@Override
	public void onBackPressed() {
		// Unsaved: a non-cancelable dialog either saves and finishes, or deletes albumDir with
		// every resized image and finishes.
		if (!saved) {
			saveDialog = new Dialog(this, R.style.TemplateDialog);
			saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			saveDialog.setContentView(R.layout.dialog_album_save);
			saveDialog.setCancelable(false);
			saveDialog.findViewById(R.id.yesBtn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							saveStory();
							saveDialog.cancel();
							finish();
						}
					});
			saveDialog.findViewById(R.id.noBtn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							try {
								deleteRecursively(albumDir);
							} catch (IOException e) {
								e.printStackTrace();
							}
							saveDialog.cancel();
							finish();
						}
					});
			saveDialog.show();
		} else {
			// A paused player is not released here; onDestroy releases it.
			if (player != null && player.isPlaying()) {
				player.stop();
				player.release();
				player = null;
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		slider.setGravity(Gravity.CENTER);
		super.onResume();
		if (adManager != null) {
			adManager.showAd();
		}
	}

	@Override
	protected void onPause() {
		if (player != null && player.isPlaying()) {
			// Only pauses; the player is kept until the stop branch, back or onDestroy releases
			// it.
			player.pause();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Releases a player left by a preview that was never stopped.
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
	 * Resizes image files in the background into albumDir, then on the UI thread merges the saved
	 * paths into imagePaths, sets a new grid adapter and adds one slide per new image. An instance
	 * runs once.
	 */
	public final class ImageResizeTask extends AsyncTask<String, Void, ArrayList<String>> {
		String	currentFileName;
		/**
		 * Only this task's saved paths, in input order, without failed images.
		 */
		private ArrayList<String> savedPaths = new ArrayList<String>();
		String					externalDir	= Environment
				.getExternalStorageDirectory().toString();
		String					storageState	= Environment.getExternalStorageState();

		@Override
		protected final ArrayList<String> doInBackground(String... paths) {
			return resizeImages(paths);
		}

		@Override
		protected final void onPostExecute(ArrayList<String> resizedPaths) {
			super.onPostExecute(resizedPaths);
			// A later batch (added images) joins the album's earlier images.
			if (imagePaths == null)
				imagePaths = resizedPaths;
			else
				imagePaths.addAll(resizedPaths);
			for (String path : imagePaths) {
				Log.i("i", path + "");
			}
			// The new adapter reads imagePaths through getInstance, so the grid shows the merged
			// list.
			imageAdapter = new ImageAdapter(MasterActivity.this);
			imagesGrid.setAdapter(imageAdapter);
			// Only the new batch gets slides, since earlier slides are already in the slider.
			for (String path : resizedPaths) {
				currentSlide = new TextSliderView(MasterActivity.this);
				currentSlide.image("file://" + path);
				currentSlide.bundle(new Bundle()).setOnSliderClickListener(MasterActivity.this);
				currentSlide.getBundle().putString("extra", path);
				slider.addSlider(currentSlide);
			}
			Log.i("tag", "" + imagePaths.size());
		}
		/**
		 * Runs on the calling thread, so albumDir exists before doInBackground writes to it.
		 */
		public ImageResizeTask() {
			albumDir = new File(externalDir + "/" + getString(R.string.app_name)
					+ "/Albums/" + album_title);
			albumDir.mkdirs();
		}

		/**
		 * The counter and savedPaths are touched off the UI thread; a file that cannot be decoded
		 * or written is skipped, its error printed and its partial output deleted.
		 */
		private ArrayList<String> resizeImages(String... paths) {
			for (String path : paths) {
				Bitmap resizedBitmap = null;
				imageCounter++;
				currentFileName = "image" + imageCounter + ".jpg";
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This first pass reads only the dimensions and allocates no pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int photoWidth = options.outWidth;
				int photoHeight = options.outHeight;
				int sampleSize = 1;
				// Halve the sample size until both sides fit within 700 pixels
				while (photoWidth > 700 || photoHeight > 700) {
					photoHeight = photoHeight/2;
					photoWidth = photoWidth/2;
					// For example, 3000x2000 halves to 1500x1000, then 750x500, then 375x250,
					// giving sampleSize=8, which is a power of two as inSampleSize expects.
					sampleSize=sampleSize*2;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = sampleSize;
				// Returns null for an unreadable file; compress then throws and the catch skips that
				// image.
				resizedBitmap = BitmapFactory.decodeFile(path, opts);
				File itemResizeFile = new File(albumDir, currentFileName);
				try (FileOutputStream resizeOutStream = new FileOutputStream(
							itemResizeFile)) {
					// Quality 100 keeps full JPEG quality; only sampling makes the file smaller.
					resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, resizeOutStream);
					resizeOutStream.flush();
					// Recycled right after writing, since only the file is kept.
					resizedBitmap.recycle();
					savedPaths.add(itemResizeFile.getPath());
				} catch (Exception ex) {
					itemResizeFile.delete();
					ex.printStackTrace();
				}
			}
			return savedPaths;
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}
	}

}
