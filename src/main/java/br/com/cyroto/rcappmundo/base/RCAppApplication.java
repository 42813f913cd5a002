/*
 * Application subclass that works as a process-wide singleton reachable through getInstance once
 * onCreate has run. On creation it chains the default uncaught-exception handler, registers an ICY
 * protocol handler for java.net.URL, and loads the radio and user objects from private
 * SharedPreferences as JSON. It then builds the Intent that starts PlayerService with the current
 * radio serialized into it. Shared in-memory state lives in a string-keyed map, and the radio and
 * user entries are written back to preferences only when saveRadioDetails or saveUserDetails is
 * called. Separate helpers record the last audio URLs in the default preferences and report
 * whether a URL changed.
 */
package br.com.cyroto.rcappmundo.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.models.User;
import br.com.cyroto.rcappmundo.base.servico.PlayerService;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import com.google.gson.Gson;
import com.orm.SugarApp;
import com.spoledge.aacdecoder.IcyURLStreamHandler;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.HashMap;

public class RCAppApplication extends SugarApp{

	/**
	 * Public flags read and written directly by other code; none is touched in this class, and all
	 * four start false.
	 */
	public boolean isPlaingWhatsapp = false, isPlaingAudio = false, jaTocouAudioWhatsapp, jaTocouAudioPlay;
	
	/**
	 * In-memory store keyed by "RadioDetails", "UserDetails", "CorLayout" or any key given to
	 * putObject; it is rebuilt empty in each onCreate.
	 */
	private HashMap<String, Object> globalObjects;

	private Intent playerIntent;
	public Intent getPlayerIntent() {return playerIntent;}
	/**
	 * Rewrites the RadioObj extra with the current radio as JSON, replacing the value set in
	 * onCreate, and drops any Play extra left on this shared intent.
	 */
	public void updatePlayerIntent() {
		playerIntent.putExtra("RadioObj", new Gson().toJson(RCAppApplication.getInstance().getRadioDetails(), Radio.class));
		playerIntent.removeExtra("Play");
	}

	public static final String PREFS_NAME = "RCAppMundoApplication";
	private static RCAppApplication instance;
	private static final String LOG_TAG = "RCAppMundoApplication";

	/**
	 * Returns null until onCreate has run, since the field is assigned only there.
	 */
	public static RCAppApplication getInstance(){
		return instance;
	}
	private Thread.UncaughtExceptionHandler androidDefaultUEH;

	/**
	 * Forwards every uncaught exception to the handler that was the default before onCreate
	 * replaced it, so the platform's crash behaviour is kept.
	 */
	private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			androidDefaultUEH.uncaughtException(thread, ex);
		}
	};

	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that getInstance already works for the player intent built below.
		instance = this;
		// The previous default must be captured before installing the new handler, otherwise the
		// handler would forward to null.
		this.androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);
		
		try {
			// The JVM accepts a URL stream handler factory only once per process and throws an
			// Error on a second call, which is why any Throwable is caught and only logged.
			// Returning null for protocols other than icy leaves the built-in handlers in use.
			URL.setURLStreamHandlerFactory( new URLStreamHandlerFactory() {
				public URLStreamHandler createURLStreamHandler( String protocol ) {
					Log.d(LOG_TAG, "Asking for stream handler for protocol: '" + protocol + "'" );
					if ("icy".equals(protocol)) return new IcyURLStreamHandler();
					return null;
				}
			});
		}
		catch (Throwable t) {
			Log.w(LOG_TAG, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t );
		}
		
		// Each default object below is replaced by the restore call after it; if the restored JSON
		// yields null, the getters create a fresh object on demand.
		globalObjects = new HashMap<String, Object>();
		putRadioDetails(new Radio());
		restoreRadioDetails();
		putUserDetails(new User());
		restoreUserDetails();
		
		playerIntent = new Intent(this, PlayerService.class);
		playerIntent.putExtra("RadioObj", new Gson().toJson(RCAppApplication.getInstance().getRadioDetails(), Radio.class));
	}

	@Override
	public void onTerminate() {
		// Reports a "sair" click through Downloader and only then calls the superclass
		// onTerminate, both on a new thread; the log line below runs at once without waiting for
		// either.
		new Thread(){
			public void run() {
				Downloader.didAClick("sair", false);
				
				RCAppApplication.super.onTerminate();
			}
		}.start();
			
		Log.i(LOG_TAG, "App terminated, service unbind");
	}

	public Object putObject(String key, Object value){
		return globalObjects.put(key, value);
	}
	public Object getObject(String key){
		return globalObjects.get(key);
	}
	/**
	 * Returns null until initLayoutColor has stored an image; anything other than a BitmapDrawable
	 * put under CorLayout through putObject would fail this cast.
	 */
	public BitmapDrawable getLayoutColor(){
		return (BitmapDrawable) globalObjects.get("CorLayout");
	}
	
	/**
	 * Never returns null: a missing entry, for example after a restore that parsed to null, is
	 * replaced by a new Radio that is also stored in the map.
	 */
	public Radio getRadioDetails(){
		Radio radio = (Radio)globalObjects.get("RadioDetails"); 
		if(radio == null){
			radio = new Radio();
			putRadioDetails(radio);
		}
		return radio;
	}
	public void putRadioDetails(Radio radio) {
		globalObjects.put("RadioDetails", radio);
	}
	public void saveRadioDetails(){
		Gson gson = new Gson();
		// Goes through getRadioDetails, so a radio is created and stored first if none exists.
		String jsonRadioDetails = gson.toJson(getRadioDetails());
		Log.i(LOG_TAG, "Saving radio details.");
		Log.i(LOG_TAG, jsonRadioDetails);
		
		// commit writes synchronously.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Just a string is enough. 
		editor.putString("RadioDetails", jsonRadioDetails);
		editor.commit();
		
		Log.i(LOG_TAG, "Saved radio details.");
	}
	/**
	 * Reads the JSON written by saveRadioDetails from the same PREFS_NAME file, with an empty
	 * string when nothing was saved, and overwrites the map entry with whatever Gson parses.
	 */
	public void restoreRadioDetails(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String jsonRadioDetails = settings.getString("RadioDetails", "");
		Log.i(LOG_TAG, "Restoring Radio Details...");
		Log.i(LOG_TAG, jsonRadioDetails);
	
		Gson gson = new Gson();
		putRadioDetails(gson.fromJson(jsonRadioDetails, Radio.class));
		Log.i(LOG_TAG, "Done restoring Radio Details.");
	}
	
	
	public User getUserDetails(){
		User user = (User)globalObjects.get("UserDetails"); 
		if(user == null){
			user = new User();
			putUserDetails(user);
		}
		return user;
	}
	public void putUserDetails(User user) {
		globalObjects.put("UserDetails", user);
	}
	/**
	 * Same flow as saveRadioDetails, but for the user under the UserDetails key.
	 */
	public void saveUserDetails(){
		Gson gson = new Gson();
		String jsonUserDetails = gson.toJson(getUserDetails());
		Log.i(LOG_TAG, "Saving user details.");
		Log.i(LOG_TAG, jsonUserDetails);
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Just a string is enough. 
		editor.putString("UserDetails", jsonUserDetails);
		editor.commit();
		
		Log.i(LOG_TAG, "Saved user details.");
	}
	/**
	 * Mirror of restoreRadioDetails for the UserDetails key; a null parse result is covered later
	 * by getUserDetails creating a new User.
	 */
	public void restoreUserDetails(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String jsonUserDetails = settings.getString("UserDetails", "");
		Log.i(LOG_TAG, "Restoring User Details...");
		Log.i(LOG_TAG, jsonUserDetails);
	
		Gson gson = new Gson();
		putUserDetails(gson.fromJson(jsonUserDetails, User.class));
		Log.i(LOG_TAG, "Done restoring User Details.");
	}
	/**
	 * Loads cor_app.png from the app's internal files directory; when the file is absent or cannot
	 * be decoded the map is left unchanged, so getLayoutColor keeps its earlier value or null.
	 */
	public void initLayoutColor(){
		String urlImg = getFilesDir().getPath() + "/cor_app.png";
		Bitmap img = BitmapFactory.decodeFile(urlImg);
		if (img != null){
			Log.i(LOG_TAG, "HAS COLOR TO CHANGE: "+(img != null));
			putObject("CorLayout", new BitmapDrawable(getResources(), img));
		}
	}

	/**
	 * Saves url as the new audio_play value before comparing, then returns true only when url is
	 * non-empty and differs, ignoring case, from the value saved before. Example: stored "x.mp3"
	 * and url "X.MP3" gives false; url "y.mp3" gives true, and a second call with "y.mp3" gives
	 * false.
	 */
	public boolean updateAudioPlay(String url){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String playPath = preferences.getString("audio_play","");
		preferences.edit().putString("audio_play", url).commit();
		if("".equalsIgnoreCase(url) || url.equalsIgnoreCase(playPath))
			return false;

		return true;
	}

	/**
	 * Same rule as updateAudioPlay but kept under the audio_whats key, so the two URLs are tracked
	 * independently.
	 */
	public boolean updateAudioWhats(String url){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String whatsPath = preferences.getString("audio_whats","");
		preferences.edit().putString("audio_whats", url).commit();
		if("".equalsIgnoreCase(url) || url.equalsIgnoreCase(whatsPath))
			return false;
		return true;
	}
}
