package com.prilanix.photo.movie.maker.multipleimage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilanix.photo.movie.maker.MasterActivity;
import com.prilanix.photo.movie.maker.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user pick one or several images from the device's media store.
 **/

public class CustomGalleryActivity extends Activity {

	GridView gridView;
	GalleryAdapter adapter;
	ImageView noMediaView;
	Handler handler;
	String action;
	Button okButton;
	private ImageLoader imageLoader;
	private String albumTitle;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery);
		action = getIntent().getAction();
		// Without an action there is no pick mode, so the activity closes at once.
		if (action == null) {
			finish();
			return;
		}
		imageLoader = ImageLoader.getInstance();
		handler = new Handler();
		gridView = (GridView) findViewById(R.id.gridGallery);
		gridView.setFastScrollEnabled(true);
		adapter = new GalleryAdapter(getApplicationContext(), imageLoader);
		albumTitle = getIntent().getStringExtra("Album_title");
		// Multi pick shows the OK bar and toggles items on tap. Single pick hides it and returns
		// on the first tap. Any other action sets no item listener.
		if (action.equalsIgnoreCase("luminous.ACTION_MULTIPLE_PICK")) {
			findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
			gridView.setOnItemClickListener(itemClickListener);
			adapter.setMultiSelectMode(true);
		} else if (action.equalsIgnoreCase("luminous.ACTION_PICK")) {
			findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
			gridView.setOnItemClickListener(singleItemClickListener);
			adapter.setMultiSelectMode(false);
		}
		gridView.setAdapter(adapter);
		noMediaView = (ImageView) findViewById(R.id.imgNoMedia);

		okButton = (Button) findViewById(R.id.btnGalleryOk);
		okButton.setOnClickListener(okClickListener);
		// The media query runs on this thread; handler was created on the main thread in
		// onCreate, so the posted work, which shows the result, runs on the main thread.
		new Thread() {
			@Override
			public void run() {
				final ArrayList<ImageItem> images = loadImages();
				handler.post(new Runnable() {

					@Override
					public void run() {
						adapter.setItems(images);
						// The empty-state image shows both when the store has no images and when
						// the query failed.
						if (adapter.isEmpty()) {
							noMediaView.setVisibility(View.VISIBLE);
						} else {
							noMediaView.setVisibility(View.GONE);
						}
					}
				});
			};
		}.start();
	}

	/**
	 * The OnClickListener for the ok button in the Gallery Activity. It returns
	 * the selected paths as the result, or opens MasterActivity with them.
	 */
	View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ArrayList<ImageItem> selected = adapter.getSelectedItems();
			// Paths follow grid order, newest id first, not the order in which they were tapped.
			String all_path[] = new String[selected.size()];
			for (int i = 0; i < all_path.length; i++) {
				all_path[i] = selected.get(i).path;
			}
			// When pickingImages is set, the paths go back to the caller; otherwise MasterActivity
			// starts with them and the album title. This activity finishes in both cases.
			if (MasterActivity.pickingImages) {
				Intent intent = new Intent();
				intent.putExtra("all_path", all_path);
				setResult(RESULT_OK, intent);
			} else {
				Intent intent = new Intent(CustomGalleryActivity.this,
						MasterActivity.class);
				intent.putExtra("all_path", all_path);
				intent.putExtra("Album_title", albumTitle);
				startActivity(intent);
			}
			finish();
		}
	};
	/**
	 * The OnItemClickListener for the gridView in the gallery view. It toggles
	 * the selection of the clicked item.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, final View v,
				final int position, final long id) {
			adapter.toggleSelection(v, position);
		}

	};
	/**
	 * The OnItemClickListener for the gridView in the gallery view. It returns
	 * the path of the clicked image as the result.
	 */
	AdapterView.OnItemClickListener singleItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, final View v,
				final int position, final long id) {
			ImageItem item = adapter.getImageItem(position);
			// Single pick returns its path under "single_path", not "all_path".
			Intent data = new Intent().putExtra("single_path", item.path);
			setResult(RESULT_OK, data);
			finish();
		}

	};

	/**
	 * Queries the media store for the paths of all images, in descending id
	 * order.
	 **/
	final ArrayList<ImageItem> loadImages() {
		ArrayList<ImageItem> temp = new ArrayList<ImageItem>();
		try {
			String[] columns = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID };
			// Sorted ascending by _ID and reversed after the loop, so ids 3, 7, 9 appear as 9, 7,
			// 3.
			String order = MediaStore.Images.Media._ID;

			// Get Images
			Cursor imageCursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, order);

			if (imageCursor != null && imageCursor.getCount() > 0) {

				while (imageCursor.moveToNext()) {
					ImageItem item = new ImageItem();

					int dataColumnIndex = imageCursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					item.path = imageCursor.getString(dataColumnIndex);

					temp.add(item);
				}
			}
			if (imageCursor != null) {
				imageCursor.close();
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
		Collections.reverse(temp);
		return temp;
	}
}
