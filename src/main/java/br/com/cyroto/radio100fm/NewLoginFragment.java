/*
 * Shows a login screen that signs the user in either by e-mail and password or through the
 * Facebook SDK, then replaces itself with ChatFragment. A user already marked as logged skips the
 * form when the view is created. E-mail login calls Downloader.sendNovoLogin on a worker thread.
 * Facebook login goes through a UiLifecycleHelper that routes session changes into
 * onSessionStateChange, which requests the profile and registers it with Downloader.sendSignup.
 * Both paths write the application-wide User with putUserDetails then saveUserDetails, and switch
 * screens on the main thread; the lifecycle overrides forward each event to the helper, which must
 * be built in onCreate first.
 */
package br.com.cyroto.radio100fm;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class NewLoginFragment extends Fragment {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private static final String LOG_TAG = "RCAppMundoFBLogin";
	private UiLifecycleHelper uiHelper;
	/**
	 * Passed to the UiLifecycleHelper in onCreate; every session status change the SDK reports is
	 * forwarded unchanged to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment NewLoginFragment.
	 */
	public static NewLoginFragment newInstance(String param1, String param2) {

		// The values travel in the arguments Bundle, so they come back through getArguments in
		// onCreate even when the system recreates the fragment.
		NewLoginFragment fragment = new NewLoginFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework re-instantiates fragments through this no-argument constructor when restoring
	 * them, so any setup must come from the arguments Bundle instead.
	 */
	public NewLoginFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}

		// The helper is built from getActivity(), so the fragment must already be attached here;
		// passing savedInstanceState lets it restore a session that was in progress.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login_new, container, false);

		User user = RCAppApplication.getInstance().getUserDetails();
		// When already logged in, the content container is swapped for ChatFragment at once; the
		// inflated view is still returned, but none of its buttons are wired.
		if (user.isLogged()) {
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new ChatFragment(), "content")
					.commit();
		} else {
			final EditText edEmail = (EditText) rootView.findViewById(R.id.ed_email);
			final EditText edPass = (EditText) rootView.findViewById(R.id.ed_pass);

			// Both fields are cleared when they gain focus, so any text typed earlier is lost on
			// refocus.
			Tools.ViewHelper.makeEditTextClearOnFocus(edEmail);
			Tools.ViewHelper.makeEditTextClearOnFocus(edPass);

			// Listener Botão Login
			Button loginButton = (Button) rootView.findViewById(R.id.btn_login);
			loginButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Envia o Login
					if (edEmail.getText().toString().length() == 0) {
						// The checks run in order, e-mail first, and stop at the first empty
						// field; only a length of zero fails, so whitespace-only input passes
						// through to the server.
						Toast.makeText(getActivity(), "Informe o e-mail.", Toast.LENGTH_SHORT).show();
					} else
						if (edPass.getText().toString().length() == 0) {
							Toast.makeText(getActivity(), "Informe sua senha.", Toast.LENGTH_SHORT).show();
						} else {
							// The network call runs off the main thread; the field texts are read
							// inside the worker, so edits made meanwhile are what gets sent.
							new Thread() {
								@Override
								public void run() {
									String id_ouvinte = Downloader.sendNovoLogin(edEmail.getText().toString(), edPass.getText().toString());

									// A null id from sendNovoLogin is treated as a failed login
									// and only produces a toast.
									if (id_ouvinte != null) {
										Log.i(LOG_TAG, "Logged in..." + id_ouvinte);

										// The shared User is updated in place and then stored;
										// putUserDetails comes before saveUserDetails so the saved
										// copy has the new id and e-mail.
										User user = RCAppApplication.getInstance().getUserDetails();
										user.setId_ouvinte(id_ouvinte);
										user.setEmail(edEmail.getText().toString());
										user.setLogged(true);
										RCAppApplication.getInstance().putUserDetails(user);
										RCAppApplication.getInstance().saveUserDetails();

										// The user may have left this screen meanwhile; the login
										// is kept, and the screen changes on the main thread.
										if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												goToChat();
											}
										});
									} else {
										if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(getActivity(), "Não foi possível fazer o Login, tente novamente.", Toast.LENGTH_SHORT)
														.show();
											}
										});
									}
								}
							}.start();
						}

				}
			});

			// Listener Botão Cadastrar
			Button button = (Button) rootView.findViewById(R.id.btn_cadastrar);
			// OR-ing the underline flag keeps whatever paint flags the button already has.
			button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent in = new Intent(getActivity(), CadastrarActivity.class);
					startActivity(in);
				}
			});

			// Listener Botão Termos de Uso
			Button termos = (Button) rootView.findViewById(R.id.termos_uso);
			termos.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			termos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the terms page in whichever app handles ACTION_VIEW for that address.
					startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://legal.example/terms/app.html")));
				}
			});

			LoginButton authButton = (LoginButton) rootView.findViewById(R.id.authButton);
			// Binding the button to this fragment sends the login activity's result to
			// onActivityResult, which passes it on to uiHelper.
			authButton.setFragment(this);
			authButton.setReadPermissions(Arrays.asList("public_profile", "user_likes", "user_friends", "user_status", "user_about_me", "user_birthday", "user_hometown", "user_relationships", "user_relationship_details"));
		}
		return rootView;
	}

	private void goToChat() {
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new ChatFragment(), "content")
				.commit();
	}

	private void goToMain() {
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new RadioFragment(), "content")
				.commit();
	}

	/**
	 * An exception only shows a toast; the state is still checked, and every call with an opened
	 * state sends a new profile request, including the calls made from onResume.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (exception != null) {
			Toast.makeText(getActivity(), "Ocorreu um erro ao fazer login com facebook.", Toast.LENGTH_SHORT).show();
		}

		if (state.isOpened()) {
			Log.i(LOG_TAG, "Logged in...");
			Request.newMeRequest(session, new Request.GraphUserCallback() {
				// Read once when this callback object is created. The extra-JSON step fills it in
				// before the worker thread starts, and the worker thread does the rest.
				final User radioUser = RCAppApplication.getInstance().getUserDetails();

				@Override
				public void onCompleted(final GraphUser user, Response response) {
					/** Caso o MeRequest nao tenha problema de executar, salva informacao JSON extra */
					if (response.getError() == null) {
						// On success the whole raw Graph response is kept as JSON text and later
						// sent with the signup.
						radioUser.setExtraDataJSON(response.getGraphObject().getInnerJSONObject().toString());
					} else {
						SmarterLog.i("Facebook MeResponse throw error: " + response.getError().getErrorMessage());
					}

					// A null GraphUser is only logged; the user sees no message and stays on this
					// screen.
					if (user != null) {
						new Thread() {
							@Override
							public void run() {
								radioUser.setName(user.getFirstName() + " " + user.getLastName());
								// With no e-mail property in the profile, an address is made from
								// the Facebook user id so the signup always has one.
								if (user.getProperty("email") == null) {
									radioUser.setEmail(user.getId() + "@facebook.com.br");
								} else {
									radioUser.setEmail(user.getProperty("email").toString());
								}
								radioUser.setLogged(true);
								// The picture address is built from the user id with
								// String.format.
								radioUser.setPictureUrl(String.format("https://graph.facebook.com/%s/picture", user.getId()));

								// The signup sends the Graph full name, while ddd and phone are
								// whatever the stored User already held.
								String id_ouvinte = Downloader.sendSignup(user.getName(), radioUser.getEmail(), radioUser.getDdd(), radioUser.getPhone(), radioUser.getPictureUrl(),
										radioUser.getExtraDataJSON());
								if (id_ouvinte != null) {
									Log.i(LOG_TAG, "Logged in..." + id_ouvinte);

									radioUser.setLogged(true);
									radioUser.setId_ouvinte(id_ouvinte);

									RCAppApplication.getInstance().putUserDetails(radioUser);
									RCAppApplication.getInstance().saveUserDetails();

									if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											goToChat();
										}
									});
								} else {
									if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getActivity(), "Não foi possível fazer o Login, tente novamente.", Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						}.start();
					} else {
						SmarterLog.i("Facebook User is null");
					}
				}
			}).executeAsync();
		} else if (state.isClosed()) {
			Log.i(LOG_TAG, "Logged out...");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Session session = Session.getActiveSession();
		// Replays the handler for a session already opened or closed when the screen returns, so a
		// state reached while paused is handled; other states are left to the callback.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the session finish opening after the Facebook login activity
		// returns.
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
