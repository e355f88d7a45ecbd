// Part of the plain AdMob stand-in (see AdView.java).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
