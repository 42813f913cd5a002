/*
 * Login screen offering two routes that both end with a saved logged-in user. Email login checks
 * that neither field is empty, calls Downloader.sendNovoLogin on a background thread and, when it
 * returns an id, stores the user and closes the screen. Facebook login runs through a
 * UiLifecycleHelper that every lifecycle method feeds; session changes reach onSessionStateChange,
 * which fetches the profile, signs the user up on a background thread and then opens MainLayout.
 * The toolbar background comes from a stored image when one exists.
 */
package br.com.cyroto.radio100fm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.User;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;
import br.com.cyroto.rcappmundo.base.util.Tools;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

public class NewLoginActivity extends FragmentActivity {
	private static final String	LOG_TAG	= "RCAppMundoLoginActivity";

	private UiLifecycleHelper	uiHelper;

	/**
	 * Routes every session change to onSessionStateChange; handed to the helper in onCreate.
	 */
	private Session.StatusCallback	callback	= new Session.StatusCallback() {
													@Override
													public void call(Session session, SessionState state, Exception exception) {
														onSessionStateChange(session, state, exception);
													}
												};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toolbar);
		// The helper must exist before onResume, onPause and the other overrides below, which all
		// dereference it.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		View toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			BitmapDrawable customColor = getLayoutColor();
			Tools.ViewHelper.setBackground(customColor, toolbar);
		}

		TextView titleView = (TextView) findViewById(R.id.title_view);
		Button back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		View v = findViewById(R.id.fragment_login);

		RCAppApplication.getInstance().getUserDetails();

		final EditText edEmail = (EditText) v.findViewById(R.id.ed_email);
		final EditText edPass = (EditText) v.findViewById(R.id.ed_pass);
		Tools.ViewHelper.makeEditTextClearOnFocus(edEmail);
		Tools.ViewHelper.makeEditTextClearOnFocus(edPass);

		Button login = (Button) v.findViewById(R.id.btn_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Email is checked before password, and only for emptiness.
				if(edEmail.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "Informe o e-mail.", Toast.LENGTH_SHORT).show();
				} else if(edPass.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "Informe sua senha.", Toast.LENGTH_SHORT).show();
				} else {
					// The network login runs off the UI thread; the user record is updated and
					// saved from this thread.
					new Thread() {
						@Override
						public void run() {


							String id_ouvinte = Downloader.sendNovoLogin(edEmail.getText().toString(),edPass.getText().toString());
							// A null id means the login failed; the toast has to be posted back to
							// the UI thread.
							if (id_ouvinte != null) {
								Log.i(LOG_TAG, "Logged in..." + id_ouvinte);
								User user = RCAppApplication.getInstance().getUserDetails();
								user.setId_ouvinte(id_ouvinte);
								user.setEmail(edEmail.getText().toString());
								user.setLogged(true);
								RCAppApplication.getInstance().putUserDetails(user);
								RCAppApplication.getInstance().saveUserDetails();

								finish();
							}else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "Não foi possível fazer o Login, tente novamente.", Toast.LENGTH_SHORT).show();
									}
								});
							}

						}
					}.start();
				}
			}
		});
		Button cadastrar = (Button) v.findViewById(R.id.btn_cadastrar);
		cadastrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in = new Intent(getApplicationContext(), CadastrarActivity.class);
				startActivity(in);
			}
		});

		LoginButton authButton = (LoginButton) v.findViewById(R.id.authButton);
		// These read permissions are requested when the user taps the Facebook button.
		authButton.setReadPermissions(Arrays.asList("public_profile", "user_likes", "user_friends", "user_status", "user_about_me", "user_birthday", "user_hometown", "user_relationships", "user_relationship_details"));
	}

	/**
	 * Called from the session callback and from onResume; an exception only shows a toast, and the
	 * state is still evaluated afterwards.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if(exception != null) {
			Toast.makeText(this, "Ocorreu um erro ao fazer login com facebook.", Toast.LENGTH_SHORT).show();
		}
		// Runs on every open state, including each resume with an open session, so each one sends
		// a new profile request and signup.
		if(state.isOpened()) {
			Log.i(LOG_TAG, "Logged in...");

			/**
			 * Fetch the Facebook user's details and sign them up
			 */
			Request.newMeRequest(session, new Request.GraphUserCallback() {
				// The user record is read once, when the callback is created. The extra-data update
				// and then the thread below write to this same object.
				final User radioUser = RCAppApplication.getInstance().getUserDetails();

				@Override
				public void onCompleted(final GraphUser user, Response response) {
					// The extra JSON is taken whenever the response has no error, even if the user
					// was null, before the signup thread reads it.
					if(response.getError() == null) {
						radioUser.setExtraDataJSON(response.getGraphObject().getInnerJSONObject().toString());
					} else {
						SmarterLog.i("Facebook MeResponse throw error: " + response.getError().getErrorMessage());
					}

					if(user != null) {
						new Thread() {
							@Override
							public void run() {
								// The stored name is first plus last name, while sendSignup below
								// receives user.getName().
								radioUser.setName(user.getFirstName() + " " + user.getLastName());
								if(user.getProperty("email") == null) {
									radioUser.setEmail(user.getId() + "@facebook.com.br");
								} else {
									radioUser.setEmail(user.getProperty("email").toString());
								}
								radioUser.setPictureUrl(String.format("https://graph.facebook.com/%s/picture", user.getId()));

								String id_ouvinte = Downloader.sendSignup(
										user.getName(),
										radioUser.getEmail(),
										radioUser.getDdd(),
										radioUser.getPhone(),
										radioUser.getPictureUrl(),
										radioUser.getExtraDataJSON());

								// A non-null id marks the user logged in and saves it, then starts
								// MainLayout and closes this screen on the UI thread.
								if(id_ouvinte != null) {
									Log.i(LOG_TAG, "Logged in..." + id_ouvinte);
									radioUser.setLogged(true);
									radioUser.setId_ouvinte(id_ouvinte);
									RCAppApplication.getInstance().putUserDetails(radioUser);
									RCAppApplication.getInstance().saveUserDetails();
									if(NewLoginActivity.this != null) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												startActivity(new Intent(NewLoginActivity.this, MainLayout.class));
												finish();
											}
										});
									}

								} else {
									if(NewLoginActivity.this != null) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(NewLoginActivity.this, "Não foi possível fazer o Login, tente novamente.", Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
							}
						}.start();
					} else {
						SmarterLog.i("Facebook User is null");
					}
				}
			}).executeAsync();
		} else if(state.isClosed()) {
			Log.i(LOG_TAG, "Logged out...");
		}
	}

	/**
	 * Reads cor_app.png from internal storage; returns null when the file is missing or cannot be
	 * decoded.
	 */
	private BitmapDrawable getLayoutColor() {
		BitmapDrawable drawable = null;
		String url1 = this.getFilesDir().getPath() + "/cor_app.png";
		Bitmap bitmap = BitmapFactory.decodeFile(url1);
		if(bitmap != null) {
			SmarterLog.i("HAS COLOR TO CHANGE: " + (bitmap != null));
			drawable = new BitmapDrawable(getResources(), bitmap);
		}
		return drawable;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A session already open or closed when the screen resumes is handled here too, not only
		// through the callback.
		Session session = Session.getActiveSession();
		if(session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}

		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the SDK finish the login flow that the Facebook button started.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
}
