/*
 * Wraps one interstitial ad: the constructor sets the unit id from resources and starts loading,
 * and each showAd call shows the current ad and then asks for the next.
 */
package com.prilanix.photo.movie.maker;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class AdManager {
	private InterstitialAd interstitialAd;
	AdRequest adRequest;

	public AdManager(Context context) {
		adRequest = new AdRequest.Builder().build();
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(context.getString(R.string.ad_unit_id));
		interstitialAd.loadAd(adRequest);
	}

	public final void reloadAd() {
		interstitialAd.loadAd(adRequest);
	}

	public final void showAd() {
		interstitialAd.show();
		// Loading again right after showing keeps a new ad on the way for the next call.
		reloadAd();
	}
}
