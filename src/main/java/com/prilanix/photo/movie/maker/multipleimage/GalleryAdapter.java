/*
 * Backs the image grid. setItems replaces the list of ImageItem objects, and getView binds each
 * item to a recycled row with a thumbnail loaded from its file path. In multi-select mode,
 * toggleSelection flips an item's flag and updates its mark, and getSelectedItems returns the
 * flagged items in list order. The selection therefore lives in the items, not in the views.
 * setMultiSelectMode must be called before rows are created, since the mark's visibility is set
 * only when a row is first inflated.
 */
package com.prilanix.photo.movie.maker.multipleimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prilanix.photo.movie.maker.R;

import java.util.ArrayList;

/**
 * Shows the thumbnails of a list of ImageItem objects. Each view holds the
 * thumbnail and a mark which is shown on selected items in multi-select mode.
 */

public final class GalleryAdapter extends BaseAdapter {
	/**
	 * setItems copies the caller's items into this list rather than keeping the caller's list.
	 */
	private ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	private LayoutInflater inflater;
	private Context context;
	ImageLoader imageLoader;

	private boolean multiSelectMode;

	public GalleryAdapter(Context c, ImageLoader imageLoader) {
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = c;
		this.imageLoader = imageLoader;

	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(final int position) {
		return getImageItem(position);
	}

	public final ImageItem getImageItem(final int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	public final void setMultiSelectMode(final boolean value) {
		multiSelectMode = value;
	}

	public final ArrayList<ImageItem> getSelectedItems() {
		ArrayList<ImageItem> selectedItems = new ArrayList<ImageItem>();
		for (int index = 0; index < items.size(); index++) {
			if (items.get(index).selected) {
				selectedItems.add(items.get(index));
			}
		}
		return selectedItems;
	}

	public final void setItems(final ArrayList<ImageItem> data) {
		try {
			// Clearing first makes this a full replacement; a null argument throws in addAll,
			// which leaves the list empty.
			items.clear();
			items.addAll(data);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		notifyDataSetChanged();
	}

	/**
	 * The view must be a row made by getView, since its tag is read as a ViewHolder.
	 */
	public final void toggleSelection(final View view, final int position) {
		if (items.get(position).selected) {
			items.get(position).selected = false;
		} else {
			items.get(position).selected = true;

		}
		((ViewHolder) view.getTag()).selectedMark
				.setSelected(items.get(position).selected);

	}

	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		ViewHolder holder = null;
		View rowView = convertView;
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.gallery_item, null);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) rowView.findViewById(R.id.imgQueue);
			holder.selectedMark = (ImageView) rowView
					.findViewById(R.id.imgQueueMultiSelected);

			if (multiSelectMode) {
				holder.selectedMark.setVisibility(View.VISIBLE);
			} else {
				holder.selectedMark.setVisibility(View.GONE);
			}
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		holder.thumbnail.setTag(position);
		try {
			final ViewHolder capturedHolder = holder;
			// Paths are stored without a scheme, so the file scheme is added for the loader. While
			// loading, the launcher icon is shown so a recycled row does not keep its previous
			// image.
			imageLoader.displayImage("file://" + items.get(position).path,
					holder.thumbnail, new SimpleImageLoadingListener() {
						@Override
						public final void onLoadingStarted(final String imageUri,
								final View view) {
							capturedHolder.thumbnail
									.setImageResource(R.drawable.ic_launcher);
							super.onLoadingStarted(imageUri,
									view);
						}
					});
			// Single-pick rows hide the mark, so its state is refreshed only in multi-select mode.
			if (multiSelectMode) {
				holder.selectedMark.setSelected(items.get(position).selected);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}

	public final class ViewHolder {
		ImageView thumbnail;
		ImageView selectedMark;
	}
}
