package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Ads stand-in: an interstitial that "loads" at once and shows nothing. No network.
 */
public final class InterstitialAd {
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		// Loaded at once, unlike the real asynchronous load.
		loaded = true;
	}

	public void show() {
		Log.i("ads", "interstitial " + adUnitId + (loaded ? " shown" : " not loaded"));
		loaded = false;
	}
}
