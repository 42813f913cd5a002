/*
 * The first call reads or creates the file; later calls return the static cached value without
 * touching the disk.
 */
package br.com.cyroto.rcappmundo.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * One id per installation, sent to the server as the device id. It is made on the first call and
 * kept in the app's files dir, so it stays the same across restarts.
 */
public class Installation {
	private static final String FILE_NAME = "INSTALLATION";
	private static String id;

	/**
	 * synchronized so two first calls cannot both find the file missing and write different ids.
	 */
	public static synchronized String id(Context context) {
		if (id == null) {
			File file = new File(context.getFilesDir(), FILE_NAME);
			try {
				if (!file.exists()) {
					FileOutputStream out = new FileOutputStream(file);
					out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
					out.close();
				}
				RandomAccessFile in = new RandomAccessFile(file, "r");
				// The whole file is read, so the id is exactly its contents, a 36-character UUID
				// string when written here.
				byte[] bytes = new byte[(int) in.length()];
				in.readFully(bytes);
				in.close();
				id = new String(bytes, "UTF-8");
			} catch (IOException e) {
				// A file that cannot be read or written ends the call with an unchecked exception
				// instead of returning null.
				throw new RuntimeException(e);
			}
		}
		return id;
	}
}
