/*
 * Points the inherited url field at the radio's Twitter address, assigning it before
 * super.onCreate is called.
 */
package br.com.cyroto.radio100fm;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class TwitterFragment extends WebFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
    	url = RCAppApplication.getInstance().getRadioDetails().getTwitter();

        super.onCreate(savedInstanceState);
    }

}
