package com.b.a.b;

import android.widget.ImageView;

import com.b.a.b.f.c;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Stand-in for the image loader under the name the app's code uses: a() is the shared loader, and
 * a(uri, view[, listener]) displays an image. It hands the work on to Universal Image Loader,
 * which it initialises on first use from the view's context.
 */
public final class d_2 {
	private static d_2 instance;

	public static d_2 a() {
		if (instance == null) {
			instance = new d_2();
		}
		return instance;
	}

	public final void a(String uri, ImageView view) {
		a(uri, view, null);
	}

	public final void a(String uri, ImageView view, c listener) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(view.getContext()
					.getApplicationContext()));
		}
		loader.displayImage(uri, view, listener);
	}
}
