/*
 * Keeps the radio's data in SQLite as one row: its update date beside the whole Radio as Gson
 * JSON. insertRadio replaces that row and getDate reads its date back.
 */
package br.com.cyroto.rcappmundo.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.cyroto.rcappmundo.base.models.Radio;

import com.google.gson.Gson;

/**
 * The app's local store of the radio's data, as Downloader.DownloadDados last received it.
 */
public class ConBancoDeDados extends SQLiteOpenHelper {
	private static final String DATABASE = "rcappmundo.db";

	public ConBancoDeDados(Context context) {
		super(context, DATABASE, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One table, with no key, that insertRadio keeps at a single row.
		db.execSQL("CREATE TABLE radio (updated_at TEXT, dados TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Keeps only the given radio.
	 */
	public void insertRadio(Radio radio) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("updated_at", radio.getUpdated_at());
		values.put("dados", new Gson().toJson(radio));
		// If anything before setTransactionSuccessful throws, endTransaction rolls back the delete
		// as well.
		db.beginTransaction();
		try {
			db.delete("radio", null, null);
			db.insert("radio", null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The stored radio's update date, or "" when none is stored.
	 */
	public String getDate() {
		Cursor cursor = getReadableDatabase().query("radio", new String[] {"updated_at"}, null, null, null, null, null);
		try {
			return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
		} finally {
			// Closing in finally frees the cursor even when reading throws.
			cursor.close();
		}
	}
}
