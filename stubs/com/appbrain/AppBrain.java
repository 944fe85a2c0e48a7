// Stand-in for the AppBrain SDK, which can't be had here: init does nothing and its interstitial
// never shows.
package com.appbrain;

import android.content.Context;

public class AppBrain {
	private static final Ads ADS = new Ads();

	public static void init(Context context) {
	}

	public static Ads getAds() {
		return ADS;
	}

	public static class Ads {
		public boolean showInterstitial(Context context) {
			return false;
		}
	}
}
