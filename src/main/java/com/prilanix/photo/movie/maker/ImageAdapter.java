/*
 * Feeds a grid of image thumbnails from the list of resized image paths held by the live
 * MasterActivity, reading that list on every request instead of keeping a copy. Each row shows its
 * image through the shared ImageLoader and has a close button. The button deletes that image's
 * file, removes the path, rebuilds every slide of the activity's slider and refreshes the grid.
 * The activity instance and its imagePaths must be set before the grid asks for a count.
 */
package com.prilanix.photo.movie.maker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

@SuppressLint("NewApi")
public final class ImageAdapter extends BaseAdapter {
	Context					context;
	LayoutInflater			inflater;
	Animation				zoomOutAnimation;
	/**
	 * Caches a row's two child views, stored as the row's tag, so recycled rows skip findViewById.
	 */
	static final class ImageViewHolder {
		ImageView	image;
		ImageButton	closeButton;
	}
	ImageLoader	imageLoader;

	public ImageAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		zoomOutAnimation = AnimationUtils.loadAnimation(
				context, R.anim.zoom_out);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public final int getCount() {
		// Reads the activity's list directly, so removals and appended batches show after
		// notifyDataSetChanged.
		return MasterActivity.getInstance().imagePaths.size();
	}

	@Override
	public final Object getItem(final int position) {
		return MasterActivity.getInstance().imagePaths.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		// The position doubles as the id, so ids shift when an earlier image is removed.
		return position;
	}

	private static Uri toUri(final String uriString) {
		Uri uri=null;
		try{
		uri = Uri.parse("file://" + uriString);
		}catch(Exception e){}
		return uri;
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			ImageViewHolder holder = new ImageViewHolder();
			convertView = inflater.inflate(R.layout.image_row, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image1);
			holder.closeButton = (ImageButton) convertView
					.findViewById(R.id.btn_close);
			convertView.setTag(holder);
		}
		ImageViewHolder holder = (ImageViewHolder) convertView.getTag();
		// The listener is replaced on every bind so the captured position matches the row now
		// shown.
		holder.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// With one path left the click does nothing, so the album always keeps an image.
				if (MasterActivity.getInstance().imagePaths.size() > 1) {
					// The resized file leaves albumDir too, so the saved album does not show it. The
					// slider is rebuilt entirely because slides are not tracked by index.
					new File(MasterActivity.getInstance().imagePaths.remove(position)).delete();
					Log.i("tag", MasterActivity.getInstance().imagePaths.size()
							+ "");
					MasterActivity.getInstance().slider.removeAllSliders();
					MasterActivity.getInstance().slider.destroyDrawingCache();
					for (String path : MasterActivity.getInstance().imagePaths) {
						MasterActivity.getInstance().currentSlide = new TextSliderView(
								context);
						MasterActivity.getInstance().currentSlide
								.image("file://" + path);
						MasterActivity.getInstance().currentSlide.bundle(new Bundle())
								.setOnSliderClickListener(MasterActivity.getInstance());
						MasterActivity.getInstance().currentSlide.getBundle().putString("extra", path);
						MasterActivity.getInstance().slider
								.addSlider(MasterActivity.getInstance().currentSlide);
					}
					notifyDataSetChanged();
				}
			}
		});
		try {
			imageLoader.displayImage(toUri(MasterActivity.getInstance().imagePaths.get(position)).toString(), holder.image);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
