// Stand-in for the AppBrain SDK's banner view: it takes no room and shows no ad.
package com.appbrain;

import android.content.Context;
import android.widget.FrameLayout;

public class AppBrainBanner extends FrameLayout {
	public AppBrainBanner(Context context) {
		super(context);
	}
}
