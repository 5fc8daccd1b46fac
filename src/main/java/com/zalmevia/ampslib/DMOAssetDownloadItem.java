package com.zalmevia.ampslib;

/**
 * The fields are package-private for DMOAssetDownloader; only userInfo has a getter.
 */
public class DMOAssetDownloadItem {
	final String url;
	final String destination;
	final long fileSize;
	private final String userInfo;

	// Unpacking an archive is left to the caller, so the archive flags are not kept here.
	public DMOAssetDownloadItem(String url, String destination, boolean isArchive, boolean extractToSubdirectory, boolean overwrite, long fileSize, String userInfo) {
		this.url = url;
		this.destination = destination;
		this.fileSize = fileSize;
		this.userInfo = userInfo;
	}

	public String getUserInfo() {
		return userInfo;
	}
}
