package com.prilanix.photo.movie.maker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilanix.photo.movie.maker.multipleimage.CustomGalleryActivity;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the media store with the test's own rows, the media player's info, the
 * statics that outlive a test, and the user's way from Home into MasterActivity.
 */
final class TestSupport {
	/** Data sources the media player was handed, in order. */
	static final List<DataSource> played = new ArrayList<DataSource>();

	/** Android's media store here: image rows with ids 1, 2, ... in list order, and one song. */
	public static final class MediaStoreProvider extends ContentProvider {
		static final List<String> images = new ArrayList<String>();
		static String song;
		/** The thread that last asked for the images. */
		static Thread imagesQueriedOn;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID,
					MediaStore.MediaColumns.DATA });
			// Any audio URI gets the single song row; every other URI gets all images. Projection,
			// selection and sort order are ignored, so any ordering comes from the app.
			if (uri.getPath().contains("/audio/")) {
				cursor.addRow(new Object[] { 1, song });
			} else {
				imagesQueriedOn = Thread.currentThread();
				for (int i = 0; i < images.size(); i++)
					cursor.addRow(new Object[] { i + 1, images.get(i) });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void setUp() {
		MediaStoreProvider.images.clear();
		MediaStoreProvider.song = null;
		played.clear();
		// Registered under the "media" authority, so the app's MediaStore queries reach this
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// AsyncTasks run inline on the calling thread instead of being queued.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Bundled songs are opened by file descriptor. Naming them by start offset lets asset()
		// build the same data source.
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			// Every source is playable, lasting 1000 ms with no preparation delay, unless
			// addException says otherwise.
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		// A player method called in a state that does not allow it fails the test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
				ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
	}

	static void tearDown() {
		// These statics outlive a test in the same JVM, so each is reset here.
		MasterActivity.instance = null;
		MasterActivity.pickingImages = false;
		MasterActivity.selectedSong = 0;
		// The app sets up the ImageLoader singleton. Destroying it lets the next test set it up
		// again.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		Picasso picasso = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
		if (picasso != null) {
			// Clearing Picasso's singleton makes the next test build a new one; shutdown stops the
			// old instance.
			ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
			picasso.shutdown();
		}
	}

	/** The data source of a bundled song, as the player sees it. */
	static DataSource asset(String name) throws Exception {
		// Matches the descriptor transform set in setUp: "fd@" plus the asset's start offset.
		return DataSource.toDataSource("fd@"
				+ RuntimeEnvironment.getApplication().getAssets().openFd(name).getStartOffset());
	}

	/** A photo of the given size, written as a JPEG and listed in the media store. */
	static String photo(String name, int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		MediaStoreProvider.images.add(file.getPath());
		return file.getPath();
	}

	static File albumDir(String title) {
		return new File(android.os.Environment.getExternalStorageDirectory(), "PhotoAlbum/Albums/"
				+ title);
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets the main looper and the app's own threads run until the condition holds. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 20 ms looper time plus a 10 ms sleep: about 4 s simulated, at
		// least 2 s real. The assert below fails if the condition never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	static int slides(SliderLayout slider) {
		// The slider library keeps its adapter in a private field, so it is read by reflection.
		return ((SliderAdapter) ReflectionHelpers.getField(slider, "mSliderAdapter")).getCount();
	}

	/** Opens the picker as Home does, for an album of this title, with the store's images listed. */
	static CustomGalleryActivity openPicker(String title) throws InterruptedException {
		MainActivity home = start(MainActivity.class, null);
		((EditText) home.findViewById(R.id.albumTitle)).setText(title);
		home.findViewById(R.id.createAlbum).performClick();
		return showPicker(nextStarted());
	}

	static CustomGalleryActivity showPicker(Intent intent) throws InterruptedException {
		CustomGalleryActivity gallery = start(CustomGalleryActivity.class, intent);
		GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		// Done only when every adapter item has a row view and there is at least one, so an empty
		// store times out.
		waitUntil(() -> grid.getChildCount() == grid.getAdapter().getCount()
				&& grid.getChildCount() > 0);
		return gallery;
	}

	/** Taps every image in the picker, then OK. */
	static void pickAll(CustomGalleryActivity gallery) {
		GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		for (int i = 0; i < grid.getChildCount(); i++)
			grid.performItemClick(grid.getChildAt(i), i, i);
		gallery.findViewById(R.id.btnGalleryOk).performClick();
	}

	/** Makes an album as the user does: Home, the picker with every store image, MasterActivity. */
	static MasterActivity makeAlbum(String title) throws InterruptedException {
		pickAll(openPicker(title));
		// MasterActivity is built from the intent the picker started on OK.
		MasterActivity master = start(MasterActivity.class, nextStarted());
		shadowOf(Looper.getMainLooper()).idle();
		return master;
	}
}
