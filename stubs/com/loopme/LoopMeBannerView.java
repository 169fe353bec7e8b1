// Stand-in for the LoopMe SDK's com.loopme.LoopMeBannerView: the empty view a banner binds to.
package com.loopme;

import android.content.Context;
import android.widget.FrameLayout;

public class LoopMeBannerView extends FrameLayout {
	public LoopMeBannerView(Context context) {
		super(context);
	}
}
