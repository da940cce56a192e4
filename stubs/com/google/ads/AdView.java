package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the old AdMob SDK's AdView, an ad service that is not rebuilt: a plain grey box of
 * the ad's size that loads nothing.
 */
public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
		setBackgroundColor(Color.GRAY);
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}

}
