/*
 * Runs radio stream playback as an Android started service. onStartCommand turns the "RadioObj"
 * JSON extra into a Radio and hands it to the process-wide AudioStreamPlayer singleton. It then
 * starts or stops playback depending on the "Play" extra, so the station must be set before
 * start() builds the notification from it. AudioStreamPlayer wraps a MultiPlayer and reports each
 * state change as a sticky EventBus event. The service listens for IsGone to remove its
 * notification and leave the foreground. The notification's action button and its swipe-away both
 * send the "playerStopFilter" broadcast, which a receiver registered at run time turns into
 * stop().
 */
package br.com.cyroto.rcappmundo.base.servico;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.cyroto.radio100fm.MainLayout;
import br.com.cyroto.radio100fm.R;
import br.com.cyroto.rcappmundo.base.events.PlayerStatus;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;

import com.google.gson.Gson;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import de.greenrobot.event.EventBus;

import java.net.ConnectException;

public class PlayerService extends Service {

    /**
     * startForeground and cancel both use this id, so they act on the same notification.
     */
    private static final int NOTIFICATION_ID = 8888;
    private static final String LOG_TAG = "RCAppPlayerService";

    private NotificationManager mNotificationManager;
    private Notification mNotification;
    /**
     * Holds the stop receiver that is currently registered. createOnDismissedIntent unregisters
     * the old one before it registers a replacement, and onDestroy unregisters the last one.
     */
    private BroadcastReceiver stopReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Não estou utilizando o PlayerService como um serviço vinculado, portanto eu retorno null aqui
        // e o Play/stop em onStartCommand(Intent, int, int)
        return null;
    }

    @Override
    public synchronized void onCreate() {
        Log.i(LOG_TAG, "Servico Player onCreate()");

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering keeps onEvent(IsGone) active for the service's lifetime; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        // Posts a non-sticky ActualState built from the singleton's flags. Those flags outlive any
        // one service instance in the process, so current subscribers learn the state left by an
        // earlier session.
        AudioStreamPlayer.getInstance().sayStatus();

    }


    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(LOG_TAG, "OnStartCommand");
        String myString;
        Bundle myBundle;

        // A null intent or missing extras does nothing at all, including skipping the pause below.
        if (intent != null) {
            SmarterLog.i("Intent != null");
            myBundle = intent.getExtras();

            if (myBundle != null) {
                myString = myBundle.getString("RadioObj");
                Gson gson = new Gson();
                // Replaces the singleton's Radio and stream address before start or stop, so the
                // notification and play() both use this station.
                Radio radio = gson.fromJson(myString, Radio.class);
                AudioStreamPlayer.getInstance().setRadio(radio);

                    // A missing "Play" extra reads as false, so the call takes the stop path.
                    if (myBundle.getBoolean("Play")){
                        SmarterLog.i("extraBoolean == play");

                        // Start
                        start();

                    } else {
                        SmarterLog.i("extraBoolean != play");

                        // Stop

                        stop();

                    }


                // Holds the calling thread for 1000 ms after the start or stop call. This comes on
                // top of the 500 ms pause inside play().
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }


        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // resume the stream.
        return START_NOT_STICKY;

    }

    /**
     * The foreground state begins here and ends only in cancelNotification, which runs when an
     * IsGone event arrives.
     */
    public void start() {

        // Crie uma notificação
        Log.i(LOG_TAG, "Create a notification.");
        // The argument is unused. Title and text come from the Radio set just before, so setRadio
        // must run before start(). It comes before play, whose IsGone on a failed start removes it.
        setUpNotification("lala");

        // Play
        AudioStreamPlayer.getInstance().play();

    }

    void updateNotification(String name){

    }


    /**
     * Does not touch the notification itself. AudioStreamPlayer.stop posts IsGone, and onEvent
     * reacts to that by calling cancelNotification.
     */
    public void stop() {
        Log.i(LOG_TAG, "Stopping the player service");
        // Limpar
        AudioStreamPlayer.getInstance().stop();

    }

    /**
     * Removes the notification and leaves the foreground state. The service itself keeps running
     * until it is stopped some other way.
     */
    public void cancelNotification() {
        mNotificationManager.cancel(NOTIFICATION_ID);
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        Log.i(LOG_TAG, "Serviço player OnDestroy.");

        // Stops playback before unregistering, so the IsGone it posts still reaches onEvent and
        // removes the notification.
        stop();
        EventBus.getDefault().unregister(this);
        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }

    }

    @SuppressWarnings("unused")
    public void onEvent(PlayerStatus.IsGone isGone) {
        cancelNotification();
    }

    void setUpNotification(String nomeEmissora) {
        Log.i(LOG_TAG, "Creating a notification");

        Context context = getApplicationContext();
        if (context != null) {
            // Tapping the notification opens MainLayout. Request code 0 with FLAG_UPDATE_CURRENT
            // reuses one PendingIntent across repeated notifications.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainLayout.class),

                    PendingIntent.FLAG_UPDATE_CURRENT);


            // The helper is called again for the delete intent below. Each call replaces the
            // registered receiver, and both calls return the same PendingIntent (same action,
            // request code 0). The action button and the swipe-away therefore reach one receiver.
            PendingIntent onDismissedIntent = createOnDismissedIntent(context, NOTIFICATION_ID);


            // getRadio() must not be null here; onStartCommand makes sure of this by calling
            // setRadio before start().
            mNotification = new NotificationCompat.Builder(context)
                    .setContentTitle(AudioStreamPlayer.getInstance().getRadio().getNomeFantasia())
                    .setContentText(AudioStreamPlayer.getInstance().getRadio().getTextoRotativo())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(createOnDismissedIntent(context, NOTIFICATION_ID))
                    .setSmallIcon(R.drawable.logo)
                    .addAction(R.drawable.notif_pause, "Parar", onDismissedIntent)
                    .build();

            // Puts the service in the foreground with this notification until cancelNotification
            // runs.
            startForeground(NOTIFICATION_ID, mNotification);

        }
    }

    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        // Dismiss intent
        if (stopReceiver != null) this.unregisterReceiver(stopReceiver);

        stopReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Stop playing
                PlayerService.this.stop();
            }
        };
        // The broadcast action "playerStopFilter" is what links the PendingIntent below to this
        // receiver.
        registerReceiver(stopReceiver, new IntentFilter("playerStopFilter"));
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, new Intent("playerStopFilter"), PendingIntent.FLAG_UPDATE_CURRENT);

        return contentIntent;
    }




    /**
     * Created once, eagerly, and shared by the whole process. It owns the single MultiPlayer, and
     * play and stop lock on it so a restart sequence cannot interleave with a stop.
     */
    static class AudioStreamPlayer {

        private static AudioStreamPlayer instance = new AudioStreamPlayer();
        /**
         * Only the callbacks below write playerStarted and isPlaying, and isBuffering() combines
         * the two.
         */
        private boolean playerStarted;
        private boolean isPlaying;

        private MultiPlayer player;


        private Radio radio;
        private String streamingURL;

        private PlayerCallback playerCallback = new PlayerCallback() {

            @Override
            public void playerStarted() {
                Log.i(LOG_TAG, "Player Started!!!");
                playerStarted = true;
                sayIAmBuffering();
            }

            @Override
            public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
                // Posts IsPlaying only when the flag goes from false to true, so repeated buffer
                // reports do not post it again. A drop back to not playing updates the flag but
                // posts nothing.
                if (isPlaying && !AudioStreamPlayer.this.isPlaying) {
                    sayIAmPlaying();
                }
                AudioStreamPlayer.this.isPlaying = isPlaying;
            }

            @Override
            public void playerStopped(int perf) {
                Log.i(LOG_TAG, "Perf: " + perf + "%");
                playerStarted = false;
                isPlaying = false;
                // Send a message to the notification
                sayIAmGone();
            }

            @Override
            public void playerException(Throwable t) {
                SmarterLog.e("Message: " + t.getMessage(),t);
                // Reuses the stopped path, which resets both flags and posts IsGone; the service
                // then removes its notification.
                playerStopped(0);
                if (!(t instanceof ConnectException) && t instanceof IllegalStateException){
                    // Happens when play is pressed very quickly.
                    SmarterLog.i("Player sofreu IllegalStateException");
                }
            }

            @Override
            public void playerMetadata(String key, String value) {

                Log.i(LOG_TAG + "Metadata", key + ": " + value);
                // Every branch only logs the key and value.
                if ("StreamTitle".equals(key) || "icy-name".equals(key) || "icy-description".equals(key)) {
                    Log.i(LOG_TAG, key + ": " + value);
                } else if ("StreamUrl".equals(key) || "icy-url".equals(key)) {
                    Log.i(LOG_TAG, key + ": " + value);
                } else if ("icy-genre".equals(key)) {
                    Log.i(LOG_TAG, key + ": " + value);
                }

            }

            @Override
            public void playerAudioTrackCreated(AudioTrack at) {
            }

        };

        private AudioStreamPlayer() {

            // Timeout do socket intial de 1500 milisegundos e 700 milisegundos para os buffers
            this.player = new MultiPlayer(playerCallback, 1500, 700);

        }

        public void play() {
            SmarterLog.i("Play");
            synchronized (this) {
                // With no stream address (Radio.streaming null), play does nothing and posts no
                // status.
                if (getStreamingURL() != null) {

                    // Interrompa o player e aguarde 0.5 segundos
                    player.stop();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // Interrupted. Nothing to do here anyway.
                    }
                    player.setMetadataEnabled(false);
                    player.setResponseCodeCheckEnabled(false);
                    try {
                        player.playAsync(getStreamingURL());
                        // Posted as soon as playAsync returns, before the playerStarted callback.
                        // Until that callback, isBuffering() stays false even though IsBuffering
                        // is the sticky event.
                        sayIAmBuffering();
                    } catch (IllegalStateException e) {
                        // Recreate the player and report the exception
                        player = new MultiPlayer(playerCallback, 1500, 700);
                        // Reporting runs playerStopped(0), so the flags reset and IsGone is
                        // posted, just as for a failure inside the player.
                        playerCallback.playerException(e);
                    }
                }
            }
        }

        public void stop() {
            SmarterLog.i("Stop");
            synchronized (this) {
                player.stop();
                // Posted without waiting for playerStopped, which can post IsGone again. The
                // repeat leaves a single sticky IsGone because each post clears sticky events
                // first.
                sayIAmGone();
            }
        }

        public static AudioStreamPlayer getInstance() {
            return instance;
        }

        public MultiPlayer getPlayer() {
            return this.player;
        }

        public Radio getRadio() {
            return this.radio;
        }

        /**
         * radio must not be null. The address is copied from it, so a later change to
         * radio.streaming does not reach play() until setRadio is called again.
         */
        public void setRadio(Radio radio) {
            this.radio = radio;
            setStreamingURL(radio.getStreaming());
        }

        public String getStreamingURL() {
            return this.streamingURL;
        }

        public void setStreamingURL(String url) {
            this.streamingURL = url;
        }

        void sayIAmBuffering() {
            SmarterLog.d("Sending message to activity: Player Buffering");
            // Clears every sticky event on the default bus, whatever its type, so only this latest
            // status stays sticky for subscribers that register later. sayIAmPlaying and
            // sayIAmGone do the same.
            EventBus.getDefault().removeAllStickyEvents();
            EventBus.getDefault().postSticky(new PlayerStatus.IsBuffering());

        }

        void sayIAmPlaying() {
            SmarterLog.d("Sending message to activity: Player Playing");
            EventBus.getDefault().removeAllStickyEvents();
            EventBus.getDefault().postSticky(new PlayerStatus.IsPlaying());

        }

        void sayIAmGone() {
            SmarterLog.d("Sending message to activity: Player Gone");
            EventBus.getDefault().removeAllStickyEvents();
            EventBus.getDefault().postSticky(new PlayerStatus.IsGone());
        }

        /**
         * Unlike the sayIAm methods, this leaves existing sticky events in place beside the new
         * ActualState.
         */
        void sayStatusSticky () {
            SmarterLog.i("Sending message to activity: Status");
            EventBus.getDefault().postSticky(new PlayerStatus.ActualState(isBuffering(), isPlaying()));
        }
        void sayStatus(){
            SmarterLog.i("Sending message to activity: Status");
            EventBus.getDefault().post(new PlayerStatus.ActualState(isBuffering(),isPlaying()));

        }

        /**
         * Indica se o player está tocando.
         *
         * @return true Se estiver tocando.
         */
        public boolean isPlaying() {
            return isPlaying;
        }

        /**
         * Indica se o player está buffering.
         *
         * @return true Se estiver pegando dados e antes da música começar a tocar.
         */
        public boolean isBuffering() {
            // After playerStarted the flags are (true, false), which gives true. Once a buffer
            // report says playing, it gives false. After playerStopped the flags are (false,
            // false), which gives false.
            return playerStarted && !isPlaying;
        }

    }
}
