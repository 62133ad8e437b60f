// Stand-in for the Google Mobile Ads SDK's AdListener: there is no ad network here, so the
// callbacks do nothing unless the app overrides them.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdClosed() {
	}
}
