/*
 * Drives album making end to end under Robolectric with native graphics. Each test writes real
 * JPEGs into the fake media store through TestSupport.photo. It then walks the user's path from
 * Home through the picker into MasterActivity and checks the files under the album folder, the
 * grid and slider counts, the chosen song and transition, preview playback and the back dialog.
 * TestSupport.setUp installs the fake store and records every data source the media player is
 * handed. tearDown resets MasterActivity's statics and the image loader singletons so no test
 * leaks state into the next.
 */
package com.prilanix.photo.movie.maker;

import static com.prilanix.photo.movie.maker.TestSupport.albumDir;
import static com.prilanix.photo.movie.maker.TestSupport.makeAlbum;
import static com.prilanix.photo.movie.maker.TestSupport.nextStarted;
import static com.prilanix.photo.movie.maker.TestSupport.photo;
import static com.prilanix.photo.movie.maker.TestSupport.slides;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.prilanix.photo.movie.maker.multipleimage.CustomGalleryActivity;
import com.prilanix.photo.movie.maker.multipleimage.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumMakingTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	@Test
	public void pickerListsNewestFirstAndOpensMasterWithMarkedPaths() throws Exception {
		// Both photos are 40x30, and older is written first, so the store lists it first.
		String older = photo("older.jpg", 40, 30), newer = photo("newer.jpg", 40, 30);
		CustomGalleryActivity gallery = TestSupport.openPicker("Trip");
		GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		// Position 0 holds the newer photo although the store lists it second, so the picker shows
		// newest first.
		assertEquals(newer, ((ImageItem) grid.getAdapter().getItem(0)).path);
		// The store records the thread of its last image query. It must not be the main thread,
		// and the test waits for that thread to end so the grid is complete before tapping.
		Thread loader = TestSupport.MediaStoreProvider.imagesQueriedOn;
		assertNotEquals(Looper.getMainLooper().getThread(), loader);
		TestSupport.waitUntil(() -> !loader.isAlive());
		// Taken before the taps so the same check mark view of the older photo at position 1 is
		// read after its tap.
		View mark = grid.getChildAt(1).findViewById(R.id.imgQueueMultiSelected);
		// The image loader is set up by the app and shows each thumbnail.
		assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.imgQueue)).getDrawable());
		// Tap newer, tap older, then tap newer again: the second tap on position 0 unmarks it, so
		// only older stays marked.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(mark.isSelected());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		gallery.findViewById(R.id.btnGalleryOk).performClick();

		// With pickingImages false, OK starts MasterActivity with the marked paths and the title
		// passed through, and closes the picker.
		Intent toMaster = nextStarted();
		assertEquals(MasterActivity.class.getName(), toMaster.getComponent().getClassName());
		assertArrayEquals(new String[] { older }, toMaster.getStringArrayExtra("all_path"));
		assertEquals("Trip", toMaster.getStringExtra("Album_title"));
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void pickerReturnsPathsWhenAddingOrPickingOneAndShowsNoMedia() throws Exception {
		String only = photo("only.jpg", 40, 30);
		// Set as it is when MasterActivity asks for more images, so the picker returns its paths
		// as a result instead of starting a MasterActivity, which the null from nextStarted
		// confirms.
		MasterActivity.pickingImages = true;
		CustomGalleryActivity adding = TestSupport.showPicker(new Intent("luminous.ACTION_MULTIPLE_PICK"));
		TestSupport.pickAll(adding);
		assertEquals(Activity.RESULT_OK, shadowOf(adding).getResultCode());
		assertArrayEquals(new String[] { only },
				shadowOf(adding).getResultIntent().getStringArrayExtra("all_path"));
		assertNull(nextStarted());

		// The single pick action hides the bottom bar that holds OK, and one tap returns that
		// image's path at once under single_path.
		CustomGalleryActivity single = TestSupport.showPicker(new Intent("luminous.ACTION_PICK"));
		assertEquals(View.GONE, single.findViewById(R.id.llBottomContainer).getVisibility());
		GridView grid = (GridView) single.findViewById(R.id.gridGallery);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(only, shadowOf(single).getResultIntent().getStringExtra("single_path"));

		// With the store emptied, start is used instead of showPicker, whose wait needs at least
		// one grid child; the test waits for the no-media view instead.
		TestSupport.MediaStoreProvider.images.clear();
		CustomGalleryActivity empty = TestSupport.start(CustomGalleryActivity.class,
				new Intent("luminous.ACTION_MULTIPLE_PICK"));
		TestSupport.waitUntil(() -> empty.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE);
	}

	@Test
	public void makeAlbumResizesPhotosIntoAlbumFolder() throws Exception {
		// The picker lists newest first and pickAll taps in grid order, so big.jpg becomes
		// image1.jpg and small.jpg becomes image2.jpg.
		photo("small.jpg", 300, 200);
		photo("big.jpg", 1600, 1200);
		MasterActivity master = makeAlbum("Trip");

		BitmapFactory.Options big = bounds(new File(albumDir("Trip"), "image1.jpg"));
		BitmapFactory.Options small = bounds(new File(albumDir("Trip"), "image2.jpg"));
		// 1600x1200 is written as 400x300, keeping its 4:3 ratio, while the 300x200 photo stays
		// 300 wide rather than being stretched to 400.
		assertEquals(400, big.outWidth);
		assertEquals(300, big.outHeight);
		assertEquals(300, small.outWidth);
		assertEquals(2, ((GridView) master.findViewById(R.id.imagesList)).getAdapter().getCount());
		assertEquals(2, slides(master.slider));
	}

	@Test
	public void removeDeletesTheFileButKeepsTheLastImage() throws Exception {
		photo("a.jpg", 40, 30);
		photo("b.jpg", 40, 30);
		MasterActivity master = makeAlbum("Trip");
		GridView grid = (GridView) master.findViewById(R.id.imagesList);
		// The close buttons exist only once the grid has laid out both children.
		TestSupport.waitUntil(() -> grid.getChildCount() == 2);

		// Closing the first image deletes image1.jpg from disk and drops it from both the grid and
		// the slider.
		grid.getChildAt(0).findViewById(R.id.btn_close).performClick();
		assertFalse(new File(albumDir("Trip"), "image1.jpg").exists());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(1, slides(master.slider));
		TestSupport.waitUntil(() -> grid.getChildCount() == 1);
		// With one image left, close keeps image2.jpg on disk and the grid count at 1, so the
		// album never becomes empty.
		grid.getChildAt(0).findViewById(R.id.btn_close).performClick();
		assertTrue(new File(albumDir("Trip"), "image2.jpg").exists());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void addedImagesJoinTheEarlierOnes() throws Exception {
		photo("first.jpg", 40, 30);
		MasterActivity master = makeAlbum("Trip");
		// The second photo enters the store after the album is made; as the newest it sits at
		// position 0 and is the one picked.
		photo("second.jpg", 40, 30);
		master.findViewById(R.id.addImage).performClick();
		// addImage starts the picker for a result, and its intent is reused so the reply matches
		// that request.
		Intent pick = shadowOf(master).getNextStartedActivityForResult().intent;
		CustomGalleryActivity gallery = TestSupport.showPicker(new Intent(pick));
		GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		gallery.findViewById(R.id.btnGalleryOk).performClick();
		// The picker's result is handed to MasterActivity by hand, and the looper is idled so
		// anything posted to the main thread runs before the checks.
		shadowOf(master).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		// The added image is written as image2.jpg after the earlier image1.jpg, and both count in
		// the grid and the slider.
		assertEquals(2, ((GridView) master.findViewById(R.id.imagesList)).getAdapter().getCount());
		assertEquals(2, slides(master.slider));
		assertTrue(new File(albumDir("Trip"), "image2.jpg").exists());
	}

	@Test
	public void editChoosesSongAndTransitionAndTapsSlide() throws Exception {
		photo("a.jpg", 40, 30);
		MasterActivity master = makeAlbum("Trip");
		// One ListView, transformers, serves both the song list and the transition list, swapped
		// in by the audio and animation buttons.
		ListView options = (ListView) master.findViewById(R.id.transformers);
		master.findViewById(R.id.audio).performClick();
		assertTrue(options.getAdapter() instanceof MusicAdapter);
		assertEquals(View.VISIBLE, master.findViewById(R.id.browseFromGallery).getVisibility());
		// Choosing song 1 stores it in the static selectedSong and hides the list.
		options.performItemClick(null, 1, 1);
		assertEquals(1, MasterActivity.selectedSong);
		assertEquals(View.GONE, options.getVisibility());

		master.findViewById(R.id.animation).performClick();
		assertTrue(options.getAdapter() instanceof TransformerAdapter);
		// A real row view is passed with the transition tap, and index 3 becomes transformerIndex.
		options.performItemClick(options.getAdapter().getView(3, null, options), 3, 3);
		assertEquals(3, master.transformerIndex);

		// With the song list reopened, a tap on the current slide hides the list, and the toast
		// shows that slide's file path.
		master.findViewById(R.id.audio).performClick();
		master.slider.getCurrentSlider().getView().performClick();
		assertEquals(View.GONE, options.getVisibility());
		assertEquals(new File(albumDir("Trip"), "image1.jpg").getPath(),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previewPlaysTheChosenSongLoopingAndToggles() throws Exception {
		photo("a.jpg", 40, 30);
		MasterActivity master = makeAlbum("Trip");
		master.findViewById(R.id.audio).performClick();
		((ListView) master.findViewById(R.id.transformers)).performItemClick(null, 1, 1);

		// Preview plays the chosen song looping (song 1 is the bundled song2.wav) and swaps the
		// edit grid for the slider.
		master.findViewById(R.id.playpreview).performClick();
		MediaPlayer player = ReflectionHelpers.getField(master, "player");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals(TestSupport.asset("song2.wav"), TestSupport.played.get(0));
		assertEquals(View.GONE, master.findViewById(R.id.imagesList).getVisibility());
		assertEquals(View.VISIBLE, master.slider.getVisibility());

		// A second tap stops the preview: the player field is cleared, the grid returns and the
		// slider hides.
		master.findViewById(R.id.playpreview).performClick();
		assertNull(ReflectionHelpers.getField(master, "player"));
		assertEquals(View.VISIBLE, master.findViewById(R.id.imagesList).getVisibility());
		assertEquals(View.GONE, master.slider.getVisibility());

		// A device song that can no longer be opened: the preview shows, silent.
		TestSupport.MediaStoreProvider.song = "/sdcard/Music/gone.mp3";
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/gone.mp3"),
				new IOException("gone"));
		// The fake store answers any audio query with MediaStoreProvider.song, so the content URI
		// in the reply resolves to that device path.
		master.findViewById(R.id.browseFromGallery).performClick();
		shadowOf(master).receiveResult(shadowOf(master).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/audio/media/1")));
		master.findViewById(R.id.playpreview).performClick();
		// The player exists but is not playing. TestSupport makes any player call in a disallowed
		// state fail the test, so reaching here shows the failing source was handled without one.
		assertFalse(((MediaPlayer) ReflectionHelpers.getField(master, "player")).isPlaying());
		assertEquals(View.VISIBLE, master.slider.getVisibility());
	}

	@Test
	public void saveStoresBundledOrDeviceSong() throws Exception {
		photo("a.jpg", 40, 30);
		MasterActivity master = makeAlbum("Trip");
		// With no song chosen, saving stores the first bundled song by asset name with audio
		// source 0.
		master.findViewById(R.id.save).performClick();
		Story story = new AlbumStore(master).getAlbumByName("Trip");
		assertEquals("song1.wav", story.getAudioPath());
		assertEquals(0, story.getAudioSource());
		assertEquals("Story Saved Sucessfully", ShadowToast.getTextOfLatestToast());

		TestSupport.MediaStoreProvider.song = "/sdcard/Music/mine.mp3";
		MasterActivity other = makeAlbum("Party");
		// Browsing starts an ACTION_PICK for a result, and the reply's content URI becomes the
		// device path through the fake store.
		other.findViewById(R.id.browseFromGallery).performClick();
		Intent audioPick = shadowOf(other).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, audioPick.getAction());
		shadowOf(other).receiveResult(audioPick, Activity.RESULT_OK, new Intent().setData(
				Uri.parse("content://media/external/audio/media/1")));
		other.findViewById(R.id.animation).performClick();
		((ListView) other.findViewById(R.id.transformers)).performItemClick(
				other.optionsList.getAdapter().getView(2, null, other.optionsList), 2, 2);
		// Saving now keeps the device path with audio source 1 and transition 2.
		other.findViewById(R.id.save).performClick();
		Story party = new AlbumStore(other).getAlbumByName("Party");
		assertEquals("/sdcard/Music/mine.mp3", party.getAudioPath());
		assertEquals(1, party.getAudioSource());
		assertEquals(2, party.getTransformer());
		// Preview hands the player the device path itself, not an asset descriptor.
		other.findViewById(R.id.playpreview).performClick();
		assertEquals(DataSource.toDataSource("/sdcard/Music/mine.mp3"), TestSupport.played.get(0));
	}

	@Test
	public void backAsksThenYesSavesAndNoDeletesTheFolder() throws Exception {
		photo("a.jpg", 40, 30);
		MasterActivity kept = makeAlbum("Kept");
		// Back asks first; Yes saves the album record and then finishes.
		kept.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
		assertTrue(new AlbumStore(kept).hasAlbumName("Kept"));
		assertTrue(kept.isFinishing());

		MasterActivity dropped = makeAlbum("Dropped");
		assertTrue(albumDir("Dropped").exists());
		dropped.onBackPressed();
		// No removes the folder made while picking, leaves no record and finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.noBtn).performClick();
		assertFalse(albumDir("Dropped").exists());
		assertFalse(new AlbumStore(dropped).hasAlbumName("Dropped"));
		assertTrue(dropped.isFinishing());
	}

	/**
	 * Decodes only the header, so outWidth and outHeight give the stored size without loading
	 * pixels.
	 */
	private static BitmapFactory.Options bounds(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		return options;
	}
}
