package com.prilanix.photo.movie.maker.multipleimage;

/**
 * Holds the path of a single image on the device and whether it is selected.
 **/
public final class ImageItem {
	public String path;
	/**
	 * Starts false; GalleryAdapter flips it when the item is tapped in multi-select mode.
	 */
	public boolean selected;

	public ImageItem() {
		selected = false;
	}
}
