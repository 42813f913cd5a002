/*
 * Main activity hosting a navigation drawer, a content frame that starts with RadioFragment, and a
 * menu bar built by MenuHandler. Drawer entries are DrawerItem objects that carry their own
 * onClick. The list is rebuilt on creation and on every toggle, so login state and radio details
 * are read again each time. Location updates are requested in onResume and removed in onPause.
 * Each fix is stored as text and opens a Downloader session on a background thread. Logging out
 * clears the Facebook token and the stored user.
 */
package br.com.cyroto.radio100fm;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.adapter.DrawerAdapter;
import br.com.cyroto.rcappmundo.base.models.DrawerItem;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.models.User;
import br.com.cyroto.rcappmundo.base.util.Tools;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import com.facebook.Session;

import java.util.ArrayList;

public class MainLayout extends FragmentActivity implements DrawerActionInterface {
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private Radio radio;
	private DrawerAdapter adapter;
	/**
	 * The activity itself, used inside anonymous classes where this would mean the inner object.
	 */
	private FragmentActivity self = this;
	private LocationManager locationManager;
	/**
	 * Best provider name chosen in onCreate and used by onResume to request updates;
	 * getBestProvider returns null when no provider matches.
	 */
	private String provider;
	private static final String LOG_TAG = "RCAppMundoMainLayout";
	private LocationListener listener;
	/**
	 * Latest fix as "lat,lng" text, for example "-23.55,-46.63"; written by the listener.
	 */
	private String geoLocation;
	
	
	@Override
	protected void onDestroy() {
		// Reports the exit to Downloader under the name "sair" before the activity is torn down.
		Downloader.didAClick("sair", true);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		
		// Radio details are fetched once here. The info and SMS entries use this reference, while
		// other entries query the application again.
		radio = RCAppApplication.getInstance().getRadioDetails();
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerListView = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		
		// Click listener for the drawer items.
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		
		// Set up the drawer
        adapter = new DrawerAdapter(self, createDrawerList());
        
        mDrawerListView.setAdapter(adapter);
        // Position 0 starts unchecked, so no entry appears selected on launch.
        mDrawerListView.setItemChecked(0, false);

        // On a restore, the fragment manager brings back both fragments itself, so they are only
        // added on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_container, new RadioFragment(), "content")
                .add(R.id.menu_container, new MenuFragment())
                .commit();
        }
        
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // An empty Criteria sets no requirements; passing false for enabledOnly allows a disabled
        // provider to be returned.
        provider = locationManager.getBestProvider(criteria, false);
        Location location = null;
        if (provider != null){
        	// Reads the passive provider's cached fix, and only when a best provider exists; the
        	// fix is used solely to choose the log message below.
        	location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
        
        listener = new LocationListener(){

			@Override
			public void onLocationChanged(Location location) {
				if (location != null){
					// Coordinates are narrowed to float for Downloader.openSession and for the
					// text form.
					final float lat = (float) location.getLatitude();
					final float lng = (float) location.getLongitude();

					Log.i(LOG_TAG, lat + ", " + lng);
					geoLocation = lat + "," + lng;
					
					new Thread(){
						public void run(){
							// The radio id is a string resource parsed as an int; a non-numeric
							// value would throw NumberFormatException on this worker thread.
							Downloader.openSession(self, Integer.parseInt(getString(R.string.idRadio)), lat, lng);
						}
					}.start();
				}
			}

			@Override
			public void onProviderEnabled(String provider) {
				
			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}
        };
        if (location != null) {
	      Log.i(LOG_TAG, "Provider " + provider + " has been selected.");
	      
	    } else {
	    	Log.i(LOG_TAG, "Location not available");
	    }
	}
	
	@Override
	protected void onResume() {
		// Asks for fixes no more often than every 400 ms and after at least 1 metre of movement.
		// They are delivered to listener on the main thread's looper.
		locationManager.requestLocationUpdates(provider, 400, 1, listener);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Updates stop while the screen is away; onResume asks for them again.
		locationManager.removeUpdates(listener);
		super.onPause();
	}
	
	/**
	 * Builds the entries in display order. CHAT and PROGRAMAÇÃO appear only when enabled, and the
	 * last entry is either LOGIN or LOGOUT, depending on the stored user state. Positions
	 * therefore shift with these conditions. For example, with chat off and no schedule link, SMS
	 * sits at index 4. selectItem relies on the adapter holding the same list.
	 */
	private ArrayList<DrawerItem> createDrawerList() {
		ArrayList<DrawerItem> drawerItens = new ArrayList<DrawerItem>();
        drawerItens.add(new DrawerItem(R.drawable.drawer_radio_icon, "ESTAÇÃO") {
                @Override
                public void onClick() {
                    Log.i(LOG_TAG, "Replacing frag with RadioFragment");
                    // Delegates to the header menu item keyed by its drawable, passing null as the
                    // clicked view.
                    MenuHandler.getInstance().getMenuItem(R.drawable.menu_radio_btn).onItemClick(null);
                }
            });
        // hasChat is a boolean resource, so a build can leave out the chat entry.
        if (getResources().getBoolean(R.bool.hasChat)){

        	drawerItens.add(new DrawerItem(R.drawable.drawer_chat_icon, "CHAT") {
        		@Override
        		public void onClick() {
        			Downloader.didAClick("Chat", true);
                    MenuHandler.getInstance().getMenuItem(R.drawable.menu_chat_btn).onItemClick(null);
        		}
        	});
		}
        
        String programacaoUrl = RCAppApplication.getInstance().getRadioDetails().getLinkAccess();
        // A null or empty link leaves the schedule entry out.
        if (programacaoUrl != null && programacaoUrl.compareTo("") != 0){
            drawerItens.add(new DrawerItem(R.drawable.drawer_schedule_icon, "PROGRAMAÇÃO") {
    			@Override
    			public void onClick() {
    				MenuHandler.getInstance().getMenuItem(R.drawable.menu_schedule_btn).onItemClick(null);
    			}
    		});
        }
        
        drawerItens.add(new DrawerItem(R.drawable.menu_icon_sobre, "REDES SOCIAIS + INFO") {
                @Override
                public void onClick() {
                	Intent in = new Intent(getApplicationContext(), WebViewActivity.class);
                	// The radio id is appended as the app query parameter of the page that
                	// WebViewActivity opens.
                	String url = "http://radioapp.example/ws/app/informacoes/info.php?app=" + radio.getId();
                	in.putExtra("url", url );
                	in.putExtra("titulo", "Sobre a Rádio");
                	startActivity(in);
            }
        });
        
        drawerItens.add(new DrawerItem(R.drawable.menu_icon_info, "CRÉDITOS") {
            @Override
            public void onClick() {
            	Intent in = new Intent(getApplicationContext(), WebViewActivity.class);
            	String url = "http://radioapp.example/ws/app/creditos/info.php";
            	in.putExtra("url", url );
            	in.putExtra("titulo", "Créditos");
            	startActivity(in);
            	
            }
	    });
        
        drawerItens.add(new DrawerItem(R.drawable.drawer_share_icon, "COMPARTILHAR") {
			@Override
			public void onClick() {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sharingIntent.setType("text/plain");
				// The share text comes from the radio details, reached by casting the application
				// context.
				sharingIntent.putExtra(Intent.EXTRA_TEXT, ((RCAppApplication)getApplicationContext()).getRadioDetails().getTextoCompartilhamento());
				startActivity(Intent.createChooser(sharingIntent, "Compartilhe usando"));
			}
        });
        
        drawerItens.add(new DrawerItem(R.drawable.menu_sms_btn, "SMS") {
                @Override
                public void onClick() {
                	Downloader.didAClick("SMS", true);
                    Log.i(LOG_TAG, "Replacing frag with RadioFragment");

                    // radio.sms is the destination; the message body is the configured SMS text
                    // followed by one space.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts(
                            "sms", radio.sms, null));
                    smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    smsIntent.putExtra("sms_body", RCAppApplication.getInstance().getRadioDetails().getTextoSms() + " ");
                    startActivity(smsIntent);
            }
        });
        
        User user = RCAppApplication.getInstance().getUserDetails();
        // Decided when the list is built, so the drawer has to be rebuilt, as toggleDrawer does,
        // before LOGIN and LOGOUT swap.
        if (!user.isLogged()){
        	drawerItens.add(new DrawerItem(R.drawable.menu_icon_login, "LOGIN") {
                @Override
                public void onClick() {
                	Intent in = new Intent(getApplicationContext(), NewLoginActivity.class);
                	startActivity(in);
                }});
        }else{
        	drawerItens.add(new DrawerItem(R.drawable.menu_icon_logout, "LOGOUT") {
                @Override
                public void onClick() {
                	// The Facebook session is cleared first; then the stored user is set to null
                	// and saved.
                	MainLayout.fbClearToken(getApplicationContext());
                	RCAppApplication.getInstance().putUserDetails(null);
                	RCAppApplication.getInstance().saveUserDetails();
                    Log.i(LOG_TAG, "LOGOUT");
                    MenuItem headerMenuItem = MenuHandler.getInstance().getMenuItem(R.drawable.menu_radio_btn);
                    // Sends the content back to the radio screen after logout.
                    headerMenuItem.onItemClick(null);
                    Toast.makeText(getApplicationContext(), "Usuário desconectado", Toast.LENGTH_SHORT).show();       
                }});
        }
        return drawerItens;
	}
	
	/**
	 * Marks the row, closes the drawer, then runs that entry's action; for example, position 0
	 * reopens the radio screen through the header menu.
	 */
	public void selectItem(int position) {
		if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mDrawerListView);
        }
        onNavigationDrawerItemSelected(position);
	}
	
	public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerListView);
    }
	
	@Override
	public void toggleDrawer(){
		if (mDrawerLayout != null){
			// Rebuilding on every toggle, whether opening or closing, picks up login changes made
			// elsewhere and also resets the checked row.
			adapter = new DrawerAdapter(self, createDrawerList());
	        
	        mDrawerListView.setAdapter(adapter);
	        mDrawerListView.setItemChecked(0, false);
			if (mDrawerLayout.isDrawerOpen(mDrawerListView)){
				mDrawerLayout.closeDrawer(mDrawerListView);
			} else{
				mDrawerLayout.openDrawer(mDrawerListView);
			}
		}
	}

    @Override
    public void onBackPressed() {

        // Check if drawer is open. If so, close it instead of going back.
        if (isDrawerOpen()) {
            // The drawer is open here, so toggleDrawer rebuilds the list and then closes it.
            toggleDrawer();
        } else {
            // Otherwise, do the regular back action (typically closes the app)
            super.onBackPressed();
        }
    }
	
	/**
    * Called when an item in the navigation drawer is selected.
    */
   public void onNavigationDrawerItemSelected(int position) {
       // The position indexes straight into the list built by createDrawerList and held by the
       // adapter.
       adapter.getItem(position).onClick();
   }
   
   /**
    * Hosts the header menu. MenuHandler.init runs here each time the view is built, and the drawer
    * entries later reach the handler through getInstance.
    */
   public static class MenuFragment extends Fragment {
       public static MenuFragment newInstance() {
           return new MenuFragment();
       }

       @Override
       public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
           final View rootView = inflater.inflate(R.layout.menuview, container, false);
           if (rootView != null) {
           		Tools.ViewHelper.changeBackgroundColor(rootView.findViewById(R.id.llmenu));
               MenuHandler.init(getActivity(), rootView).createMenu();
           }
           return rootView;
       }
   }
   /**
    * Clears Facebook token data whether or not a session is active. An open active session is
    * closed and cleared. With no active session, a new one is made active and then closed and
    * cleared.
    */
   public static void fbClearToken(Context context) {
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {
			session = new Session(context);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}
	}
}
