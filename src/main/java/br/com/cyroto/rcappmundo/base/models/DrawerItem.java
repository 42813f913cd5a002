/*
 * Pairs fixed display data with a click action; each concrete item supplies onClick, and
 * DrawerAdapter reads only the icon and title.
 */
package br.com.cyroto.rcappmundo.base.models;

/**
 * A row of MainLayout's navigation drawer: an icon, a title and what a tap on it does.
 */
public abstract class DrawerItem {
	private final int iconResId;
	private final String title;

	public DrawerItem(int iconResId, String title) {
		this.iconResId = iconResId;
		this.title = title;
	}

	public int getIconResId() {
		return iconResId;
	}

	public String getTitle() {
		return title;
	}

	public abstract void onClick();
}
