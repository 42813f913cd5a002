/*
 * Sets the inherited url to the aboutURL string resource followed by the radio details' getCorApp
 * value, before WebFragment's onCreate runs.
 */
package br.com.cyroto.radio100fm;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class AboutFragment extends WebFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		url = getString(R.string.aboutURL) +
				RCAppApplication.getInstance().getRadioDetails().getCorApp();
		super.onCreate(savedInstanceState);
	}
}
