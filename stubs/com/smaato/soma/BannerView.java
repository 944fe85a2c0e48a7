// Stand-in for the Smaato SDK's banner view, which can't be had here: it inflates from the
// layouts, takes no room and shows no ad; nothing touches a network.
package com.smaato.soma;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void asyncLoadNewBanner() {
	}
}
