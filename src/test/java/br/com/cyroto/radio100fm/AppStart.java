/*
 * Prints, rather than asserts, what the app shows after starting: app logs go to standard output,
 * the splash runs, two seconds of real time let answers from the server arrive, and the open
 * screen's class and texts are listed.
 */
package br.com.cyroto.radio100fm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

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

	/** The texts a person sees in the view tree. */
	static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		// GONE and INVISIBLE both hide the whole subtree, so none of its texts are listed.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Buttons are TextViews too, so their labels are listed; empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
