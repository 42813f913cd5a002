package br.com.cyroto.radio100fm;

/**
 * MainLayout implements this to open or close its navigation drawer.
 */
public interface DrawerActionInterface {
	public void toggleDrawer();
}
