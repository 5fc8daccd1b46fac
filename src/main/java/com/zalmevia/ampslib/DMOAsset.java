/*
 * Holds one catalog entry's fields behind getters and setters and renders them as the single
 * description() line. Several fields, such as device, locale, quality and screen size, have
 * setters but no getters, so they leave the object only through that line.
 */
package com.zalmevia.ampslib;

public class DMOAsset {
	public enum DMOAssetDeploymentType {
		AssetTypeRequired
	};

	private String assetName;
	private String fileName;
	private String userAssetType;
	private boolean archive;
	private boolean extractToSubdirectory;
	private String device;
	private boolean downloaded;
	private String locale;
	private String quality;
	private String screenSize;
	/**
	 * Written as size= in description(), next to sizeUncomp= for fileSizeUncompressed; both print
	 * as plain decimal numbers.
	 */
	private long fileSizeOnServer;
	private long fileSizeUncompressed;
	private String assetVersion;
	private boolean verified;
	/**
	 * The URL that description() writes last, the one value read back up to ']' instead of to a
	 * comma.
	 */
	private String URLSource;
	/**
	 * Not part of description(), so it is not carried through a saved catalog line.
	 */
	private DMOAssetDeploymentType deploymentType;

	/**
	 * One line that DMOAssetManager.restoreLocalAssetCatalogStateFromFileAtPath reads back field
	 * for field: each value runs up to the next comma, the URL up to the closing bracket.
	 */
	public String description() {
		// Field order and labels here must match what the restore parses. A comma in any value but
		// the URL, or a ']' in the URL, would cut that value short on read-back, and null fields
		// are written as the text null.
		return "DMOAsset [asset=" + assetName + ", ver=" + assetVersion + ", quality=" + quality + ", type=" + userAssetType + ", device=" + device
				+ ", name=" + fileName + ", size=" + fileSizeOnServer + ", sizeUncomp=" + fileSizeUncompressed + ", language=" + locale
				+ ", screenSize=" + screenSize + ", isArchive=" + archive + ", extractToSubdirectory=" + extractToSubdirectory
				+ ", isDownloaded=" + downloaded + ", isVerified=" + verified + ", urlSource=" + URLSource + "]";
	}

	public String getAssetName() {
		return assetName;
	}

	public void setAssetName(String assetName) {
		this.assetName = assetName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setUserAssetType(String userAssetType) {
		this.userAssetType = userAssetType;
	}

	public boolean isArchive() {
		return archive;
	}

	public void setArchive(boolean archive) {
		this.archive = archive;
	}

	/**
	 * Named without an is prefix, unlike the other boolean getters.
	 */
	public boolean extractToSubdirectory() {
		return extractToSubdirectory;
	}

	public void setExtractToSubdirectory(boolean extractToSubdirectory) {
		this.extractToSubdirectory = extractToSubdirectory;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

	public long getFileSizeOnServer() {
		return fileSizeOnServer;
	}

	public void setFileSizeOnServer(long fileSizeOnServer) {
		this.fileSizeOnServer = fileSizeOnServer;
	}

	public long getFileSizeUncompressed() {
		return fileSizeUncompressed;
	}

	public void setFileSizeUncompressed(long fileSizeUncompressed) {
		this.fileSizeUncompressed = fileSizeUncompressed;
	}

	public String getAssetVersion() {
		return assetVersion;
	}

	public void setAssetVersion(String assetVersion) {
		this.assetVersion = assetVersion;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public String getURLSource() {
		return URLSource;
	}

	public void setURLSource(String URLSource) {
		this.URLSource = URLSource;
	}

	public void setDeploymentType(DMOAssetDeploymentType deploymentType) {
		this.deploymentType = deploymentType;
	}
}
