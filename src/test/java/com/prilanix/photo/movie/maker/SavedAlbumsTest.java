/*
 * Covers what happens after saving: the saved albums list, playback in ViewSlides, deleting an
 * album by long press, and the provider behind the temporary photo URI. Each album is made through
 * TestSupport.makeAlbum from the two store photos added in setUp, and the list is reached from
 * Home as the user does.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedAlbumsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// Every album here holds these two photos, so a saved album plays two slides.
		photo("a.jpg", 40, 30);
		photo("b.jpg", 40, 30);
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/** Opens the saved albums as the user does, from Home's My albums. */
	private static AlbumListExplorer openAlbums() {
		// The intent Home started is taken from the app and used to build the list screen, since
		// Robolectric does not start it.
		TestSupport.start(MainActivity.class, null).findViewById(R.id.myAlbums).performClick();
		return TestSupport.start(AlbumListExplorer.class, nextStarted());
	}

	private static GridView grid(AlbumListExplorer explorer) {
		return (GridView) explorer.findViewById(R.id.allFolder);
	}

	@Test
	public void listShowsSavedAlbumsAndDeletesUnsavedFolders() throws Exception {
		// Zoo is saved and Draft is not. Opening the list deletes Draft's folder, shows only Zoo
		// and keeps Zoo's folder.
		makeAlbum("Zoo").findViewById(R.id.save).performClick();
		makeAlbum("Draft");
		GridView grid = grid(openAlbums());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Zoo", ((TextView) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.folderName)).getText().toString());
		assertFalse(albumDir("Draft").exists());
		assertTrue(albumDir("Zoo").exists());
	}

	@Test
	public void openPlaysTheAlbumsSlidesAndSong() throws Exception {
		MasterActivity master = makeAlbum("Trip");
		master.findViewById(R.id.audio).performClick();
		((ListView) master.findViewById(R.id.transformers)).performItemClick(null, 1, 1);
		master.findViewById(R.id.save).performClick();
		// Cleared so index 0 below is the first source handed to a player after the album opens.
		TestSupport.played.clear();

		GridView grid = grid(openAlbums());
		// Tapping position 0 starts ViewSlides with the album name and that position as extras.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent open = nextStarted();
		assertEquals("Trip", open.getStringExtra("albumName"));
		assertEquals(0, open.getIntExtra("position", -1));
		ActivityController<ViewSlides> screen = Robolectric.buildActivity(ViewSlides.class, open)
				.setup();
		ViewSlides slides = screen.get();
		assertEquals(2, slides(slides.slider));
		MediaPlayer player = slides.player;
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals(TestSupport.asset("song2.wav"), TestSupport.played.get(0));
		// Left other than by back: the player is released when the screen goes.
		screen.pause().stop().destroy();
		// END is the shadow player's state once released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void viewSlidesPlaysDeviceSongOrSecondSongAndSurvivesLostFiles() throws Exception {
		// The fake store returns this path for the audio pick, so Trip is saved with a device
		// song.
		TestSupport.MediaStoreProvider.song = "/sdcard/Music/mine.mp3";
		MasterActivity master = makeAlbum("Trip");
		master.findViewById(R.id.browseFromGallery).performClick();
		shadowOf(master).receiveResult(shadowOf(master).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/audio/media/1")));
		master.findViewById(R.id.save).performClick();
		TestSupport.played.clear();

		Intent open = new Intent().putExtra("albumName", "Trip").putExtra("position", 0);
		assertTrue(TestSupport.start(ViewSlides.class, open).player.isPlaying());
		assertEquals(DataSource.toDataSource("/sdcard/Music/mine.mp3"), TestSupport.played.get(0));

		// A name with no saved album gives no slides and falls back to song2.wav, the second
		// source handed over.
		open = new Intent().putExtra("albumName", "Unknown").putExtra("position", 0);
		ViewSlides none = TestSupport.start(ViewSlides.class, open);
		assertEquals(0, slides(none.slider));
		assertEquals(TestSupport.asset("song2.wav"), TestSupport.played.get(1));

		// The album's folder and its device song are gone: an empty, silent playback.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/mine.mp3"),
				new IOException("gone"));
		// Trip's record stays while its folder goes.
		MasterActivity.deleteRecursively(albumDir("Trip"));
		open = new Intent().putExtra("albumName", "Trip").putExtra("position", 0);
		ViewSlides lost = TestSupport.start(ViewSlides.class, open);
		assertEquals(0, slides(lost.slider));
		assertFalse(lost.player.isPlaying());
	}

	@Test
	public void longPressAsksAndDeletesOnlyThatAlbum() throws Exception {
		MasterActivity alpha = makeAlbum("Alpha"), beta = makeAlbum("Beta");
		// listed[0] is taken as grid position 0, which the dialog's message then confirms.
		File[] listed = albumDir("Alpha").getParentFile().listFiles();
		// Saved in the reverse of the grid's order, so grid positions and record ids differ.
		(listed[0].getName().equals("Alpha") ? beta : alpha).findViewById(R.id.save).performClick();
		(listed[0].getName().equals("Alpha") ? alpha : beta).findViewById(R.id.save).performClick();
		String first = listed[0].getName(), second = listed[1].getName();

		AlbumListExplorer explorer = openAlbums();
		GridView grid = grid(explorer);
		// The long press is handled, returning true, and asks about the album at position 0.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.saveMessage)).getText().toString()
				.contains(first));
		// No closes the dialog and keeps the folder.
		dialog.findViewById(R.id.noBtn).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(albumDir(first).exists());

		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		// Yes deletes only that album's folder and record, matched by name even though its record
		// id differs from its position, and closes the list.
		ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
		assertTrue(explorer.isFinishing());
		assertFalse(albumDir(first).exists());
		AlbumStore store = new AlbumStore(explorer);
		assertFalse(store.hasAlbumName(first));
		assertTrue(store.hasAlbumName(second));

		// Reopened, the list shows the remaining album alone, its item being the album's folder.
		grid = grid(openAlbums());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(second, ((File) grid.getAdapter().getItem(0)).getName());
		assertTrue(albumDir(second).exists());
	}

	@Test
	public void providerGivesJpegTypeAndOpensTheTempFileReadWrite() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri base = InternalStorageContentProvider.contentUri;
		// Only .jpg and .jpeg names map to image/jpeg; a .png gets no type.
		assertEquals("image/jpeg", resolver.getType(Uri.withAppendedPath(base, "photo.jpg")));
		assertEquals("image/jpeg", resolver.getType(Uri.withAppendedPath(base, "photo.jpeg")));
		assertNull(resolver.getType(Uri.withAppendedPath(base, "photo.png")));

		// The provider opens img_temp.jpg in the app's files directory for the photo.jpg URI, so
		// the three bytes written through the descriptor appear in that file.
		try (ParcelFileDescriptor fd = resolver.openFileDescriptor(
				Uri.withAppendedPath(base, "photo.jpg"), "rw")) {
			new FileOutputStream(fd.getFileDescriptor()).write(new byte[] { 1, 2, 3 });
		}
		File temp = new File(RuntimeEnvironment.getApplication().getFilesDir(), "img_temp.jpg");
		byte[] read = new byte[3];
		try (FileInputStream in = new FileInputStream(temp)) {
			assertEquals(3, in.read(read));
		}
		assertArrayEquals(new byte[] { 1, 2, 3 }, read);
	}
}
