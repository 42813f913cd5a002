/*
 * Chat screen that lists messages through a ChatAdapter and sends new ones; every Downloader call
 * runs on its own new background thread. When the view is built, it loads the message list once.
 * It then starts a Handler loop that asks for updates every 5 seconds until onDestroyView removes
 * it. A send clears the input field at once and shows a Toast if Downloader reports failure. A
 * SmallPlayerFragment is added only on first creation.
 */
package br.com.cyroto.radio100fm;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.adapter.ChatAdapter;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import java.util.ArrayList;

public class ChatFragment extends Fragment {
    private static final String LOG_TAG = "RCAppMundoChat";
    /**
     * Handler created on the main thread in onCreateView; it drives the periodic update loop.
     */
    private Handler handler;
    private Runnable updateRunnable;
    /**
     * Passed, together with the activity, to every Downloader call made by this fragment.
     */
    private ChatAdapter adapter;


    public ChatFragment() {
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_chat, container, false);
        
        // Each time the view is built, a new empty adapter is created; messages reach it through
        // the Downloader calls below.
        adapter = new ChatAdapter(getActivity(), new ArrayList<>());
        
        ListView listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        
        final EditText messageArea = (EditText) rootView.findViewById(R.id.chat_message_field);        
        ImageButton sendChat = (ImageButton) rootView.findViewById(R.id.btn_chat_send);
        sendChat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String message = messageArea.getText().toString();
                // Empty input sends nothing and leaves the field untouched.
                if (message.compareTo("") != 0 && !message.isEmpty()){
                    // The field is cleared before the send, so after a failed send the text is
                    // gone and must be typed again.
                    messageArea.setText("");
                    new Thread(){
                        public void run(){
                            // The sender is identified by the email in the application's User
                            // record.
                            boolean sucesso = Downloader.sendChatMessage(ChatFragment.this.getActivity(),
                                                                            adapter,
                                                                            RCAppApplication.getInstance().getUserDetails().getEmail(),
                                                                            message);
                            if (!sucesso){
                                // The failure Toast is posted to the UI thread, unless the
                                // user has left the chat meanwhile.
                                if (getActivity() != null) getActivity().runOnUiThread(new Runnable(){
                                    public void run(){
                                        Toast.makeText(getActivity(), "Não foi possível enviar, tente novamente.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                Log.i(LOG_TAG, "Mensagem não enviada com sucesso");
                            }
                        }
                    }.start();
                }
            }
        });
        
        // Initial full load. It runs at the same time as the first update tick posted below, and
        // nothing orders the two.
        new Thread(){
            public void run(){
                Downloader.downloadChatMessages(ChatFragment.this.getActivity(),
                                                adapter,
                                                RCAppApplication.getInstance().getUserDetails().getEmail());
            }
        }.start();
        
        handler = new Handler();
        // Each tick starts a fresh thread for the network call and reschedules itself 5000 ms
        // later. Ticks therefore keep firing even while an earlier update is still running.
        updateRunnable = new Runnable() {
            public void run() {
                new Thread(){
                    public void run(){
                        Log.i(LOG_TAG, "Updating chat messages");
                        Downloader.updateChatMessages(ChatFragment.this.getActivity(),
                                                      adapter,
                                                      RCAppApplication.getInstance().getUserDetails().getEmail());
                    }
                }.start();
                
                handler.postDelayed(this, 5000);
            }
        };
        // post runs the first tick on the next pass of the main loop, not during this call.
        handler.post(updateRunnable);
     
        // On a restore, the fragment manager recreates the player itself, so adding it again would
        // create a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                .add(R.id.small_player_container, new SmallPlayerFragment(),
                     "small_player")
                .commit();
        }
        
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        // Stops further ticks; an update thread that is already running is not interrupted.
        handler.removeCallbacks(updateRunnable);
        super.onDestroyView();
    }
}
