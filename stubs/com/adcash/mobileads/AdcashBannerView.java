// Stand-in for the Adcash SDK's banner view, which can't be had here: it inflates from the adcash
// layout, takes no room and shows no ad; nothing touches a network.
package com.adcash.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdcashBannerView extends FrameLayout {
	public AdcashBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd() {
	}
}
