package com.zalmevia.ampslib;

public interface DMOAssetDownloaderDelegateProtocol {
	void onAssetDownloadStarted(String userInfo);

	void onAssetDownloadCancelled(String userInfo);

	void onAssetDownloadComplete(String userInfo);

	void onAssetDownloadFailed(String userInfo, Exception error);

	// Bytes received since the previous update.
	void onAssetDownloadProgressUpdate(String userInfo, float bytesDownloaded);

	/**
	 * It has no userInfo because it concerns all queued downloads together.
	 */
	void onAssetDownloadAllFinished();

	// Percentage of everything queued through resumeDownloadingAssets.
	void onAssetDownloadTotalProgressUpdate(float totalProgress);
}
