/*
 * Runs the compact player footer: a toggle that starts or pauses the stream by sending the
 * application's player intent to a service, plus a label with the current show's name. The
 * toggle's checked state mirrors the player as reported through EventBus: sticky IsBuffering and
 * IsPlaying events are read directly, and player events delivered while resumed set it too. The
 * fragment subscribes in onResume and unsubscribes in onPause, so events reach it only while it is
 * resumed. Two flags hold back repeated clicks and are cleared by every player event.
 */
package br.com.cyroto.radio100fm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.events.PlayerStatus;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;
import br.com.cyroto.rcappmundo.base.util.Tools;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import de.greenrobot.event.EventBus;

public class SmallPlayerFragment extends Fragment {

    private ToggleButton btnPlayToggle;

    private TextView txtRadio;

    /**
     * Set when a play or pause request is sent and cleared by any player event; clicks are ignored
     * only while both are true.
     */
    private boolean calledPlay;
    private boolean calledStop;


    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // register is used here rather than registerSticky, so sticky events are not replayed; the
        // current state is read right away to catch changes made while paused.
        EventBus.getDefault().register(this);
        updateButtonState();
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.player_footer, container,
                false);

        if (rootView != null)
            Tools.ViewHelper.changeBackgroundColor(rootView.findViewById(R.id.small_player));

        if (getActivity() != null) {
            final Context appContext = getActivity().getApplicationContext();

            // The toggle must be assigned before updateButtonState, which calls setChecked on it.
            btnPlayToggle = (ToggleButton) rootView.findViewById(R.id.btn_play);
            updateButtonState();

            SmarterLog.i("Intent with: " + RCAppApplication.getInstance().getPlayerIntent().getStringExtra("RadioObj"));

            btnPlayToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    SmarterLog.i("Clicou btnPlayToggle");

                    RCAppApplication.getInstance().updatePlayerIntent();

                    // The test fails only when both a play and a pause were sent since the last
                    // player event, so after one play click a pause can still go through.
                    if (!calledPlay || !calledStop) {
                        PlayerStatus.IsBuffering isBuffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
                        PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);

                        // No sticky IsBuffering or IsPlaying event counts as stopped, so the click
                        // asks the service to play with Play set to true; if either event is
                        // present it sends Play false to pause. Each request is also reported
                        // through Downloader.didAClick.
                        if (isBuffering == null && isPlaying == null) {
                            Downloader.didAClick("Play", true);
                            RCAppApplication.getInstance().getPlayerIntent().putExtra("Play", true);
                            calledPlay = true;
                            appContext.startService(RCAppApplication
                                    .getInstance().getPlayerIntent());
                        } else {
                            Downloader.didAClick("Pause", true);
                            RCAppApplication.getInstance().getPlayerIntent().putExtra("Play", false);
                            calledStop = true;
                            appContext.startService(RCAppApplication
                                    .getInstance().getPlayerIntent());
                        }


                    }
                }
            });

            txtRadio = (TextView) rootView.findViewById(R.id.txtRadio);
            getNomeProgramaAtual();


        }

        return rootView;
    }

    public void getNomeProgramaAtual() {
        // InformacoesRodape is built with 1 and run against the activity; its onUI callback
        // receives two text lines and only the lower one is used.
        new Downloader.InformacoesRodape(1) {


            @Override
            public void onUI(String upperText, String lowerText) {

                SmarterLog.i("Nome do programa é: " + lowerText);

                // An empty lowerText leaves the label showing its previous text.
                if (lowerText.compareTo("") != 0) {

                    txtRadio.setText(lowerText);
                }
            }
        }.run(getActivity());
    }

    private void resetButtonLock(){
        calledPlay = false;
        calledStop = false;
    }

    /**
     * Checked means playing or buffering; either sticky event being present is enough.
     */
    private void updateButtonState(){
        PlayerStatus.IsBuffering isBuffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
        PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);
        if (isBuffering == null && isPlaying == null) {
            btnPlayToggle.setChecked(false);
        } else
            btnPlayToggle.setChecked(true);
    }

    /**
     * EventBus calls the onEventMainThread methods on the main thread; each player event sets the
     * toggle and also releases the click lock.
     */
    public void onEventMainThread(PlayerStatus.IsPlaying event) {
        SmarterLog.i("Event");
        btnPlayToggle.setChecked(true);
        resetButtonLock();
    }

    public void onEventMainThread(PlayerStatus.IsBuffering event) {
        SmarterLog.i("Event");
        btnPlayToggle.setChecked(true);
        resetButtonLock();
    }

    public void onEventMainThread(PlayerStatus.IsGone event) {
        SmarterLog.i("Event");
        btnPlayToggle.setChecked(false);
        resetButtonLock();
    }

    /**
     * ActualState carries both flags, and the toggle is checked if either one is set.
     */
    public void onEventMainThread(PlayerStatus.ActualState event) {
        SmarterLog.i("Event");
        if (event.isBuffering() || event.isPlaying())
            btnPlayToggle.setChecked(true);
        else
            btnPlayToggle.setChecked(false);
        resetButtonLock();
    }

}
