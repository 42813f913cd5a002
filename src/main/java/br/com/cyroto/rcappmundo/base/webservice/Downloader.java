/*
 * Fetches a radio app's data from a web service and from a per-radio RDS feed, turning the JSON
 * answers into Radio, Schedule and ChatMessage objects or into plain strings. Almost every call
 * blocks: it either relaxes the thread's StrictMode policy and sends a GET through a
 * DefaultHttpClient with fixed timeouts, or waits on an Ion future. Failures are logged and turned
 * into an empty string, null or false. The calls share state through RCAppApplication's radio
 * details and two static fields. downloadPropaganda fills the radio details and progAuto, which
 * downloadRDS, downloadProgramaAtual and downloadProgramacao read later, and openSession stores
 * the session id that didAClick sends. DownloadDados and InformacoesRodape wrap some of these
 * calls for background loading and for handing footer text to the UI thread.
 */
package br.com.cyroto.rcappmundo.base.webservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;
import android.widget.Toast;

import br.com.cyroto.radio100fm.R;
import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.adapter.ChatAdapter;
import br.com.cyroto.rcappmundo.base.db.ConBancoDeDados;
import br.com.cyroto.rcappmundo.base.models.ChatMessage;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.models.Schedule;
import br.com.cyroto.rcappmundo.base.util.Installation;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Downloader {

	/**
	 * Holds the id taken from the "sessionID" field of openSession's answer. It stays null until a
	 * session opens, and getSessionOpened then returns the idRadio string resource instead. It is
	 * static, so every caller in the process shares one value, and a failed openSession keeps the
	 * previous value.
	 */
	private static String sessionOpened;

	/**
	 * Log tags: CATEGORIA is used for most progress and error messages, and LOG_TAG for raw
	 * service answers and the loader's messages.
	 */
	private static final String CATEGORIA = "RadioControle";
	private static final String LOG_TAG = "RCAppMundoDownload";

	/**
	 * Already ends inside the query string, so endpoint names such as "sessao/open" are appended
	 * directly and every further parameter must start with "&", not "?".
	 */
	private static final String BASE_URL = "https://radio-services.example/ws/index.php?r=webservice/";

	/**
	 * Used only by DownloadDados, which appends its own "?radio=" query. URLFINAL is used only by
	 * downloadPropaganda, whose parameters start with "&".
	 */
	public static final String URLMAIN = "https://radio-services.example/webserviceradios/new.php";
	public static final String URLFINAL = "https://radio-services.example/ws/index.php?r=webservice/appInfo";
	/**
	 * Only downloadPropaganda writes this flag, from whether the answer's "programacao" field is
	 * empty, and only when the answer has status 1. downloadProgramacao reads a "Data" field for
	 * each show only while it is false. It starts as true.
	 */
	public static boolean progAuto = true;

	/**
	 * Downloads and interprets the RDS JSON of the radio (current song + next song).
	 *
	 * Example: "Musica Atual - Artista Atual    Próx: Musica Prox. - Artista Prox."
	 *
	 * Returns an empty string when nothing could be obtained.
	 */
	public static String downloadRDS(Context context) {
		// The link is whatever downloadPropaganda last stored in the radio details as "link_rds",
		// so no RDS text exists before that update has run at least once.
		String URLRDS = RCAppApplication.getInstance().getRadioDetails().getLinkRDS();
		Response<String> result = null;
		// 1 - Check if url is null, or "null"
		if (URLRDS != null && URLRDS.trim().compareTo("null") != 0 && URLRDS.trim().compareTo("") != 0) {
			// 2 - getting rid of any possible carriage return
			URLRDS = URLRDS.trim();

			// 3 - adding "http://" in case it hasn't been set - used with Ion
			if(URLRDS.startsWith("www")) {
				URLRDS = "http://" + URLRDS;
			}
			SmarterLog.i("RDS: "+URLRDS);

			// 4 - Obtaining JSON data
			try {
				// get() blocks the calling thread until Ion finishes. An interrupt or a failed
				// request leaves result null, which the next check turns into an empty string.
				result = Ion.with(context).load(URLRDS).asString().withResponse().get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			// 5 - check for problems in obtaining data
			if (result == null || result.getResult() == null) {
				return "";
			}
		} else {
			return "";
		}
		// 6 - Parse JSON
		try {
			// A body that is not a JSON object throws JSONException, which is caught below and
			// also yields an empty string.
			JSONObject resultJSON = new JSONObject(result.getResult());
			Log.i(CATEGORIA, "JSON Rds: "+result);
			String breakMusica;
			String titulo;
			String interprete;

			String nextBreakMusica;
			String nextTitulo;
			String nextInterprete;

			// 7 - grabbing the CURRENT SONG
			JSONObject musicaPlayJSON = resultJSON.getJSONObject("musica_play");
			breakMusica = musicaPlayJSON.getString("break");
			breakMusica = breakMusica.trim();
			titulo = musicaPlayJSON.getString("titulo");
			titulo = titulo.trim();
			interprete = musicaPlayJSON.getString("interprete");
			interprete = interprete.trim();

			// 8 - grabbing the NEXT SONG
			JSONObject musica_nextJSON = resultJSON.getJSONObject("musica_next");
			nextBreakMusica = musica_nextJSON.getString("break");
			nextBreakMusica = nextBreakMusica.trim();
			nextTitulo = musica_nextJSON.getString("titulo");
			nextTitulo = nextTitulo.trim();
			nextInterprete = musica_nextJSON.getString("interprete");
			nextInterprete = nextInterprete.trim();


			Log.i(CATEGORIA, "Break Musica: "+breakMusica);
			Log.i(CATEGORIA, "titulo Musica: "+titulo);
			Log.i(CATEGORIA, "interprete Musica: "+interprete);

			Log.i(CATEGORIA, "break Musica Next: "+nextBreakMusica);
			Log.i(CATEGORIA, "titulo Musica Next: "+nextTitulo);
			Log.i(CATEGORIA, "interprete Musica Next: "+nextInterprete);

			// 9 - in case titles and interprets are empty, the total string will be empty
			if(titulo.compareTo("") == 0 && interprete.compareTo("") == 0 && nextTitulo.compareTo("") == 0 && nextInterprete.compareTo("") == 0) {
				return "";
			}

			// 10 - Joining the strings
			return titulo+" - "+interprete+"    Próx: "+nextTitulo+" - "+nextInterprete;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Falls back to the radio's rotating text whenever downloadRDS returns an empty string,
	 * whatever the reason: no link, a network failure, bad JSON or four empty fields.
	 */
	public static String getInformacoesRDS(Context context) {
		String musica = downloadRDS(context);
		if(musica.equals("")) {
			musica = RCAppApplication.getInstance().getRadioDetails().getTextoRotativo();
		}
		return musica;
	}


	/**
	 * Sends the stored update stamp as "data" and rewrites the radio details only when the answer
	 * has status 1. Any other status changes nothing and still returns true. It returns false only
	 * when an IOException, JSONException or NullPointerException is caught. On status 1 it fills
	 * the radio, chooses the schedule link, stores the app color image, saves the details and then
	 * downloads the logo and splash images under path.
	 */
	@SuppressLint("NewApi")
	public static boolean downloadPropaganda(Context context, String idRadio, String path) {

		Log.i("RadioControle", "download: " + URLFINAL);
		StrictMode.ThreadPolicy policy = null;
		// permitAll lets the network calls below run on whatever thread called this, including the
		// main thread, without a StrictMode penalty. The policy is set on the current thread only
		// on API levels above GINGERBREAD, and it stays in force after the method returns.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		RCAppApplication application = RCAppApplication.getInstance();

		Radio radio = application.getRadioDetails();

		// Creates and registers a fresh Radio when none exists yet, so the stamp lookup and the
		// setters below always have an object, and later readers of the radio details see the same
		// instance.
		if(radio == null) {
			// Instantiate radio
			radio = new Radio();
			application.putRadioDetails(radio);
		}


		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// Created before the request and used only after a status-1 answer has been saved.
		DownloadImagem downloadImagem = new DownloadImagem();

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			//Atualização
				String url;
				// With idRadio "12" and an empty or null stamp, the query ends "&app=12&data=". A
				// non-empty stamp is appended after "data=" as it is.
				String lastUpdated = radio.getLastUpdated();
				if(lastUpdated != null && lastUpdated.compareTo("") != 0) {
					url = URLFINAL + "&app=" + idRadio + "&data=" + lastUpdated;
				} else {
					url = URLFINAL + "&app=" + idRadio + "&data=";
				}

				// Only spaces are escaped, so a stamp such as "a b" is sent as "a%20b". No other
				// character is rewritten.
				url = url.replaceAll(" ", "%20");
				HttpGet httpGet = new HttpGet(url);
				Log.i("Baixando Dados", url);
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity httpEntity = response.getEntity();
				// No default charset is passed here, unlike the schedule and chat calls, which
				// pass "UTF-8".
				String result = EntityUtils.toString(httpEntity);
				Log.i(LOG_TAG, result);
				JSONObject temp;
				temp = new JSONObject(result);


				// getInt throws when "status" is absent, so an answer without it returns false. An
				// answer with any value other than 1 skips the whole update and still returns
				// true.
				int status = temp.getInt("status");
				if (status == 1) {
					Log.i(LOG_TAG, "JSON Atualizado, salvando dados.");
					// Every key in this block is read before the first setter runs, so if any of
					// them is missing the radio is left untouched.
					int splash_tempo = temp.getInt("splash_tempo");
					String nomefantasia = temp.getString("nomefantasia");
					String data = temp.getString("data");
					String texto_sms = temp.getString("texto_sms");
					String textorotativo = temp.getString("textorotativo");
					String compartilhamento = temp.getString("compartilhamento");
					String website = temp.getString("website");
					String facebook = temp.getString("facebook");
					String twitter = temp.getString("twitter");
					String streaming = temp.getString("streaming");

					String link_access = temp.getString("link_access");
					String link_programacao = temp.getString("programacao");
					String link_rds = temp.getString("link_rds");
					String cor_app =  temp.getString("cor_app");

					String logo_mdpi = temp.getString("logo_mdpi");
					String logo_hdpi = temp.getString("logo_hdpi");
					String logo_xhdpi = temp.getString("logo_xhdpi");

					String splash_mdpi = temp.getString("splash_mdpi");
					String splash_hdpi = temp.getString("splash_hdpi");
					String splash_xhdpi = temp.getString("splash_xhdpi");
					String splash_exibir = temp.getString("splash_exibir");
					String sms = temp.getString("sms");

					String logo_url = "";
					String splash_url = "";

					//Populate Radio
					radio.setId(Integer.parseInt(idRadio));
					radio.setLastUpdate(data);
					radio.setTextoCompartilhamento(compartilhamento);
					radio.setTextoRotativo(textorotativo);
					radio.setTextoSms(texto_sms);
					radio.setNomeFantasia(nomefantasia);
					radio.setStatus(status);
					radio.setWebsite(website);
					radio.setCorApp(cor_app);
					radio.setFacebook(facebook);
					radio.setSms(sms);

					// These keys are read after the setters above have run. If one is missing, the
					// JSONException leaves the in-memory Radio partly updated and saveRadioDetails
					// is never called.
					String audio_whatsapp = temp.getString("audio_whatsapp");
					String audio_play = temp.getString("audio_play");
					String click_splash = temp.getString("click_splash");
					String num_whatsapp = temp.getString("num_whatsapp");
					String logo_splash = temp.getString("logo_splash");


					radio.setAudio_whatsapp(audio_whatsapp);
					radio.setAudio_play(audio_play);
					radio.setClick_splash(click_splash);
					radio.setNum_whatsapp(num_whatsapp);
					radio.setLogo_splash(logo_splash);

					// When "programacao" is empty, the manual schedule link replaces both the
					// schedule link and the access link. For example, idRadio "12" gives BASE_URL
					// + "programacao/programacaomanual&app=12" for both. Otherwise the schedule
					// link is the answer's value and the access link is "link_access".
					if (temp.getString("programacao").equals("")) {
						// No ready-made program, the manual schedule of the webservice is used
						link_programacao = BASE_URL +"programacao/programacaomanual&app=" + idRadio;
						radio.setLinkAccess(link_programacao);
						radio.setProgramacaoAutomatica(false);
						progAuto = false;

					} else {
						// Ready-made program, just set it's value
						radio.setProgramacaoAutomatica(true);
						radio.setLinkAccess(link_access);
						progAuto = true;
					}


					// At this point link_programacao holds either the answer's value or the manual
					// link built above, so downloadProgramaAtual's check for an empty link passes
					// in both cases unless the answer sent an empty link_access path.
					radio.setLinkProgramacao(link_programacao);
					radio.setLinkRDS(link_rds);
					radio.setTwitter(twitter);
					radio.setStreaming(streaming);

					// The service sends seconds and the radio stores milliseconds: a splash_tempo
					// of 3 becomes 3000.
					radio.setTempoSplash(splash_tempo * 1000);
					radio.setShowLogoAtSplash(splash_exibir);

					// Treats the "cor_app" value as a URL. A bad URL or a failed read raises an
					// IOException inside downloadAppColor, where it is logged, so the update
					// continues either way. The color string is stored on the radio before this
					// download is tried.
					downloadAppColor(context,cor_app,path + "/cor_app.png",radio);

					// Picks the images matching the screen density
					float densDpi = context.getResources().getDisplayMetrics().density;
					if (densDpi <= 1.0f) {
						logo_url = logo_mdpi;
						splash_url = splash_mdpi;
					} else if (densDpi <= 1.5f) {
						logo_url = logo_hdpi;
						splash_url = splash_hdpi;
					} else {
						logo_url = logo_xhdpi;
						splash_url = splash_xhdpi;
					}

					// The details are saved before any image download starts, so the new
					// configuration is persisted even when an image is never written.
					application.saveRadioDetails();
					downloadImagem.DownloadFromUrl(logo_url, path + "/logo.png");
					downloadImagem.DownloadFromUrl(splash_url, path + "/splash.png");
					downloadImagem.DownloadFromUrl(logo_splash, path + "/logo_splash.png");
				}
				// Reached for every status value, so true means only that the request and the
				// parse did not throw.
				return true;
		} catch (IOException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		} catch (JSONException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		} catch (NullPointerException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
			Log.i(CATEGORIA, "NULL POINTER MAN!!! There was a problem trying to parse something");
		}

		return false;
	}


	/**
	 * Reports a click on whoGotClicked under the current session id. The value is appended without
	 * escaping. With async true the method returns at once and the outcome is only logged in the
	 * callback. With async false it blocks until the answer arrives. Before openSession succeeds,
	 * the sessionID parameter carries the idRadio resource instead.
	 */
	public static void didAClick(String whoGotClicked, boolean async) {
		String url = BASE_URL + "sessao/evento&sessionID="+getSessionOpened()+"&click=" + whoGotClicked;
		Log.e(CATEGORIA, "URL CLICK: " + url);
		// Both branches use this same future: the async branch attaches a callback and the sync
		// branch blocks on it.
		Future<Response<String>> ionFuture = Ion.with(RCAppApplication.getInstance()).load(url).asString().withResponse();

		if(async) {
			ionFuture.setCallback(new FutureCallback<Response<String>>() {
				@Override
				public void onCompleted(Exception e, Response<String> result) {
					// The exception and the result are checked separately and independently, and
					// either may be null; nothing is reported back to the caller.
					if (e != null) {
						Log.e(CATEGORIA, e.getMessage(), e);
					}
					if (result != null) {
						SmarterLog.i(result.getResult());
					}
				}
			});
		} else {
			Response<String> result = null;
			try {
				// Blocks until Ion finishes. An interrupt or a failure is only printed, and result
				// stays null.
				result = ionFuture.get();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (ExecutionException e1) {
				e1.printStackTrace();
			}
			if(result != null) {
				SmarterLog.i(result.getResult());
			}
		}
	}


	public static String getSessionOpened() {
		// Falls back to the radio id resource until a session id has been stored.
		return sessionOpened == null ? RCAppApplication.getInstance().getString(R.string.idRadio) : sessionOpened;
	}

	/**
	 * Opens a listening session and stores its id in sessionOpened. The method is synchronized on
	 * the class, so two concurrent openings cannot interleave their writes. idRadio 0 is rejected
	 * without a request. It returns true only when the answer carries "sessionID". Every failure
	 * returns false and keeps the previous id.
	 */
	@SuppressLint("NewApi")
	public static synchronized boolean openSession(Context context, int idRadio, float lat, float lng) {
		if (idRadio == 0) {
			return false;
		}

		Log.i(CATEGORIA, "downloadImage: " + BASE_URL + "sessao/open");
		StrictMode.ThreadPolicy policy = null;
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			// The floats are appended through Float.toString. For example -23.55f gives "-23.55",
			// but 0.0001f gives "1.0E-4", because values below 0.001 switch to scientific
			// notation.
			String url = BASE_URL + "sessao/open&app=" + idRadio + "&device=" + Installation.id(context) + "&latitude=" + lat + "&longitude=" + lng;

			url = url.replaceAll(" ", "%20");
			HttpGet httpGet = new HttpGet(url);
			Log.i("Enviando Dados", url);
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity httpEntity = response.getEntity();
			String result = EntityUtils.toString(httpEntity);


			Log.i(LOG_TAG, result);

			JSONObject temp = new JSONObject(result);
			// getString throws when "sessionID" is absent, so the method returns false before
			// sessionOpened is written.
			sessionOpened = temp.getString("sessionID");
			Log.i(LOG_TAG, "sessionOpened with ID: " + sessionOpened);
			return true;
		} catch (IOException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
			Log.e(CATEGORIA, e.toString());
		} catch (JSONException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
			Log.e(CATEGORIA, e.toString());
		} catch (NullPointerException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
			Log.i(CATEGORIA, "NULL POINTER MAN!!! There was a problem trying to parse something");
		}

		return false;
	}

	/**
	 * Copies the body at imageURL into fileName. A null URL is skipped silently, and an
	 * IOException, including a malformed URL, is logged and swallowed, so callers never learn
	 * whether the file was written.
	 */
	public static void downloadAppColor(Context ctx, String imageURL, String fileName, Radio radio) {
		try {
			if (imageURL != null) {

				URL url = new URL(imageURL);
				File file = new File(fileName);

				long startTime = System.currentTimeMillis();
				Log.i(CATEGORIA, "Iniciando Download");
				Log.i(CATEGORIA, "download url: " + url);
				Log.i(CATEGORIA, "downloaded file name: " + fileName);

			   /*
				* Open a connection to that URL.
				*/
				URLConnection ucon = url.openConnection();


			   /*
				* Define InputStreams to read from the URLConnection.
				*/
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

			   /*
				* Read bytes to the Buffer until there is nothing more to read(-1).
				*/

				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				try {
					// read() returns one byte as 0 to 255, or -1 at the end of the stream. Each
					// value is narrowed back to a byte before it is appended.
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
				} finally {
					// Closing the buffered stream also closes the connection's input stream
					// beneath it.
					bis.close();
				}

				// FileOutputStream truncates an existing file, so the previous image is replaced
				// in full.
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(baf.toByteArray());
				} finally {
					fos.close();
				}
				// Integer division truncates: 1999 ms is reported as 1 sec.
				Log.i(CATEGORIA, "download ready in"
						+ ((System.currentTimeMillis() - startTime) / 1000)
						+ " sec");

			}
		} catch (IOException e) {
			Log.i("CATEGORIA", "Error: " + e);
		}

	}


	/***
	 * Download programa Atual
	 * Download current show
	 */
	@SuppressLint("NewApi")
	public static Schedule downloadProgramaAtual() {

		// The schedule link only gates the request. The URL itself is always built from BASE_URL
		// and the idRadio string resource, not from the stored link.
		Radio radio = RCAppApplication.getInstance().getRadioDetails();
		Schedule programa = null;
		String url;
		if(radio != null && radio.getLinkProgramacao() != null &&     radio.getLinkProgramacao().compareTo("") != 0) {
			url = BASE_URL + "programacao/programaAtual&app="+
					RCAppApplication.getInstance().getString(R.string.idRadio);
		} else {
			// return nothing in case the url for programacao is not set
			return programa;
		}

		url = url.trim();
		if (url.compareTo("") == 0) {
			return programa;
		}

		Log.i(CATEGORIA, "download: " + url);
		StrictMode.ThreadPolicy policy = null;
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			HttpGet httpGet = new HttpGet(url);
			Log.i("Enviando Dados", url);
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity httpEntity = response.getEntity();
			// Decodes the body as UTF-8 when the response declares no charset.
			String result = EntityUtils.toString(httpEntity, "UTF-8");

			// The answer must be a single object with "id_prog", "nome_programa", "hora_inicio",
			// "hora_final" and "data_inicio". If any of them is missing, the JSONException handler
			// below returns null.
			JSONObject programacaoObj = new JSONObject(result);
			Log.i(CATEGORIA, "Programa " + result);
			/*
			 * Populando Progamacao
			 */
			programa = new Schedule();

			String txtIdPrograma = null;
			String txtPrograma = null;
			String txtInicioPrograma = null;
			String txtFinalPrograma = null;
			String txtData = null;


			txtIdPrograma = programacaoObj.getString("id_prog");
			txtPrograma = programacaoObj.getString("nome_programa");
			txtInicioPrograma = programacaoObj.getString("hora_inicio");
			txtFinalPrograma = programacaoObj.getString("hora_final");
			txtData = programacaoObj.getString("data_inicio");

			try {
				// Surrounding spaces are trimmed, so " 12 " becomes 12. A value such as "abc" is
				// only logged and the id keeps the Schedule default.
				programa.setId(Integer.parseInt(txtIdPrograma.trim()));
			} catch (NumberFormatException e) {
				Log.i("RCAppDownloadProgramaca", "NumFormatException...");
			}

			programa.setNomePrograma(txtPrograma);

			programa.setHoraInicio(txtInicioPrograma);
			programa.setHoraFinal(txtFinalPrograma);
			programa.setData(txtData);

			Log.i(CATEGORIA, "programa: " + programa.getNomePrograma());
			Log.i(CATEGORIA, "inicioPrograma: " + txtInicioPrograma);
			Log.i(CATEGORIA, "finalPrograma: " + txtFinalPrograma);

		} catch (IOException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		} catch (JSONException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
			// A show with a missing field is no show
			programa = null;
		} catch (Exception e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		}

		return programa;
	}




	/**
	 * Downloads the schedule ("Programacao") from the given url and stores it in the radio details.
	 *
	 * @return the list of shows, or null if it could not be downloaded
	 */
	public static ArrayList<Schedule> downloadProgramacao(Context context, String implicitUrl) {
		// Expects an object whose "Programacao" array holds objects with "Dia", "Idp", "Programa",
		// "Inicio" and "Final", plus "Data" for manual schedules. The whole list is cached in the
		// radio details and persisted only after every entry has parsed.
		JsonArray programacaoJsonArray;

		ArrayList<Schedule> programas = null;
		int len;

		String url;
		if(implicitUrl != null && implicitUrl.trim().compareTo("") != 0 && implicitUrl.trim().compareTo("null") != 0 ) {
			url = implicitUrl.trim();

			// in case, url doesn't start with http://, it's prepended
			if(url.startsWith("www")) {
				url = "http://" + url;
			}
			url = url.replaceAll(" ", "%20");
		} else {
			//return nothing to avoid crash
			return null;
		}

		try {
			SmarterLog.i("Programacao URL: "+url);
			// Blocks until Ion finishes. getAsJsonArray returns null when the key is absent, which
			// is handled below. A value that is not an array throws ClassCastException, and this
			// try does not catch it.
			programacaoJsonArray = Ion.with(context).load(url).asJsonObject().get().getAsJsonArray("Programacao");
			if (programacaoJsonArray == null) {
				// The answer holds no schedule
				return programas;
			}
			Log.i(CATEGORIA, "Lendo "+programacaoJsonArray.size()+" Programacao...");
			programas = new ArrayList<>();
			len = programacaoJsonArray.size();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return programas;
		} catch (ExecutionException e) {
			e.printStackTrace();
			return programas;
		}

		// The loop runs outside any try. A non-numeric "Dia" or "Idp", or a missing key, which
		// makes getAsJsonPrimitive return null, propagates to the caller and nothing is cached.
		// Values are trimmed, so a "Dia" of " 3 " becomes 3.
		for (int i = 0; i < len; i++) {
			JsonObject programacaoObj = programacaoJsonArray.get(i).getAsJsonObject();

			Schedule programa = new Schedule();
			programa.setDiaSemana(Integer.parseInt(programacaoObj.getAsJsonPrimitive("Dia").getAsString().trim()));
			programa.setId(Integer.parseInt(programacaoObj.getAsJsonPrimitive("Idp").getAsString().trim()));
			programa.setNomePrograma(programacaoObj.getAsJsonPrimitive("Programa").getAsString().trim());
			programa.setHoraInicio(programacaoObj.getAsJsonPrimitive("Inicio").getAsString().trim());
			programa.setHoraFinal(programacaoObj.getAsJsonPrimitive("Final").getAsString().trim());
			// Follows progAuto from the last status-1 update. Automatic schedules are read without
			// a "Data" field.
			if (progAuto == false) {
				programa.setData(programacaoObj.getAsJsonPrimitive("Data").getAsString().trim());
			}

			programas.add(programa);
		}

		//Saving into memory to avoid downloading again and again
		RCAppApplication.getInstance().getRadioDetails().setProgramacao(programas);
		RCAppApplication.getInstance().saveRadioDetails();

		return programas;
	}

	/**
	 * For automatic schedules the show is identified by name, weekday and hours with tipo A and
	 * programacao 0. Manual schedules send showId with tipo M. Uri.Builder encodes every
	 * parameter. The radio details must exist, because they are read before the try. It returns
	 * true only when "favoritado" matches the request: favoritar true with "1", or false with "0".
	 */
	@SuppressLint("NewApi")
	public static boolean doFavShow(int showId, boolean favoritar, Schedule programa) {
		String url = null;
		Radio radio = RCAppApplication.getInstance().getRadioDetails();
		if (radio.getProgramacaoAutomatica() == true) {
			url = Uri.parse(BASE_URL + "programacao/favoritar").buildUpon()
					.appendQueryParameter("app", RCAppApplication.getInstance().getString(R.string.idRadio))
					.appendQueryParameter("programacao", String.valueOf(0))
					.appendQueryParameter("dispositivo", Installation.id(RCAppApplication.getInstance()))
					.appendQueryParameter("favoritar", (favoritar ? "1" : "0"))
					.appendQueryParameter("tipo", "A")
					.appendQueryParameter("nome_programa", programa.getNomePrograma())
					.appendQueryParameter("dia", String.valueOf(programa.getDiaSemana()))
					.appendQueryParameter("hora_inicio", programa.getHoraInicio())
					.appendQueryParameter("hora_final", programa.getHoraFinal())
					.build().toString();
		} else {
			url = Uri.parse(BASE_URL + "programacao/favoritar").buildUpon()
					.appendQueryParameter("app", RCAppApplication.getInstance().getString(R.string.idRadio))
					.appendQueryParameter("programacao", String.valueOf(showId))
					.appendQueryParameter("dispositivo", Installation.id(RCAppApplication.getInstance()))
					.appendQueryParameter("favoritar", (favoritar ? "1" : "0"))
					.appendQueryParameter("tipo", "M")
					.build().toString();
		}


		// Same thread policy relaxation as in downloadPropaganda, so the blocking request below
		// can run on the calling thread.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = null;
			policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			HttpGet httpGet = new HttpGet(url);
			Log.i("Puxando Dados", url);
			HttpResponse response = httpClient.execute(httpGet);

			String result = EntityUtils.toString(response.getEntity(), "UTF-8");
			JSONObject messageObj = new JSONObject(result);
			String favoritado = messageObj.getString("favoritado");
			Log.i(LOG_TAG, favoritado);

			// For example, asking to unfavorite and getting "0" returns true, while getting "1"
			// returns false. A missing key throws JSONException and also returns false.
			if (!favoritar && favoritado != null && favoritado.compareTo("0") == 0) {
				return true;
			} else if (favoritar && favoritado != null && favoritado.compareTo("1") == 0) {
				return true;
			} else {
				return false;
			}

		} catch (IOException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		} catch (JSONException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		} catch (Exception e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		}

		return false;
	}

	/**
	 * Sends one chat line and shows the echoed message in the adapter. It uses 10-second timeouts
	 * instead of the usual 30. When context is not null it must be an Activity: a failed cast is
	 * caught by the generic handler, and the method then returns false.
	 */
	@SuppressLint("NewApi")
	public static boolean sendChatMessage(Context context, final ChatAdapter adapter, String email, String message) {
		RCAppApplication.getInstance().getRadioDetails();

		String url = Uri.parse(BASE_URL + "chat/chatSend").buildUpon()
				.appendQueryParameter("app", RCAppApplication.getInstance().getString(R.string.idRadio))
				.appendQueryParameter("email", email)
				.appendQueryParameter("mensagem", message)
				.build().toString();

		Log.i(CATEGORIA, "sendChatMessage: " + url);
		StrictMode.ThreadPolicy policy = null;
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			HttpGet httpGet = new HttpGet(url);
			Log.i("Puxando Dados", url);
			HttpResponse response = httpClient.execute(httpGet);
			final HttpEntity httpEntity = response.getEntity();
			String result = EntityUtils.toString(httpEntity, "UTF-8");
			final ChatMessage chatMessage = new ChatMessage();

			// Probes for an error answer first. Any JSON object with an "error" key returns false.
			// A body that is not an object, or that lacks the key, throws JSONException here,
			// which is swallowed so parsing continues.
			try {
				JSONObject messageObj = new JSONObject(result);
				String error = messageObj.getString("error");
				Log.i(LOG_TAG, error);
				return false;
			} catch (JSONException e) {
				// It's not an error
			}


			JSONObject messageObj = new JSONObject(result);
			chatMessage.setMessage(messageObj.getString("mensagem"));
			chatMessage.setSender(messageObj.getString("ouvinte"));
			// getBoolean also accepts the strings "true" and "false". A missing "enviado" throws
			// and returns false before anything reaches the adapter.
			boolean messageSent = messageObj.getBoolean("enviado");
			// The type is always USER, whatever the answer says about the sender.
			chatMessage.setType(ChatMessage.MessageType.USER);

			Log.i(LOG_TAG, "Message text: " + chatMessage.getMessage());
			Log.i(LOG_TAG, "Message Type: " + chatMessage.getType());

			// The echoed message is added even when "enviado" is false. With a null context
			// nothing is shown, but the flag is still returned.
			if(context != null) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.addItem(chatMessage);
					}
				});
			}
			return messageSent;
		} catch (IOException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		} catch (JSONException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		} catch (Exception e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		}

		return false;
	}


	/**
	 * Loads the chat history and appends each message to the adapter with addItem. Each message is
	 * posted to the UI thread separately, so messages added before a failing element stay in the
	 * adapter even though the method then returns false.
	 */
	@SuppressLint("NewApi")
	public static boolean downloadChatMessages(Context context, final ChatAdapter adapter, String email) {
		RCAppApplication.getInstance().getRadioDetails();
		String url = Uri.parse(BASE_URL + "chat/chatReceive").toString();
		// Only the email is escaped, by Uri.encode: "u+1@h" becomes "u%2B1%40h". After that the
		// space replacement below can only affect the app id.
		String parameters = "&app="+RCAppApplication.getInstance().getString(R.string.idRadio)+"&email="+Uri.encode(email);

		url += parameters;
		url = url.replaceAll(" ", "%20");

		Log.i(CATEGORIA, "downloadChatMessages: " + url);
		StrictMode.ThreadPolicy policy = null;
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			HttpGet httpGet = new HttpGet(url);
			Log.i("Puxando Dados", url);
			HttpResponse response = httpClient.execute(httpGet);
			final HttpEntity httpEntity = response.getEntity();


			String result = EntityUtils.toString(httpEntity, "UTF-8");

			// A body that is a JSON array makes this object parse throw, so it falls through to
			// the array parse below. Only an object with an "error" key stops here.
			try {
				JSONObject messageObj = new JSONObject(result);
				String error = messageObj.getString("error");
				Log.i(LOG_TAG, error);
				return false;
			} catch (JSONException e) {
				// It's not an error
			}

			JSONArray chatArrayJSON = new JSONArray(result);
			Log.i(CATEGORIA, "Lendo "+chatArrayJSON.length()+" Mensagens...");

			// Walks the array from its last index down to 0, so for [a, b, c] the adapter receives
			// c, b, a.
			for (int i = chatArrayJSON.length()-1; i >= 0; i--) {
				// optJSONObject returns null for an element that is not an object. The getString
				// call below then throws NullPointerException, which the generic handler turns
				// into false.
				JSONObject messageObj = chatArrayJSON.optJSONObject(i);

				final ChatMessage chatMessage = new ChatMessage();
				chatMessage.setType(messageObj.getString("tipo_usuario"));
				chatMessage.setMessage(messageObj.getString("mensagem"));
				chatMessage.setAvatarUrl(messageObj.getString("avatar"));
				chatMessage.setTime(messageObj.getString("data_mensagem"));
				chatMessage.setSender(messageObj.getString("remetente"));

				Log.i(LOG_TAG, "Message text: " + chatMessage.getMessage());
				Log.i(LOG_TAG, "Message Type: " + chatMessage.getType());

				if(context != null) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.addItem(chatMessage);

						}
					});
				}
			}
			return true;
		} catch (IOException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		} catch (JSONException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		} catch (Exception e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		}

		return false;
	}

	/**
	 * Sends the same request as downloadChatMessages. It collects every message first, in the same
	 * reversed order, and then replaces the adapter's contents in a single UI post. Any bad
	 * element aborts before the post, so the adapter is either fully replaced or left unchanged.
	 */
	@SuppressLint("NewApi")
	public static boolean updateChatMessages(Context context, final ChatAdapter adapter, String email) {
		RCAppApplication.getInstance().getRadioDetails();
		String url = Uri.parse(BASE_URL + "chat/chatReceive").toString();
		String parameters = "&app="+RCAppApplication.getInstance().getString(R.string.idRadio)+"&email="+Uri.encode(email);

		url += parameters;
		url = url.replaceAll(" ", "%20");

		Log.i(CATEGORIA, "downloadChatMessages: " + url);
		StrictMode.ThreadPolicy policy = null;
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			HttpGet httpGet = new HttpGet(url);
			Log.i("Puxando Dados", url);
			HttpResponse response = httpClient.execute(httpGet);
			final HttpEntity httpEntity = response.getEntity();

			String result = EntityUtils.toString(httpEntity, "UTF-8");

			try {
				JSONObject messageObj = new JSONObject(result);
				String error = messageObj.getString("error");
				Log.i(LOG_TAG, error);
				return false;
			} catch (JSONException e) {
				// It's not an error
			}

			final ArrayList<ChatMessage> messages = new ArrayList<>();

			JSONArray chatArrayJSON = new JSONArray(result);
			Log.i(CATEGORIA, "Lendo "+chatArrayJSON.length()+" Mensagens...");

			for (int i = chatArrayJSON.length()-1; i >= 0; i--) {
				JSONObject messageObj = chatArrayJSON.optJSONObject(i);

				final ChatMessage chatMessage = new ChatMessage();
				chatMessage.setType(messageObj.getString("tipo_usuario"));
				chatMessage.setMessage(messageObj.getString("mensagem"));
				chatMessage.setAvatarUrl(messageObj.getString("avatar"));
				chatMessage.setTime(messageObj.getString("data_mensagem"));
				chatMessage.setSender(messageObj.getString("remetente"));

				Log.i(LOG_TAG, "Message text: " + chatMessage.getMessage());
				Log.i(LOG_TAG, "Message Type: " + chatMessage.getType());

				messages.add(chatMessage);
			}

			// The list is final and is no longer modified after this point, so the UI thread reads
			// the completed list.
			if(context != null) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.replaceAll(messages);
					}
				});
			}
			return true;
		} catch (IOException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		} catch (JSONException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		} catch (Exception e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		}

		return false;
	}

	/**
	 * Logs in with email and senha and returns the "id_ouvinte" text, or null. Both arguments must
	 * not be null, because they are compared before the try. Empty values return null without a
	 * request. Only the endpoint is logged and the parameters are left out.
	 */
	@SuppressLint("NewApi")
	public static String sendNovoLogin(String email, String senha) {
		String user = null;

		if(email.compareTo("") == 0 || senha.compareTo("") == 0) {
			return user;
		}

		String url = Uri.parse(BASE_URL + "ouvintes/login").buildUpon()
				.appendQueryParameter("email", email)
				.appendQueryParameter("senha", senha)
				.build().toString();
		// The url carries the password, so only the endpoint is logged
		Log.i(CATEGORIA, "Login URL: " + BASE_URL + "ouvintes/login");

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = null;
			policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			HttpGet httpGet = new HttpGet(url);
			Log.i("Puxando Dados", BASE_URL + "ouvintes/login");
			HttpResponse response = httpClient.execute(httpGet);

			String result = EntityUtils.toString(response.getEntity(), "UTF-8");

			JSONObject messageObj = new JSONObject(result);
			// getString also turns a numeric id into text, so 12 becomes "12".
			user = messageObj.getString("id_ouvinte");
			// getInt also reads a numeric string such as "12". A non-numeric id such as "abc"
			// makes getInt throw after user is set, and the JSON handler then returns null.
			Log.i(LOG_TAG, "Ouvinte cadastrado: " + messageObj.getInt("id_ouvinte"));



			return user;
		} catch (IOException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		} catch (JSONException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
			return null;
		} catch (Exception e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		}

		// Reached after an IOException or any other exception caught before user was set, so the
		// result is null.
		return user;
	}

	/**
	 * Registers a new listener with name, email, password and the installation id, and returns the
	 * new "id_ouvinte" text or null. All three text arguments must not be null and not be empty.
	 * Unlike sendNovoLogin, a non-numeric id is returned as it is, because only getString reads
	 * it.
	 */
	public static String sendNovoCadastro(String nome, String email, String senha) {
		String user = null;
		if(email.compareTo("") == 0 || nome.compareTo("") == 0 || senha.compareTo("") == 0) {
			return user;
		}

		String url = Uri.parse(BASE_URL + "ouvintes/cadastro").buildUpon()
				.appendQueryParameter("nome", nome)
				.appendQueryParameter("email", email)
				.appendQueryParameter("senha", senha)
				.appendQueryParameter("id_device", Installation.id(RCAppApplication.getInstance()))
                .build().toString();
		// The url carries the password, so only the endpoint is logged
		Log.i(CATEGORIA, "Novo Cadastro Usuário: " + BASE_URL + "ouvintes/cadastro");

		StrictMode.ThreadPolicy policy = null;
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			HttpGet httpGet = new HttpGet(url);
			Log.i("Puxando Dados", BASE_URL + "ouvintes/cadastro");
			HttpResponse response = httpClient.execute(httpGet);

			String result = EntityUtils.toString(response.getEntity(), "UTF-8");

			JSONObject messageObj = new JSONObject(result);
			user = messageObj.getString("id_ouvinte");
			Log.i(LOG_TAG, "Ouvinte cadastrado: " + messageObj.getString("id_ouvinte"));


			return user;
		} catch (IOException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		} catch (JSONException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
			return null;
		} catch (Exception e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		}

		return user;
	}

	/**
	 * cadastroFacebook
	 * @param nome
	 * @param email
	 * @param ddd
	 * @param celular
	 * @param imagem
	 * @param facebookID
	 *
	 * @return id
	 */
	public static String sendSignup(String nome, String email, String ddd, String celular, String imagem, String facebookID) {
		// Only email and nome are required to be non-empty. The other values are sent as given,
		// together with the app id and the installation id. The id is returned only if
		// "ouvinte_cadastrado" also parses as a boolean. Otherwise the JSONException returns null
		// even though the id was already read.
		String id = null;
		if (email.compareTo("") == 0 || nome.compareTo("") == 0) {
			return id;
		}

		String url = Uri.parse(BASE_URL + "ouvintes/cadastroSimples").buildUpon()
				.appendQueryParameter("app", RCAppApplication.getInstance().getString(R.string.idRadio))
				.appendQueryParameter("email", email)
				.appendQueryParameter("nome", nome)
				.appendQueryParameter("ddd", ddd)
				.appendQueryParameter("celular", celular)
				.appendQueryParameter("imagem", imagem)
				.appendQueryParameter("facebook", facebookID)
				.appendQueryParameter("id_device", Installation.id(RCAppApplication.getInstance()))
				.build().toString();

		Log.i(CATEGORIA, "cadastroFacebook: " + url);

		StrictMode.ThreadPolicy policy = null;
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {

			HttpGet httpGet = new HttpGet(url);
			Log.i("Puxando Dados", url);
			HttpResponse response = httpClient.execute(httpGet);

			String result = EntityUtils.toString(response.getEntity(), "UTF-8");
			JSONObject messageObj = new JSONObject(result);

			id = messageObj.getString("id_ouvinte");
			boolean signup = messageObj.getBoolean("ouvinte_cadastrado");
			Log.i(LOG_TAG, "Ouvinte cadastrado: " + signup);

			return id;
		} catch (IOException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		} catch (JSONException e) {
			Log.e(CATEGORIA, e.getMessage(), e);
			return null;
		} catch (Exception e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		}

		return id;
	}

	/**
	 * Returns null only when the Ion request fails. An answer that is not a JSON array gives an
	 * empty list, and each array element becomes a Schedule with id, name and hours but no weekday
	 * or date.
	 */
	public static ArrayList<Schedule> downloadFavoritos(Context context, String id_ouvinte) {
		String url;
			url = Uri.parse(BASE_URL + "ouvintes/programasfavoritos").toString();
			// id_ouvinte and the app id are appended without escaping. Only spaces are replaced
			// afterwards.
			String parameters = "&app="+RCAppApplication.getInstance().getString(R.string.idRadio)+"&id_ouvinte="+id_ouvinte;

		url += parameters;
		url = url.replaceAll(" ", "%20");
		
		ArrayList<Schedule> programas = null;

		String programacaoJsonString;
		try {
			SmarterLog.i("Programacao URL: " + url);
			// Blocks the calling thread until the whole body has arrived as a string.
			programacaoJsonString = Ion.with(context).load(url).asString().get();
			SmarterLog.i(programacaoJsonString);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return programas;
		} catch (ExecutionException e) {
			e.printStackTrace();
			return programas;
		}

		JsonParser jsonParser = new JsonParser();
		programas = new ArrayList<Schedule>();

		JsonArray programacaoJsonArray;
		try {
			// An object answer, such as {"error":"x"}, fails this cast, and the caller gets an
			// empty list rather than null.
			programacaoJsonArray = (JsonArray) jsonParser.parse(programacaoJsonString);
		} catch (ClassCastException e) {
			// The answer is not a list, so there are no favorites
			e.printStackTrace();
			return programas;
		}

		Log.i(CATEGORIA, "Lendo " + programacaoJsonArray.size() + " Programacao...");
		int len = programacaoJsonArray.size();
		// As in downloadProgramacao, a non-numeric "idPrograma" or a missing key propagates out of
		// the loop to the caller.
		for (int i = 0; i < len; i++) {
			JsonObject programacaoObj = programacaoJsonArray.get(i).getAsJsonObject();
			
			Schedule programa = new Schedule();
			
			programa.setId(Integer.parseInt(programacaoObj.getAsJsonPrimitive("idPrograma").getAsString().trim()));
			programa.setNomePrograma(programacaoObj.getAsJsonPrimitive("programa").getAsString().trim());
			programa.setHoraInicio(programacaoObj.getAsJsonPrimitive("hora_inicial").getAsString().trim());
			programa.setHoraFinal(programacaoObj.getAsJsonPrimitive("hora_final").getAsString().trim());
			programas.add(programa);
		}
		return programas;
	}
	
	
	
	
	/**
	 * Favorites or unfavorites show id_programa for a logged-in listener with tipo M. favorite is
	 * sent as the text "true" or "false". It returns true only when "favoritado" is "1", whatever
	 * was requested, so an unfavorite answered with "0" returns false. Every failure also returns
	 * false.
	 */
	public static boolean novoFavoritar(String id_ouvinte, String id_programa, boolean favorite) {
		String url = BASE_URL + "programacao/favoritar&tipo=M";
		String parameters = "&app="+RCAppApplication.getInstance().getString(R.string.idRadio)+"&dispositivo="+ Installation.id(RCAppApplication.getInstance())+"&id_ouvinte="+id_ouvinte+"&programacao="+id_programa+"&favoritar="+String.valueOf(favorite);
		url += parameters;
		url = url.replaceAll(" ", "%20");
		Log.i(CATEGORIA, "Favoritar URL: " + url);

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = null;
			policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			HttpGet httpGet = new HttpGet(url);
			Log.i("Puxando Dados", url);
			HttpResponse response = httpClient.execute(httpGet);

			String result = EntityUtils.toString(response.getEntity(), "UTF-8");

			boolean fav = false;

			try {
				JSONObject messageObj = new JSONObject(result);
				// The flag is numeric, as doFavShow reads it from the same endpoint
				fav = messageObj.getString("favoritado").compareTo("1") == 0;
			} catch (JSONException e) {
				// An unreadable answer counts as not favorited
			}

			return fav;
		} catch (Exception e) {
			Log.e(CATEGORIA, e.getMessage(), e);
		}

		return false;
	}





	/**
	 * Loader that refreshes the radio's data into ConBancoDeDados, using that database's stored
	 * date as the update stamp. It builds its own Radio and never touches the application's radio
	 * details.
	 */
	public static class DownloadDados  extends AsyncTaskLoader<String[]> {

		/**
		 * loadInBackground returns this field. onStartLoading delivers it at once when it is not
		 * null, and starts a new load on every start while it is null.
		 */
		private String[] elements = null;

		private String idRadio;
		private String path;
		
		public DownloadDados(Context context, String idRadio, String path) {
			super(context);
			this.idRadio = idRadio;
			this.path = path;

		}

		@Override
		protected void onStartLoading() {

			if (elements != null) {
				deliverResult(elements);
			}


			// takeContentChanged also clears the pending change flag. A cached result is therefore
			// delivered and then reloaded only when a change was reported.
			if (takeContentChanged() || elements == null) {
				forceLoad();
			}
		}

		@SuppressLint("NewApi")
		@Override
		public String[] loadInBackground() {
			// Runs on the loader's worker thread. The StrictMode relaxation below applies only to
			// that thread.
			Log.i(LOG_TAG, "downloadJson: " + URLMAIN);
			StrictMode.ThreadPolicy policy = null;
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
				policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				DownloadImagem downloadImagem = new DownloadImagem();

				HttpClient httpClient = new DefaultHttpClient(httpParameters);
					// The connection is opened before the request because getDate provides the
					// "data" parameter. It is closed in both status branches below.
					ConBancoDeDados conBancoDeDados = new ConBancoDeDados(this.getContext());
					String url = URLMAIN + "?radio=" + this.idRadio + "&data="+conBancoDeDados.getDate();
				url = url.replaceAll(" ", "%20");
				HttpGet httpGet = new HttpGet(url);
				Log.i("Enviando Dados", url);
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity httpEntity = response.getEntity();
				String result = EntityUtils.toString(httpEntity);
				Radio radio = new Radio();
				Log.i(LOG_TAG, result);
				JSONObject temp = null;
				temp = new JSONObject(result);

				int status = temp.getInt("status");

				if (status == 1) {
					String texto_sms = temp.getString("texto_sms");
					String nomefantasia = temp.getString("nomefantasia");
					// The value is read only to require the key: a missing "corfundo" throws
					// JSONException before anything is written to the database.
					temp.getString("corfundo");
					String textorotativo = temp.getString("textorotativo");
					String compartilhamento = temp.getString("compartilhamento");
					String data = temp.getString("data");

					String audio_whatsapp = temp.getString("audio_whatsapp");
					String audio_play = temp.getString("audio_play");
					String click_splash = temp.getString("click_splash");
					String num_whatsapp = temp.getString("num_whatsapp");
					String logo_splash = temp.getString("logo_splash");
					String sms = temp.getString("sms");


					radio.setAudio_whatsapp(audio_whatsapp);
					radio.setAudio_play(audio_play);
					radio.setClick_splash(click_splash);
					radio.setNum_whatsapp(num_whatsapp);
					radio.setLogo_splash(logo_splash);



					//Populate Radio
					radio.setLastUpdate(data);
					radio.setTextoCompartilhamento(compartilhamento);
					radio.setTextoRotativo(textorotativo);
					radio.setTextoSms(texto_sms);
					radio.setNomeFantasia(nomefantasia);
					radio.setStatus(status);
					radio.setSms(sms);

					// The insert must come before close, and it happens before "logo" is read. A
					// missing logo key therefore still leaves the row inserted, but it shows the
					// retry toast.
					conBancoDeDados.insertRadio(radio);
					conBancoDeDados.close();


					String logo = temp.getString("logo");
					//Downloading logo
					downloadImagem.DownloadFromUrl(logo,this.path+"/logo.jpg");
					downloadImagem.DownloadFromUrl(logo_splash,this.path+"/logo_splash.png");
				} else {
					conBancoDeDados.close();
				}


			} catch (IOException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
			} catch (JSONException e) {
				Log.e(LOG_TAG, e.getMessage(), e);

				// Toasts can only be shown from a thread with a looper
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getContext(), "Tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
					}
				});
			}

			// Returned after success or failure alike, so callers cannot tell from the result
			// whether the refresh happened.
			return elements;
		}
	}


	/**
	 * Fetches footer text on a new thread and hands it to onUI on the activity's UI thread.
	 * Subclasses supply onUI.
	 */
	public static abstract class InformacoesRodape {

		/**
		 * Both start as empty strings, so onUI receives "" for any part that was not requested or
		 * not found. The values persist across run calls on the same instance, so a failed show
		 * lookup keeps the previous show name.
		 */
		private String radio = "";
		private String musica = "";

		/**
		 * Only 1 and 2 narrow the work. Any other value, such as 5, fetches both parts like 0,
		 * because the checks below are written as "not 2" and "not 1".
		 */
		private final int whoToGet;

		/**
		 * 0 = Radio and Music
		 * 1 = Radio (current show) only
		 * 2 = Songs only
		 *
		 * @param whoToGet
		 */
		public InformacoesRodape(int whoToGet) {
			this.whoToGet = whoToGet;
		}

		public void run(final Activity activity) {
			// The downloads below block, which is why they run on a separate thread. The thread is
			// started and never joined.
			Thread thread = new Thread() {
				@Override
				public void run() {

					if (whoToGet != 2) {
						Schedule actualShow = Downloader.downloadProgramaAtual();
						Log.i(LOG_TAG, "is Actual Show null? " + (actualShow == null));

						// A missing current show keeps the previous name, or "", instead of
						// clearing it.
						if (actualShow != null)
							radio = actualShow.getNomePrograma();
					}
					if (whoToGet != 1)
						musica = Downloader.getInformacoesRDS(activity);


					// Posted only after both downloads have finished, so onUI sees the final
					// values of both fields.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onUI(musica, radio);
						}
					});

				}
			};
			thread.start();
		}

		/**
		 * Called on the UI thread with the song text first and the show name second, the reverse
		 * of the field declaration order.
		 */
		public abstract void onUI(String musica, String radio);

	}
}
