/*
 * Shows the launch screen, then loads the data the main screen needs and opens MainLayout. While
 * waiting it sends a session request with the last passive location on a background thread, and
 * after two seconds it shows a stored splash image, which opens the radio's click_splash link when
 * tapped, and possibly a logo. After the radio's tempoSplash delay, run checks connectivity,
 * downloads ads and the schedule, saves the radio details and starts MainLayout. Without a
 * connection a dialog lets the user go on anyway or close the screen.
 */
package br.com.cyroto.radio100fm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.util.Installation;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;
import br.com.cyroto.rcappmundo.base.util.Tools;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

public class Splash extends Activity implements Runnable {
	
	private Activity self = this;
	private static final String LOG_TAG = "RCAppMundoSplash";
	
	/**
	 * Back is ignored so the splash cannot be left before run decides where to go.
	 */
	@Override
	public void onBackPressed() {
		//Nenhuma ação
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		
		setContentView(R.layout.activity_splash);
		// The splash image is read from the app's files directory; a missing or unreadable file
		// makes decodeFile return null, and then no image is shown.
		final String fname = getFilesDir().getPath() + "/splash.png";
		final Bitmap img = BitmapFactory.decodeFile(fname);
		final Radio radio = RCAppApplication.getInstance().getRadioDetails();
			
		// Locate the location manager
		final LocationManager locationManager = (LocationManager) 
		        getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();

		// Get the best provider based on all criteria specified
		String bestProvider = locationManager.getBestProvider(criteria, false);

		// bestProvider only gates the lookup: the passive provider's last fix is used whatever
		// provider was chosen, and that fix may be null when none is cached.
		Location location = null;
		if (bestProvider != null) {
		    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		} 
		
		if (location != null) {
			// Coordinates are narrowed to float for openSession, which runs on its own thread
			// without being waited for; with no location no session request is sent here.
			final float lat = (float) location.getLatitude();
			final float lng = (float) location.getLongitude();
			Log.i(LOG_TAG, lat+", "+lng);
			new Thread(){
				public void run(){
					// idRadio must hold a decimal integer, or parseInt throws on this thread.
					Downloader.openSession(self, Integer.parseInt(getString(R.string.idRadio)), lat, lng);
				}
			}.start();
		}

		
		// Two-second timer whose ticks do nothing; only onFinish matters, showing the images once
		// the two seconds are up.
		CountDownTimer timer = new CountDownTimer(2000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
				
			}
			
			@Override
			public void onFinish() {
				
				if(img != null){
					ImageView imgSplash = (ImageView)findViewById(R.id.image_splash);
					imgSplash.setImageBitmap(img);
					imgSplash.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try{
								Radio radio = RCAppApplication.getInstance().getRadioDetails();
								Log.d(LOG_TAG, radio.getClick_splash());
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								intent.setData(Uri.parse(radio.getClick_splash()));
								startActivity(intent);
								// The click is reported only for a non-empty link and only after
								// startActivity has returned; any exception, such as no app able
								// to open the link, is logged and skips the report.
								if(radio.getClick_splash() != null && radio.getClick_splash().length() > 0){
									Downloader.didAClick("click_splash", true);
								}
							}
							catch(Exception ex){
								SmarterLog.e("erro", ex);
							}
						}
					});
				}

				// The delay posted in onCreate has already read tempoSplash, so this value affects
				// only later reads; showLogoAtSplash is forced on, so the logo appears whenever
				// logo_splash is non-empty and its file decodes.
				radio.setTempoSplash(3000);
				radio.setShowLogoAtSplash("true");
				if(radio.showLogoAtSplash() && radio.getLogo_splash() != null && !radio.getLogo_splash().isEmpty()){
					String urlLogo = getFilesDir().getPath() + "/logo_splash.png";
					Bitmap imgLogo = BitmapFactory.decodeFile(urlLogo);
					if(imgLogo != null){
						ImageView image_logo = (ImageView)findViewById(R.id.logo);
						image_logo.setImageBitmap(imgLogo);
						image_logo.setVisibility(View.VISIBLE);
					}
				}
			}
		};


        timer.start();
		

		Installation.id(this);

		Handler h = new Handler();
		// The Handler is created on the UI thread, so run executes there after tempoSplash
		// milliseconds.
		h.postDelayed(this, radio.getTempoSplash());
		
	}

	public void run() {
    	SmarterLog.i("Runnable running");
		if (Tools.InternetHelper.isConnected(getApplicationContext())) {

			Downloader.downloadPropaganda(getApplicationContext(), getString(R.string.idRadio), getFilesDir().getPath());
	    	Radio radio = RCAppApplication.getInstance().getRadioDetails();
			if (radio != null) {

				// The schedule is fetched from the radio's access link and stored on the radio
				// before saveRadioDetails, so the saved details include it; ScheduleFragment later
				// reads it through getProgramacao.
				radio.setProgramacao(Downloader.downloadProgramacao(self,
						radio.getLinkAccess()));

		    	RCAppApplication.getInstance().saveRadioDetails();
			}

			RCAppApplication.getInstance().initLayoutColor();
			
			// finish removes the splash, so going back from MainLayout does not return to it.
			startActivity(new Intent(this, MainLayout.class));
			finish();
		} else {

			// setCancelable(false) forces a choice: OK still opens MainLayout without any
			// downloads, and Cancel closes the splash.
			AlertDialog alertDialog = new AlertDialog.Builder(self).setTitle("Sem internet!")
					.setMessage("Este aplicativo funciona através da internet. Por favor, ative o Wi-Fi ou a conexão de dados (3G/4G).")
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startActivity(new Intent(self, MainLayout.class));
							finish();
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							self.finish();
						}
					}).create();
			alertDialog.show();



		}
	}
}
