package br.com.cyroto.radio100fm;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (see README): the radio web service replacement runs, the application is made
 * from the manifest, the launcher's activity runs until it hands over, and the screen left open is
 * shown with the texts a person would see. Surefire skips it unless asked by name.
 */
public class AppStart extends AppHarness {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Activity screen = runSplash();
		settle(2000);
		System.out.println("== Screen open: " + screen.getClass().getSimpleName());
		for (String text : visibleTexts(screen.getWindow().getDecorView())) {
			System.out.println("   " + text);
		}
	}
}
