/*
 * Walks a view tree depth first and gives one typeface to every TextView, including subclasses
 * such as buttons and edit fields.
 */
package com.belterex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives the application's font to text views.
 * 
 */
public class FontUtils {

	/**
	 * Sets the asset font "roboto.ttf" on every TextView in the tree of the given view.
	 */
	public static void setRobotoFont(Context context, View view) {
		// The Typeface is created from assets on every call, and that one instance is shared by
		// the whole tree.
		setFont(Typeface.createFromAsset(context.getAssets(), "roboto.ttf"), view);
	}

	private static void setFont(Typeface font, View view) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(font);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setFont(font, group.getChildAt(i));
			}
		}
	}
}
