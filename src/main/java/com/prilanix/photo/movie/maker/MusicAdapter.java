/*
 * Lists the song names from the musicArray resource, one row each with a radio button. The row
 * whose position equals MasterActivity.selectedSong is shown checked.
 */
package com.prilanix.photo.movie.maker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

public final class MusicAdapter extends BaseAdapter {
	Context context;
	String[] musicNames;
	LayoutInflater inflater;
	/**
	 * These fields hold the views of the row bound last; each getView call overwrites them.
	 */
	TextView audioNameView;
	RadioButton radioButton;

	public MusicAdapter(Context context) {
		audioNameView = null;
		radioButton = null;
		this.context = context;
		musicNames = context.getResources().getStringArray(
				R.array.musicArray);
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final int getCount() {
		return musicNames.length;
	}

	@Override
	public final Object getItem(int position) {
		return musicNames[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so every call must reset the text, tag and checked
		// state below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.audio_row, null);
		audioNameView = (TextView) convertView.findViewById(R.id.audioName);
		radioButton = (RadioButton) convertView.findViewById(R.id.audioRadio);
		audioNameView.setText(musicNames[position]);
		// The tag carries the row position, so code holding only the button can tell which song it
		// stands for.
		radioButton.setTag(position);
		radioButton.setChecked(position == MasterActivity.selectedSong);
		if (radioButton.isChecked())
			MasterActivity.selectedSong = position;
		radioButton.setTag(position);
		return convertView;
	}
}
