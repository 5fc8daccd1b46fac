/*
 * Runs one item's transfer. After the listeners hear of the start, a new thread GETs the URL and
 * streams it in chunks to the destination with a progress call per chunk. It finishes with a
 * complete, failed or cancelled call, deleting the destination file on failure or cancel.
 * cancelDownload may come from any thread, and the HTTP client's connection manager is shut down
 * however the transfer ends.
 */
package com.zalmevia.ampslib;

import android.util.Log;

import com.zalmevia.sslsocket.ConnectionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Fetches one item's URL into its destination on a thread of its own and tells the listeners.
 */
public class DMOAssetDownloader {
	/**
	 * Read size per pass: an 800000-byte file takes at least 98 reads, the last of 5376 bytes when
	 * each read fills the buffer.
	 */
	private static final int CHUNK_SIZE = 8192;

	private final DMOAssetDownloadItem item;
	/**
	 * Copy-on-write, so the download thread can iterate while another thread adds a listener; a
	 * listener added late misses the earlier calls.
	 */
	private final List<DMOAssetDownloadListener> listeners = new CopyOnWriteArrayList<DMOAssetDownloadListener>();
	private volatile boolean cancelled = false;
	private volatile HttpGet request;

	public DMOAssetDownloader(DMOAssetDownloadItem item) {
		this.item = item;
	}

	public void addDownloadListener(DMOAssetDownloadListener listener) {
		listeners.add(listener);
	}

	public DMOAssetDownloadItem getItem() {
		return item;
	}

	// Reports the start before returning, so the caller's count of running downloads is current;
	// the transfer itself runs on a new thread.
	public void startDownload() {
		for (DMOAssetDownloadListener listener : listeners) {
			listener.onDownloadStarted(item.getUserInfo(), this);
		}
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}).start();
	}

	// The download thread stops at its next chunk (or its blocked read fails) and reports the cancel.
	public void cancelDownload() {
		cancelled = true;
		// Read once into a local so the null check and abort use the same request; a cancel that
		// comes before the request exists is caught by the check in download().
		HttpGet running = request;
		if (running != null) {
			running.abort();
		}
	}

	private void download() {
		HttpClient client = ConnectionHelper.getHttpClient();
		File file = new File(item.destination);
		try {
			request = ConnectionHelper.getHttpGetRequest(item.url);
			if (cancelled) {
				throw new IOException("cancelled");
			}
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// Any status but 200 becomes a failure whose message carries the code, e.g. "HTTP 404
			// for " plus the URL.
			if (status != 200) {
				throw new IOException("HTTP " + status + " for " + item.url);
			}
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream in = response.getEntity().getContent();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[CHUNK_SIZE];
				int count;
				// The flag is tested before each read, so a cancel ends the loop after at most one
				// more chunk; an aborted request makes a blocked read throw instead.
				while (!cancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					for (DMOAssetDownloadListener listener : listeners) {
						listener.onDownloadProgressUpdate(item.getUserInfo(), count, item.fileSize);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (!cancelled) {
				for (DMOAssetDownloadListener listener : listeners) {
					listener.onDownloadComplete(item.getUserInfo());
				}
				return;
			}
		} catch (Exception e) {
			// An exception while cancelled, such as the one abort causes, is reported as a cancel
			// below, not as a failure.
			if (!cancelled) {
				Log.e(DMOConstants.TAG, "Download failed: " + item.url, e);
				file.delete();
				for (DMOAssetDownloadListener listener : listeners) {
					listener.onDownloadFailed(item.getUserInfo(), e);
				}
				return;
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		file.delete();
		for (DMOAssetDownloadListener listener : listeners) {
			listener.onDownloadCancelled(item.getUserInfo());
		}
	}
}
