/*
 * Offers every SliderLayout.Transformer value as a row of black text. The enum's declaration order
 * gives the positions, so position 0 is the first constant.
 */
package com.prilanix.photo.movie.maker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

public final class TransformerAdapter extends BaseAdapter {
	private Context context;

	public TransformerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public final int getCount() {
		return SliderLayout.Transformer.values().length;
	}

	@Override
	public final Object getItem(int position) {
		return SliderLayout.Transformer.values()[position].toString();
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is not reused; the layout's root must
		// be a TextView, or the cast below fails.
		convertView = LayoutInflater.from(context).inflate(R.layout.item, null);
		TextView tv = (TextView) convertView;
		tv.setText(getItem(position).toString());
		tv.setTextColor(Color.BLACK);
		return convertView;
	}
}
