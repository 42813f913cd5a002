package br.com.cyroto.radio100fm;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class FacebookFragment extends WebFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Takes the Facebook link from the radio details, set before super.onCreate.
		url = RCAppApplication.getInstance().getRadioDetails().getFacebook();
		super.onCreate(savedInstanceState);
	}
}
