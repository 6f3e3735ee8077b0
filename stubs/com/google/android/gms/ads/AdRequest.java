package com.google.android.gms.ads;

/**
 * Ads stand-in: a request for an ad. No ad service is reached.
 */
public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
