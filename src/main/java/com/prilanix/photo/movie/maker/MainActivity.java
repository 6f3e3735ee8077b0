package com.prilanix.photo.movie.maker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Home screen: names a new album and opens the multi-picker for it, or opens the saved albums.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private EditText titleField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		titleField = (EditText) findViewById(R.id.albumTitle);
		findViewById(R.id.createAlbum).setOnClickListener(this);
		findViewById(R.id.myAlbums).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.createAlbum:
			// Trimming first means a whitespace-only title counts as empty and is refused with the
			// toast.
			String title = titleField.getText().toString().trim();
			if (title.length() == 0) {
				Toast.makeText(this, "Enter an album title", Toast.LENGTH_SHORT).show();
				break;
			}
			// A new album starts MasterActivity from the picker, not a result for an open one.
			MasterActivity.pickingImages = false;
			// The picker is reached by this action string, not by class; the manifest resolves it
			// to CustomGalleryActivity.
			Intent multiPickerIntent = new Intent("luminous.ACTION_MULTIPLE_PICK");
			// The picker passes this title on to MasterActivity under the same "Album_title" key.
			multiPickerIntent.putExtra("Album_title", title);
			startActivity(multiPickerIntent);
			break;
		case R.id.myAlbums:
			startActivity(new Intent(this, AlbumListExplorer.class));
			break;
		}
	}
}
