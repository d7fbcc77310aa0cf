/*
 * Subclass of InnerActiveAdView that adds no behaviour. Each constructor passes its arguments
 * unchanged to the matching superclass constructor, so the view can be created in code or from a
 * layout.
 */
package com.zenvevo.meat.android;

import android.content.Context;
import android.util.AttributeSet;

import com.innerActive.ads.InnerActiveAdView;

public class ResizeableInneractiveAdView extends InnerActiveAdView {

	public ResizeableInneractiveAdView(Context context) {
		super(context);
	}
    public ResizeableInneractiveAdView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
    public ResizeableInneractiveAdView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }
}
