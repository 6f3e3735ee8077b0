/*
 * Checks the entry screens: the splash hands over to Home after its delay, and Home refuses a
 * blank title, sends a new album's title with the multi-pick action, and opens the saved albums
 * list. Only TestSupport.tearDown is used, to reset statics; no media store rows are needed.
 */
package com.prilanix.photo.movie.maker;

import static com.prilanix.photo.movie.maker.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.prilanix.photo.movie.maker.multipleimage.CustomGalleryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	@Test
	public void splashOpensHomeAfterFourSeconds() {
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		// Nothing starts at first; idling the main looper through 4 s of fake time lets the
		// delayed start run and the splash finish.
		assertNull(nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void homeRefusesEmptyTitleThenOpensPickerOrAlbums() {
		// Set true first so the test can see Home clear it for a new album.
		MasterActivity.pickingImages = true;
		MainActivity home = TestSupport.start(MainActivity.class, null);
		((EditText) home.findViewById(R.id.albumTitle)).setText("  ");
		home.findViewById(R.id.createAlbum).performClick();
		assertEquals("Enter an album title", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		((EditText) home.findViewById(R.id.albumTitle)).setText("Trip");
		home.findViewById(R.id.createAlbum).performClick();
		Intent pick = nextStarted();
		assertEquals("luminous.ACTION_MULTIPLE_PICK", pick.getAction());
		assertEquals("Trip", pick.getStringExtra("Album_title"));
		assertFalse(MasterActivity.pickingImages);
		// The package manager resolves the action through the manifest, showing it reaches
		// CustomGalleryActivity.
		assertEquals(CustomGalleryActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(pick, 0).activityInfo.name);

		home.findViewById(R.id.myAlbums).performClick();
		assertEquals(AlbumListExplorer.class.getName(), nextStarted().getComponent().getClassName());
	}
}
