package com.innerActive.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the InnerActive ad SDK's view: it shows no ad.
 */
public class InnerActiveAdView extends View {

	public InnerActiveAdView(Context context) {
		super(context);
	}

	public InnerActiveAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnerActiveAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRefreshInterval(int seconds) {
	}

	public void refreshAd() {
	}
}
