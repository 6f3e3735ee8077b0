package com.b.a.b.f;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Stand-in for the image loader's listener under the name the app's code uses: a(imageUri, view)
 * is called when loading starts. It is Universal Image Loader's listener.
 */
public class c extends SimpleImageLoadingListener {

	@Override
	public final void onLoadingStarted(String imageUri, View view) {
		a(imageUri, view);
	}

	public void a(String imageUri, View view) {
		super.onLoadingStarted(imageUri, view);
	}
}
