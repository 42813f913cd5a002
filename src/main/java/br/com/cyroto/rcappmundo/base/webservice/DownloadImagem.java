/*
 * Both methods pass the URL and target straight to Downloader.downloadAppColor with null as its
 * first and last arguments, so they behave the same.
 */
package br.com.cyroto.rcappmundo.base.webservice;

/**
 * Saves what a URL serves (images, audio clips) into a file.
 */
public class DownloadImagem {

	public void DownloadFromUrl(String url, String fileName) {
		Downloader.downloadAppColor(null, url, fileName, null);
	}

	public void DownloadFileFromUrl(String url, String path) {
		Downloader.downloadAppColor(null, url, path, null);
	}
}
