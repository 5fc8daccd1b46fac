package com.zalmevia.ampslib;

/**
 * Every callback but onDownloadStarted comes on the download thread.
 */
public interface DMOAssetDownloadListener {
	void onDownloadStarted(String userInfo, DMOAssetDownloader downloader);

	void onDownloadComplete(String userInfo);

	void onDownloadCancelled(String userInfo);

	void onDownloadFailed(String userInfo, Exception ex);

	// bytesDownloaded is the size of the chunk just written; currentFileSize the expected file size.
	void onDownloadProgressUpdate(String userInfo, int bytesDownloaded, long currentFileSize);
}
