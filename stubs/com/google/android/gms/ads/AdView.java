package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ads stand-in: a banner view that can be inflated from a layout and shows no ad. No network.
 */
public final class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Empty, while the real banner fetches an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
