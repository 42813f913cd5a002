/*
 * Runs the radio player screen: station text with an animation, a play/pause toggle, the stored
 * logo and a share button. On a play tap, when the Radio has an audio_play address, the clip is
 * downloaded to external storage if updateAudioPlay returns true or the file is missing, played
 * once with MediaPlayer, and then the stream is started. playRadio starts the player service with
 * a Play extra of true or false, chosen from sticky PlayerStatus events on the EventBus. The
 * toggle's checked state follows those events, which arrive only between onResume and onPause;
 * each event also clears the calledPlay and calledStop flags.
 */
package br.com.cyroto.radio100fm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.events.PlayerStatus;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;
import br.com.cyroto.rcappmundo.base.util.Tools;
import br.com.cyroto.rcappmundo.base.webservice.DownloadImagem;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import de.greenrobot.event.EventBus;

import java.io.File;

public class RadioFragment extends Fragment {
	public ToggleButton btnPlayToggle;

	private TextView txtMusica;
	private TextView txtRadio;
	private Animation textoAnimado;

	/**
	 * Set by playRadio when a command is sent and cleared by resetButtonLock on each status event;
	 * playRadio sends nothing while both are true.
	 */
	private boolean calledPlay;
	private boolean calledStop;

	@Override
	public void onPause() {
		super.onPause();

		// Events posted while paused are missed; onResume catches up through the sticky events in
		// updateButtonState.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		EventBus.getDefault().register(this);
		// btnPlayToggle is assigned in onCreateView, which runs before onResume.
		updateButtonState();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Activity activity = getActivity();
		final RCAppApplication application = RCAppApplication.getInstance();
		View rootView = inflater.inflate(R.layout.activity_main, container, false);

		if (rootView != null) {
			// getLayoutColor returns null when the color image is absent, and that null is handed
			// to setBackground as is.
			BitmapDrawable customColor = getLayoutColor();
			Tools.ViewHelper.setBackground(customColor, rootView.findViewById(R.id.llPlayer));
		}

		if (activity != null) {
			/** Pega os dados da Radio e cria novo Objeto caso nao exista */
			radio = application.getRadioDetails();
			// A new Radio is stored in the application right away, so later reads share this same
			// object.
			if (radio == null) {
				radio = new Radio();
				application.putRadioDetails(radio);
			}

			/** Texto RDS */
			txtMusica = (TextView) rootView.findViewById(R.id.txtMusica);
			txtMusica.setText(radio.getTextoRotativo());

			txtRadio = (TextView) rootView.findViewById(R.id.txtRadio);

			// Animação Texto da Musica
			textoAnimado = AnimationUtils.loadAnimation(getActivity(), R.anim.animationfile);

			// Posting defers the start until the runnable runs on the UI thread, after
			// onCreateView has returned the view.
			txtMusica.post(new Runnable() {
				public void run() {
					txtMusica.startAnimation(textoAnimado);
				}
			});

			getInformacoesRDS(1);

			/** Botao Play / Pause */
			btnPlayToggle = (ToggleButton) rootView.findViewById(R.id.btn_play_toggle);
			updateButtonState();

			btnPlayToggle.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					SmarterLog.i("Clicou btnPlayToggle");

					if (!"".equalsIgnoreCase(radio.getAudio_play())) {

						File media = null;
						String path = Environment.getExternalStorageDirectory().getPath();
						// The clip folder is named "rcapp" plus the idRadio string; mkdir creates
						// only this last level.
						File folder = new File(path, "rcapp" + activity.getResources().getString(R.string.idRadio));
						if (!folder.exists()) {
							folder.mkdir();
						}

						media = new File(folder.getPath() + "/audio_play.mp3");

						// Downloading happens when updateAudioPlay returns true or the file is
						// missing; otherwise the clip plays only while jaTocouAudioPlay is false,
						// and after that the tap goes straight to the stream.
						if (!"".equalsIgnoreCase(radio.getAudio_play()) && (RCAppApplication.getInstance().updateAudioPlay(radio.getAudio_play()) || !media.exists())) {
							final ProgressDialog pDialog = new ProgressDialog(activity);
							pDialog.setTitle("Aguarde...");
							pDialog.show();
							final File file = new File(folder.getPath() + "/audio_play.mp3");
							new Thread(new Runnable() {
								@Override
								public void run() {
									DownloadImagem downloadImagem = new DownloadImagem();
									// Writes to the same path that play() later reads the clip
									// from.
									downloadImagem.DownloadFileFromUrl(radio.getAudio_play(), file.getPath());
									pDialog.dismiss();

									// Nothing plays once the user has left this screen.
									if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											play(radio);
										}
									});
								}
							}).start();
						} else if (!RCAppApplication.getInstance().jaTocouAudioPlay) {
							play(radio);
						} else {
							playRadio();
						}
					} else {
						playRadio();
					}
				}
			});

			// Carrega a Logo salva no diretorio de arquivos do app
			String urlImg = getActivity().getFilesDir().getPath() + "/logo.png";
			Bitmap logo = BitmapFactory.decodeFile(urlImg);
			if (logo != null) {
				ImageView ivLogo = (ImageView) rootView.findViewById(R.id.ivLogo);
				ivLogo.setImageBitmap(logo);
			}

			/** Botao Compartilhar */
			Button btnShare = (Button) rootView.findViewById(R.id.btn_share);
			// A final copy is needed so the anonymous listener can capture it.
			final Radio finalRadio = radio;
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String compartilhar = finalRadio.getTextoCompartilhamento();
					// A null or empty share text is replaced by one space so the chooser always
					// gets some text.
					if (compartilhar == null || "".equalsIgnoreCase(compartilhar)) {
						compartilhar = " ";
					}

					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, compartilhar);
					startActivity(Intent.createChooser(sharingIntent, "Compartilhar"));
				}
			});
		}

		return rootView;
	}

	public void playRadio() {
		// The player intent is refreshed first, since both branches then add an extra to it and
		// start the service with it.
		RCAppApplication.getInstance().updatePlayerIntent();

		// Only the case where both flags are set sends nothing; for example, after a Play
		// (calledPlay true, calledStop false) a second tap before any event still sends a command.
		if (!calledPlay || !calledStop) {
			PlayerStatus.IsBuffering isBuffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
			PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);

			// No sticky buffering or playing event means the player is idle, so Play is true;
			// otherwise Play is false and the tap acts as pause.
			if (isBuffering == null && isPlaying == null) {
				RCAppApplication.getInstance().getPlayerIntent().putExtra("Play", true);
				Downloader.didAClick("Play", true);
				calledPlay = true;
				// The service is started from the application context, so the start does not rely
				// on this activity's context.
				getActivity().getApplicationContext().startService(RCAppApplication.getInstance().getPlayerIntent());
			} else {
				RCAppApplication.getInstance().getPlayerIntent().putExtra("Play", false);
				Downloader.didAClick("Pause", true);
				calledStop = true;
				getActivity().getApplicationContext().startService(RCAppApplication.getInstance().getPlayerIntent());
			}
		}
	}

	public void play(Radio radio) {
		try {
			// The toggle stays disabled while the clip plays; each exit path, whether completion,
			// missing file or exception, enables it again.
			btnPlayToggle.setEnabled(false);
			RCAppApplication.getInstance().isPlaingAudio = true;

			String path = Environment.getExternalStorageDirectory().getPath();
			File folder = new File(path, "rcapp" + getActivity().getResources().getString(R.string.idRadio));
			File file = new File(folder.getPath() + "/audio_play.mp3");
			if (file.exists()) {
				MediaPlayer mediaPlayer =  new MediaPlayer();
        		mediaPlayer.setDataSource(folder.getPath() + "/audio_play.mp3");
        		// When the clip ends, the player is released, jaTocouAudioPlay is set and the
        		// stream starts.
        		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		            public void onCompletion(MediaPlayer mp) {
						mp.release();
						btnPlayToggle.setEnabled(true);
						RCAppApplication.getInstance().jaTocouAudioPlay = true;
						RCAppApplication.getInstance().isPlaingAudio = false;
						Downloader.didAClick("audio_play", true);
						playRadio();
		            }
		       });
        		// prepare() blocks until the local file is ready; play is reached from the click
        		// or runOnUiThread, so this runs on the UI thread.
        		mediaPlayer.prepare();
        		mediaPlayer.start();
			}else{
				btnPlayToggle.setEnabled(true);
				RCAppApplication.getInstance().jaTocouAudioPlay = true;
				RCAppApplication.getInstance().isPlaingAudio = false;
				Downloader.didAClick("audio_play", true);
				playRadio();
			}
		} catch (Exception ex) {
			// Any exception goes straight to the stream without setting jaTocouAudioPlay, so a
			// later tap with an unchanged file tries the clip again.
			btnPlayToggle.setEnabled(true);
			RCAppApplication.getInstance().isPlaingAudio = false;
			Downloader.didAClick("audio_play", true);
			playRadio();
			Log.e("play", ex.getMessage());
		}
	}

	/**
	 * Returns null when the color image is missing or cannot be decoded.
	 */
	private BitmapDrawable getLayoutColor() {
		String urlImg = getActivity().getFilesDir().getPath() + "/cor_app.png";
		Bitmap img = BitmapFactory.decodeFile(urlImg);
		BitmapDrawable drawable = null;
		if (img != null) {
			SmarterLog.i("HAS COLOR TO CHANGE: " + (img != null));
			drawable = new BitmapDrawable(getResources(), img);
		}

		return drawable;
	}

	public void getInformacoesRDS(int whatToShow) {
		// onUI receives the song and program texts; an empty string leaves the current label text
		// in place.
		new Downloader.InformacoesRodape(whatToShow) {

			@Override
			public void onUI(String musica, String programa) {

				if (musica.compareTo("") != 0) {
					txtMusica.setText(musica);
				}

				if (programa.compareTo("") != 0) {
					txtRadio.setText(programa);
				}
			}
		}.run(getActivity());
	}

	/**
	 * Package-private and set in onCreateView; the play listener and play() read it.
	 */
	Radio radio;

	// Buttom Toggle
	private void resetButtonLock() {
		calledPlay = false;
		calledStop = false;
	}

	private void updateButtonState() {
		PlayerStatus.IsBuffering isBuffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
		PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);

		// The toggle is unchecked only when neither a buffering nor a playing sticky event is
		// present.
		if (isBuffering == null && isPlaying == null) {
			btnPlayToggle.setChecked(false);
		} else {
			btnPlayToggle.setChecked(true);
		}
	}

	/**
	 * EventBus calls these onEventMainThread handlers on the main thread; each one sets the toggle
	 * and unlocks playRadio.
	 */
	public void onEventMainThread(PlayerStatus.IsPlaying status) {
		SmarterLog.i("Event");
		btnPlayToggle.setChecked(true);
		resetButtonLock();
	}

	public void onEventMainThread(PlayerStatus.IsBuffering status) {
		SmarterLog.i("Event");
		btnPlayToggle.setChecked(true);
		resetButtonLock();
	}

	public void onEventMainThread(PlayerStatus.IsGone status) {
		SmarterLog.i("Event");
		btnPlayToggle.setChecked(false);
		resetButtonLock();
	}

	public void onEventMainThread(PlayerStatus.ActualState status) {
		SmarterLog.i("Event");

		// Buffering counts as playing, so the toggle is checked in both cases.
		if (status.isBuffering() || status.isPlaying()) {
			btnPlayToggle.setChecked(true);
		} else {
			btnPlayToggle.setChecked(false);
		}

		resetButtonLock();
	}
}
