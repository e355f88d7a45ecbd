// A plain stand-in for the AdMob ad view (com.google.android.gms.ads), which is not rebuilt:
// loadAd serves a blank ad at once, with no network, and tells the listener it has loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdListener mAdListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/**
	 * Reports success at once and ignores the request in this stub, unlike AdMob, which loads over
	 * the network and may report a failure instead.
	 */
	public void loadAd(AdRequest adRequest) {
		if (mAdListener != null) mAdListener.onAdLoaded();
	}
}
