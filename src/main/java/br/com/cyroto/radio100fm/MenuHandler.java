/*
 * Builds and runs the side menu of the main screen as a single shared handler: init replaces the
 * instance with one bound to an activity and its root view, and getInstance hands that instance
 * back (null before init). createMenu wires the drawer button and registers one MenuItem per
 * frame, keyed by its drawable id, whose clicks move the highlight and swap a fragment into
 * frame_container under the tag "content". The message item may instead download and play an audio
 * clip before openWhats shows a share chooser. Playback is coordinated through flags on the
 * application object, and playRadio re-syncs the radio fragment's play state and toggle button
 * after each change.
 */
package br.com.cyroto.radio100fm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.util.Tools;
import br.com.cyroto.rcappmundo.base.webservice.DownloadImagem;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import java.io.File;
import java.util.HashMap;

public class MenuHandler {
	private static MenuHandler instance;
	private FragmentActivity activity;
	private View view;
	/**
	 * Keyed by the drawable id each item was registered with; getMenuItem returns null for any id
	 * until createMenu has put it here.
	 */
	private HashMap<Integer, MenuItem> itens;
	/**
	 * Only ever set to true, once the player intent carries Play=true; after that playRadio keeps
	 * restarting the radio fragment even when the extra is false.
	 */
	boolean isPlayRadio =false;

	public static  MenuHandler getInstance() {
		return instance;
	}

	public static MenuHandler init(FragmentActivity activity, View view) {
		instance = new MenuHandler(activity, view);
		return instance;
	}


	private MenuHandler(FragmentActivity activity, View view) {
		this.activity = activity;
		this.view = view;
		this.itens = new HashMap<Integer, MenuItem>();
	}

	/**
	 * Turns every registered item off; each click handler calls this first and then highlights
	 * itself, so exactly one item ends up lit.
	 */
	public void clearHighlighted() {
		for(MenuItem item : itens.values()) {
			item.setHighlight(false);
		}
	}

	public MenuItem getMenuItem(int resId) {
		return itens.get(resId);
	}

	/**
	 * Expects init to have supplied a view containing all the frames below; calling it again puts
	 * new items over the old keys in the map.
	 */
	public void createMenu() {
		Button btDrawer = (Button) view.findViewById(R.id.btOpenDrawer);
		btDrawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DrawerActionInterface)activity).toggleDrawer();
			}
		});

		Tools.ViewHelper.increaseHitRectBy(15, btDrawer);

		final Radio radio = RCAppApplication.getInstance().getRadioDetails();

		View radioFrame = view.findViewById(R.id.radioFrame);
		View chatFrame = view.findViewById(R.id.chatFrame);
		// A hidden frame still gets its item registered, so getMenuItem finds it either way.
		if(!view.getResources().getBoolean(R.bool.hasChat)) {
			chatFrame.setVisibility(View.GONE);
		}
		View scFrame = view.findViewById(R.id.scheduleFrame);
		// Only a null or exactly empty link hides the schedule; a link of spaces keeps it visible.
		if(radio.getLinkAccess()==null || radio.getLinkAccess().compareTo("")==0){
			scFrame.setVisibility(View.GONE);
		}
		View smsFrame = view.findViewById(R.id.smsFrame);

		itens.put(R.drawable.menu_radio_btn, new MenuItem(radioFrame, R.drawable.menu_radio_btn) {
			@Override
			public void onItemClick(View v) {
				clearHighlighted();
				this.setHighlight(true);
				activity.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.frame_container, new RadioFragment(), "content")
				.commit();
			}
		});


		itens.put(R.drawable.menu_chat_btn, new MenuItem(chatFrame, R.drawable.menu_chat_btn) {
			@Override
			public void onItemClick(View v) {
				MenuHandler.this.clearHighlighted();
				this.setHighlight(true);
				// Records the click before the fragment swap.
				Downloader.didAClick("Chat", true);
				activity.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.frame_container, new NewLoginFragment(), "content")
						.commit();
			}
		});

		itens.put(R.drawable.menu_schedule_btn, new MenuItem(scFrame, R.drawable.menu_schedule_btn) {
			@Override
			public void onItemClick(View v) {
				MenuHandler.this.clearHighlighted();
				this.setHighlight(true);
				activity.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.frame_container, new ScheduleFragment(), "content")
				.commit();
			}
		});

		itens.put(R.drawable.icon_whatsapp_white, new MenuItem(smsFrame, R.drawable.icon_whatsapp_white) {
			@Override
			public void onItemClick(View v) {
				// Taps are ignored while the message audio or other audio is flagged as playing,
				// so two players never start from here.
				if(RCAppApplication.getInstance().isPlaingWhatsapp ||
						RCAppApplication.getInstance().isPlaingAudio){
					return;
				}

				// With no audio configured the tap goes straight to sharing, showing the
				// configured number first when there is one.
				if(radio.getAudio_whatsapp().length() == 0){
					Downloader.didAClick("whatsapp", true);
					if(radio.getNum_whatsapp().length() > 0){
						Toast.makeText(activity, "Whatsapp: "+radio.getNum_whatsapp(), Toast.LENGTH_LONG).show();
					}
					openWhats();
				} else {
					// The clip lives at <external storage>/rcapp<idRadio>/audio_whats.mp3; mkdir
					// creates only that last folder.
					String extStorageDirectory = Environment.getExternalStorageDirectory().getPath();
					final File folder = new File(extStorageDirectory, "rcapp"+activity.getResources().getString(R.string.idRadio));

					if(!folder.exists()){
						folder.mkdir();
					}

					final File file = new File(folder.getPath()+"/audio_whats.mp3");
					// Downloads when the application reports the audio URL as updated or the file
					// is absent; for example, with the file present and no update it falls to the
					// else branch.
					if( (!"".equalsIgnoreCase(radio.getAudio_whatsapp()) && RCAppApplication.getInstance().updateAudioWhats(radio.getAudio_whatsapp()))  || ! file.exists() ) {
						final ProgressDialog progressDialog = new ProgressDialog(activity);
						progressDialog.setTitle("Aguarde...");
						progressDialog.show();
						// The download runs off the UI thread, and playback is posted back to it
						// once the file is written.
						new Thread(new Runnable() {
							@Override
							public void run() {
								DownloadImagem downloadImagem = new DownloadImagem();
								downloadImagem.DownloadFileFromUrl(radio.getAudio_whatsapp(), file.getPath());
								progressDialog.dismiss();
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										playAudioWhats(radio);
									}
								});
							}
						}).start();
					} else {
						if("".equalsIgnoreCase(radio.getAudio_whatsapp())){
							Downloader.didAClick("whatsapp", true);
							openWhats();
						} else {
							// jaTocouAudioWhatsapp is set after the clip finishes once, so later
							// taps skip the audio and go straight to sharing.
							if(!RCAppApplication.getInstance().jaTocouAudioWhatsapp){
								playAudioWhats(radio);
							} else {
								Downloader.didAClick("whatsapp", true);
								openWhats();
							}
						}
					}
				}
			}
		});


		// The radio item starts lit, since no click has happened yet.
		getMenuItem(R.drawable.menu_radio_btn).setHighlight(true);
	}

    /**
     * Acts only when the first fragment in the manager is a RadioFragment; otherwise it does
     * nothing.
     */
    public void playRadio(){
		if(activity.getSupportFragmentManager().getFragments().size()>0
				&& activity.getSupportFragmentManager().getFragments().get(0) instanceof RadioFragment){
			RadioFragment radioFragment = (RadioFragment)activity.getSupportFragmentManager().getFragments().get(0);
			if(RCAppApplication.getInstance().getPlayerIntent().getBooleanExtra("Play", false)) {
				isPlayRadio = true;
				radioFragment.playRadio();
			} else {
				if(isPlayRadio){
					radioFragment.playRadio();
				}
			}
			// The toggle stays disabled while the message clip plays; playAudioWhats sets the flag
			// before calling here and clears it before calling again.
			if(RCAppApplication.getInstance().isPlaingWhatsapp) {
				radioFragment.btnPlayToggle.setEnabled(false);
			} else {
				radioFragment.btnPlayToggle.setEnabled(true);
			}
		}
	}

	public void playAudioWhats(Radio radio){
		try {
			// Set first so the playRadio call just below disables the radio toggle.
			RCAppApplication.getInstance().isPlaingWhatsapp = true;

			playRadio();
			String extStorageDirectory = Environment.getExternalStorageDirectory().getPath();
			File folder = new File(extStorageDirectory, "rcapp"+activity.getResources().getString(R.string.idRadio));
			File file = new File(folder.getPath()+"/audio_whats.mp3");

			// A missing file is treated as already played: flags are reset and sharing opens
			// immediately.
			if(file.exists()){
				MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(folder.getPath()+"/audio_whats.mp3");
				// On completion the player is released, the radio is re-synced, the clip is marked
				// as played and sharing opens.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
						RCAppApplication.getInstance().isPlaingWhatsapp = false;
						playRadio();
						RCAppApplication.getInstance().jaTocouAudioWhatsapp = true;
						Downloader.didAClick("audio_whats", true);
						openWhats();

					}
				});
				// prepare runs synchronously on the local file; any failure here lands in the
				// catch below.
				mediaPlayer.prepare();
				mediaPlayer.start();
			} else {
				RCAppApplication.getInstance().isPlaingWhatsapp = false;
				playRadio();
				RCAppApplication.getInstance().jaTocouAudioWhatsapp = true;
				Downloader.didAClick("audio_whats", true);
				openWhats();
			}
		} catch (Exception e){
			RCAppApplication.getInstance().isPlaingWhatsapp = false;
			playRadio();
			Downloader.didAClick("whatsapp", true);
			Log.e("play",e.getMessage());
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, which skips straight
	 * to the toast; otherwise the chooser is limited to that package with a single-space text.
	 */
	public void openWhats(){
		PackageManager pm = activity.getPackageManager();
		try {
			Intent waIntent = new Intent(Intent.ACTION_SEND);
			waIntent.setType("text/plain");

			pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
			//Check if package exists or not. If not then code
			//in catch block will be called
			waIntent.setPackage("com.whatsapp");
			waIntent.putExtra(Intent.EXTRA_TEXT, " ");
			activity.startActivity(Intent.createChooser(waIntent, "Compartilhar com"));

		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(activity, "É preciso instalar o Whatsapp para utilizar este recurso.", Toast.LENGTH_SHORT).show();

		}
	}
}
