/*
 * Sign-up screen. It checks the form on the UI thread, then registers the user on a background
 * thread through Downloader.sendNovoCadastro. A non-null id from that call is written, with the
 * email and name, into the application's shared User record, which is then saved. The app then
 * returns to MainLayout with the activities above it cleared. A null id shows a retry Toast on the
 * UI thread instead. The toolbar is tinted from a bitmap file in the app's files folder when that
 * file exists.
 */
package br.com.cyroto.radio100fm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.User;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;
import br.com.cyroto.rcappmundo.base.util.Tools;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

public class CadastrarActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cadastrar);
		// Keeps the soft keyboard hidden when the window gains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		final EditText edEmail = (EditText) findViewById(R.id.ed_email);
		final EditText edNome = (EditText) findViewById(R.id.ed_nome);
		final EditText edPass = (EditText) findViewById(R.id.ed_pass);
		final EditText edConfirmPass = (EditText) findViewById(R.id.ed_confirmPass);

		// The email field and both password fields get Tools' clear-on-focus behaviour; the name
		// field is not given it.
		Tools.ViewHelper.makeEditTextClearOnFocus(edEmail);
		Tools.ViewHelper.makeEditTextClearOnFocus(edPass);
		Tools.ViewHelper.makeEditTextClearOnFocus(edConfirmPass);
		
		View toolbarView = findViewById(R.id.toolbar);
		if (toolbarView != null){
			// Null when no colour image was saved; that null is passed on to setBackground as is.
			BitmapDrawable customColor = getLayoutColor();
			Tools.ViewHelper.setBackground(customColor, toolbarView);
		}
		
		Button back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		Button cadastrar = (Button) findViewById(R.id.btn_cadastrar);
		cadastrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// First gate: email, name and password must all be non-empty; the confirmation
				// field is judged only by the equality check further down.
				if(edEmail.getText().toString().compareTo("") != 0 &&
						edNome.getText().toString().compareTo("") != 0 &&
						edPass.getText().toString().compareTo("") != 0){
					if(edEmail.getText().toString().compareTo("") == 0) {
		        		String tMsg = "Favor inserir um email válido";
		                Toast.makeText(getApplicationContext(), tMsg, Toast.LENGTH_SHORT).show();
					}
					else if(edPass.getText().toString().length() < 6){
						// A password such as "abc12" (5 characters) stops here, before any network
						// call is made.
						String tMsg = "A senha deve ter no mínimo 6 caracteres. Tente novamente.";
		                Toast.makeText(getApplicationContext(), tMsg, Toast.LENGTH_SHORT).show();
		                
					}else if(!edPass.getText().toString().equals(edConfirmPass.getText().toString())){
						// Reached when, say, "secret1" and "secret2" are typed; the comparison is
						// exact and case-sensitive.
						String tMsg = "A confirmação da senha está errada. Tente novamente.";
		                Toast.makeText(getApplicationContext(), tMsg, Toast.LENGTH_SHORT).show();
					}else{
						
						// The request runs off the UI thread. The fields are read again inside it,
						// so the values sent are the ones present when the thread runs.
						new Thread(){
							@Override
							public void run(){
								// The confirmation text is sent as the password; by this point it
								// equals edPass.
								String id_ouvinte = Downloader.sendNovoCadastro(edNome.getText().toString(),
																				edEmail.getText().toString(),
																				edConfirmPass.getText().toString());
								
								// Null is the only failure signal checked; any other returned
								// string is taken as the new id.
								if (id_ouvinte != null){
									User user = RCAppApplication.getInstance().getUserDetails();
									user.setId_ouvinte(id_ouvinte);
									user.setEmail(edEmail.getText().toString());
									user.setName(edNome.getText().toString());
									user.setLogged(true);
									
									// Puts the updated record back into the application, then asks
									// the application to save it.
									RCAppApplication.getInstance().putUserDetails(user);
									RCAppApplication.getInstance().saveUserDetails();
									
									Intent in = new Intent(CadastrarActivity.this, MainLayout.class);
									// CLEAR_TOP reuses an existing MainLayout in the task and
									// drops the activities above it; finish() also ends this
									// screen.
									in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(in);
									finish();
								}else{
									// A Toast has to be shown from the UI thread, so the failure
									// message is posted there from the worker thread.
									CadastrarActivity.this.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											String tMsg = "Não foi possível fazer o cadastro, tente novamente.";
							                Toast.makeText(getApplicationContext(), tMsg, Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						}.start();
					}
				}else{
					String tMsg = "Todos os campos são obrigatórios";
	                Toast.makeText(getApplicationContext(), tMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
    /**
     * Reads cor_app.png from the app's private files folder. BitmapFactory returns null when the
     * file is missing or can't be decoded, and the method then returns null.
     */
    private BitmapDrawable getLayoutColor() {
    	String urlImg = this.getFilesDir().getPath() + "/cor_app.png";
    	Bitmap img = BitmapFactory.decodeFile(urlImg);
    	BitmapDrawable drawable = null;
    	if (img != null){
    		SmarterLog.i("HAS COLOR TO CHANGE: " + (img != null));
    		drawable = new BitmapDrawable(getResources(), img);
    	}
    	return drawable;
    }
}
