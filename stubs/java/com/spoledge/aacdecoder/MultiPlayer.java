/*
 * Stand-in for the AAC stream decoder library (decoding and audio output are a device's, not
 * rebuilt here): only the members this app calls. The network part is real: playAsync reads the
 * stream on its own thread and reports to the callback as the data arrives; nothing is decoded or
 * played aloud.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class MultiPlayer {
	private final PlayerCallback callback;
	private final int audioBufferCapacityMs;
	private final int decodeBufferCapacityMs;
	private boolean metadataEnabled = true;
	private boolean responseCodeCheckEnabled = true;
	private volatile boolean stopped;
	private Thread thread;

	public MultiPlayer(PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
		this.callback = callback;
		this.audioBufferCapacityMs = audioBufferCapacityMs;
		this.decodeBufferCapacityMs = decodeBufferCapacityMs;
	}

	public void setMetadataEnabled(boolean enabled) {
		metadataEnabled = enabled;
	}

	public void setResponseCodeCheckEnabled(boolean enabled) {
		responseCodeCheckEnabled = enabled;
	}

	/**
	 * Starts reading url on a new thread; throws IllegalStateException while the last one still runs.
	 */
	public synchronized void playAsync(final String url) {
		if (thread != null && thread.isAlive()) {
			throw new IllegalStateException("The player is still playing");
		}
		stopped = false;
		thread = new Thread("MultiPlayer") {
			@Override
			public void run() {
				play(url);
			}
		};
		thread.start();
	}

	/** Ends the playing thread after the data it is reading. */
	public synchronized void stop() {
		stopped = true;
	}

	private void play(String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(decodeBufferCapacityMs * 10);
			connection.setReadTimeout(decodeBufferCapacityMs * 10);
			if (metadataEnabled) {
				connection.setRequestProperty("Icy-MetaData", "1");
			}
			InputStream in = connection.getInputStream();
			if (responseCodeCheckEnabled && connection instanceof HttpURLConnection
					&& ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Stream answered " + ((HttpURLConnection) connection).getResponseCode());
			}
			if (metadataEnabled) {
				for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
					if (header.getKey() != null && header.getKey().toLowerCase().startsWith("icy-")) {
						callback.playerMetadata(header.getKey().toLowerCase(), header.getValue().get(0));
					}
				}
			}
			callback.playerStarted();
			try {
				byte[] buffer = new byte[4096];
				while (!stopped && in.read(buffer) != -1) {
					callback.playerPCMFeedBuffer(true, audioBufferCapacityMs, audioBufferCapacityMs);
				}
			} finally {
				in.close();
			}
			callback.playerStopped(100);
		} catch (Throwable t) {
			callback.playerException(t);
		}
	}
}
