// Stand-in for the Smaato SDK's interstitial: it takes its settings, never loads and never shows.
package com.smaato.soma.interstitial;

import android.content.Context;

public class Interstitial {
	private final Settings m_settings = new Settings();

	public Interstitial(Context context) {
	}

	public Settings getAdSettings() {
		return m_settings;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
	}

	public void asyncLoadNewBanner() {
	}

	public boolean isInterstitialReady() {
		return false;
	}

	public void show() {
	}

	public static class Settings {
		public void setPublisherId(long publisherId) {
		}

		public void setAdspaceId(long adspaceId) {
		}
	}
}
