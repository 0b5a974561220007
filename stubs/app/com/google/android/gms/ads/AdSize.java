/*
 * Stand-in for the ad library's AdSize: ad services are not rebuilt here. It only names the sizes
 * that the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize LARGE_BANNER = new AdSize(320, 100);

	private final int width;
	private final int height;

	/**
	 * Private here, whereas the library's AdSize constructor is public.
	 */
	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
