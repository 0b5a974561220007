/*
 * Pairs a drawable resource id with its label for one navigation drawer entry; both are fixed at
 * construction.
 */
package com.belterex.model;

public class DrawerMenuItem {

	private String menuItemText;
	private int menuItemImage;

	public DrawerMenuItem(int menuItemImage, String menuItemText) {
		this.menuItemImage = menuItemImage;
		this.menuItemText = menuItemText;
	}
	
	public int getMenuItemImage() {
		return menuItemImage;
	}
	public String getMenuItemText() {
		return menuItemText;
	}
}
