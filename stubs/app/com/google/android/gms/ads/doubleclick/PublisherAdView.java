/*
 * Stand-in for the ad library's PublisherAdView: a plain empty view that shows no ad and makes no
 * request, so it keeps no size, as an ad view does before its ad loads. It logs what the app asks
 * of it.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

public class PublisherAdView extends View {

	private static final String TAG = "PublisherAdView stand-in";

	public PublisherAdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdUnitId(String adUnitId) {
		Log.d(TAG, "ad unit " + adUnitId);
	}

	public void setAdSizes(AdSize... adSizes) {
		Log.d(TAG, "sizes " + Arrays.toString(adSizes));
	}

	public void loadAd(PublisherAdRequest request) {
		Log.d(TAG, "loadAd: no ad is shown");
	}

	/**
	 * These are empty in this stub. In the library they pause, resume and destroy the ad view's
	 * processing.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
