/*
 * Stand-in for the ad service's banner view, which is not rebuilt here: an empty view that the
 * game's layout inflates and the game looks up, showing no ads.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
