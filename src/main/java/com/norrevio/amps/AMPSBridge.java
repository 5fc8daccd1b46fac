/*
 * Connects a Unity game to a remote asset catalog and downloader. Unity calls InitAMPS first, then
 * GetAsset to find a local file path or DownloadAsset to fetch one, and results come back as JSON
 * strings sent to a named Unity object and method. Catalog state lives in three flags set by
 * UpdateAssetCatalog and the two catalog callbacks. Downloads asked for before the catalog is
 * current are queued, then replayed or failed when the catalog fetch ends. Each download carries a
 * JSON userInfo string naming the asset and the Unity receiver, which the download callbacks parse
 * to route their messages. InitAMPS must run before any other instance method, since it creates
 * the asset manager and the deferred list.
 */
package com.norrevio.amps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.util.Log;

import com.zalmevia.ampslib.DMOAsset;
import com.zalmevia.ampslib.DMOAssetDownloaderDelegateProtocol;
import com.zalmevia.ampslib.DMOAssetManager;
import com.zalmevia.ampslib.DMOAssetManagerDelegateProtocol;
import com.zalmevia.ampslib.DMOConstants;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class AMPSBridge implements DMOAssetManagerDelegateProtocol, DMOAssetDownloaderDelegateProtocol {

	/**
	 * Both the read chunk and the output stream buffer size used by UnzipFile: 64 KiB.
	 */
	private static final int UNZIP_BUFFER_SIZE = 65536;
	private static final String AMPS_CATALOG_FILE = "/AMPSCatalog.txt";

	/**
	 * Shared by the static accessor; the constructor also stores itself here, so the last
	 * AMPSBridge built is the one instance() returns.
	 */
	private static AMPSBridge		_instance;
	/**
	 * Static, and replaced on each instance() call. IsNetworkReachable reads it to reach the
	 * connectivity service, so instance(context) must have been called before any network check.
	 */
	private static Context 			_context;
	// Set from InitAMPS.
    private String 					_docsDirectory;

	private DMOAssetManager			_assetManager;

	/**
	 * Running count of bytes received per asset name, kept as decimal strings.
	 * onAssetDownloadStarted resets an entry to "0" and each progress callback adds to it.
	 */
	private HashMap<String, String>	_fileDownloadSize;

	/**
	 * userInfo JSON strings of downloads asked for while IsReady() was false.
	 */
	private ArrayList<String>		_deferredDownloadList;

	/**
	 * Catalog flags: whether any catalog is loaded, whether it was confirmed by a server fetch,
	 * and whether a server fetch is in progress.
	 */
	private boolean _hasAssetCatalog;
	private boolean _assetCatalogIsLatest;
	private boolean _waitingForAssetCatalog;

	// Set from InitAMPS.
	private boolean _wifiOnly;

	/**
	 * Returns the shared bridge, creating it on first use; the context is overwritten even when
	 * the instance already exists.
	 */
	public static AMPSBridge instance(Context context) {
		if (_instance == null) {
			_instance = new AMPSBridge();
		}
		_context = context;
		return _instance;
	}

	public AMPSBridge(){
		_fileDownloadSize 		= new HashMap<String, String>();
		_instance 				= this;
	}

	public void InitAMPS(String AmazonAppKey, String AmazonCatalogServerAddress, String AmazonAppIdentifier, 
						 String AmazonAssetServerAddress, String AmazonAssetServerFilePath, String bundleIdentifier,
						 String docsDirectory, boolean wifiOnly, int maxConcurrentDownloads, boolean debugLogging) {

		// Sets a static library flag, which also decides whether DebugLog prints the messages it
		// marks as spam.
		DMOConstants.DEBUG_LOGGING 	= debugLogging;
		_deferredDownloadList 		= new ArrayList<String>();
		_docsDirectory 				= docsDirectory;

		_assetManager = new DMOAssetManager(docsDirectory,
				AmazonAppKey,
				AmazonAppIdentifier,
				bundleIdentifier,
		        AmazonCatalogServerAddress,
		        AmazonAssetServerAddress,
		        AmazonAssetServerFilePath);

		DebugLog("---AMPS Manager created: [" + AmazonAppKey + "]" +
				 "[" + AmazonCatalogServerAddress + "]" +
				 "[" + AmazonAppIdentifier + "]" +
				 "[" + bundleIdentifier + "]" +
				 "[" + AmazonAssetServerAddress + "]" +
				 "[" + AmazonAssetServerFilePath + "]", false );

		_wifiOnly = wifiOnly;
		_assetManager.setNetworkUseWifiOnly(wifiOnly);
		_assetManager.setMaxConcurrentDownloads(maxConcurrentDownloads);

		_hasAssetCatalog 		= false;
		_assetCatalogIsLatest 	= false;
		_waitingForAssetCatalog = false;

		// Starts a server catalog fetch without reading the cached file first; with no network
		// nothing is requested and IsReady() stays false.
		UpdateAssetCatalog(false);
	}

	public boolean IsReady(){
		// True only after a successful server fetch and while no newer fetch is pending; a failed
		// fetch, or going offline with a catalog, makes it false.
		return (_hasAssetCatalog && _assetCatalogIsLatest && !_waitingForAssetCatalog);
	}

	public void SaveAssetCatalog(){

		// Without a catalog there is nothing to write, so nothing happens; a write error is only
		// logged.
		if (_hasAssetCatalog){
			String catalogPath = GetCatalogFilename();
			DebugLog("---Saving AMPS Asset catalog to: " + catalogPath, true);
			try {
				_assetManager.saveLocalAssetCatalogStateToFileAtPath(catalogPath);
			} catch (IOException e) {
				DebugLog("---Error saving AMPS asset catalog to disk", false);
			}
		}
	}

	/**
	 * Returns the full path of a downloaded asset, or null. Example: a catalog is loaded but not
	 * current, so the bridge is not ready; with allowStaleAsset true a downloaded asset's path is
	 * still returned, and latestAssetOnly has no effect because the newer-version check runs only
	 * when ready. When ready and latestAssetOnly is true, an asset the server has a newer version
	 * of yields null.
	 */
	public String GetAsset(String assetName, boolean allowStaleAsset, boolean latestAssetOnly){
		boolean assetIsReady = IsReady();
		String assetPath = null;

		if (assetIsReady || (allowStaleAsset && _hasAssetCatalog)){
			DMOAsset assetItem = _assetManager.assetNamed(assetName);
			if (assetItem != null && assetItem.isDownloaded() &&
					!(assetIsReady && latestAssetOnly && _assetManager.serverHasNewerVersionForAssetNamed(assetName))){
				assetPath = _docsDirectory + "/" + assetItem.getFileName();
			}
		}

		return assetPath;
	}

	/**
	 * The result arrives later through unityMessageObject.unityMessageMethod as JSON with asset,
	 * status and data. The statuses sent are NotReachable, NoSpace, Failed, Started, Progress,
	 * Cancelled and Success.
	 */
	public void DownloadAsset(String assetName, String unityMessageObject, String unityMessageMethod){
		String userInfoString = GetUserInfoString(assetName, unityMessageObject, unityMessageMethod);
		DownloadAssetInternal(assetName, userInfoString);
	}

	public void StopAllDownloads(){
		_assetManager.stopAllDownloads();
	}

	private void DebugLog(String msg, boolean spam){
		// Messages marked spam print only when debug logging is on; others always print, tagged
		// with the class name.
		if (!spam || DMOConstants.DEBUG_LOGGING) {
			Log.d(this.getClass().getSimpleName(), msg);
		}
	}

	/**
	 * Mobile data counts only when wifiOnly was false at init; any other network type, such as
	 * ethernet, counts as unreachable.
	 */
	private boolean IsNetworkReachable(){
		boolean networkIsReachable = false;

	     ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo ni = cm.getActiveNetworkInfo();
	     if (ni != null && ni.isConnected()){
	          int networkType = ni.getType();
	          if ((networkType == ConnectivityManager.TYPE_MOBILE && !_wifiOnly)
	                  || networkType == ConnectivityManager.TYPE_WIFI){
	        	      networkIsReachable = true;
	          }
	     }

	     return networkIsReachable;
	}

	private String GetCatalogFilename() {
		return _docsDirectory + AMPS_CATALOG_FILE;
	}

	/**
	 * The three values are inserted as-is between quotes; GetUserInfoKey and SendUnityMessage
	 * parse this string back.
	 */
	private String GetUserInfoString(String assetName, String unityMessageObject, String unityMessageMethod){
		return "{\"assetName\":\"" + assetName + "\",\"unityObject\":\"" + unityMessageObject + "\",\"unityMethod\":\"" + unityMessageMethod + "\"}";
	}

	/**
	 * Unlike the userInfo string, each value here is escaped and quoted by JSONObject.quote.
	 * Example: asset "a.zip", status "Progress" and data "0.5" give
	 * {"asset":"a.zip","status":"Progress","data":"0.5"}.
	 */
	private String GetSendMessageString(String assetName, String status, String data){
		return "{\"asset\":" + JSONObject.quote(assetName) + ",\"status\":" + JSONObject.quote(status) + ",\"data\":" + JSONObject.quote(data) + "}";
	}

	/**
	 * Returns null when the JSON can't be parsed or the key is absent, since get throws
	 * JSONException for a missing key.
	 */
	private String GetUserInfoKey(String userInfoJson, String key){
		String value = null;
		try {
			JSONObject userInfoJsonObject = new JSONObject(userInfoJson);
			value = (String) userInfoJsonObject.get(key);
		} catch (JSONException jsonException) {
			DebugLog("---Exception parsing AMPS userInfo JSON: " + jsonException.toString(), false);
		}
		return value;
	}

	/**
	 * If the JSON is bad or any of the three keys is missing, only a log line is written and Unity
	 * gets no message.
	 */
	private void SendUnityMessage(String userInfoJson, String status, String data){

		String assetName = null;
		String unityMessageObject = null;
		String unityMessageMethod = null;
		try {
			JSONObject userInfoJsonObject = new JSONObject(userInfoJson);

			assetName = (String) userInfoJsonObject.get("assetName");
			unityMessageObject = (String) userInfoJsonObject.get("unityObject");
			unityMessageMethod = (String) userInfoJsonObject.get("unityMethod");
		} catch (JSONException jsonException) {
			DebugLog("---Exception parsing AMPS userInfo JSON: " + jsonException.toString(), false);
			return;
		}

		String messageString = GetSendMessageString(assetName, status, data);
		UnityPlayer.UnitySendMessage(unityMessageObject, unityMessageMethod, messageString);
		DebugLog("---AMPS Message Sent back to Unity: " + messageString, true);
	}

	/**
	 * Does nothing while a fetch is pending, so repeated calls don't start parallel fetches. With
	 * attemptToUseCache, a restored file sets _hasAssetCatalog before the network check.
	 */
	private void UpdateAssetCatalog(boolean attemptToUseCache){
		if (!_waitingForAssetCatalog){

			boolean performServerCheck = false;

			if (attemptToUseCache){
				String catalogPath = GetCatalogFilename();
				try {
					_assetManager.restoreLocalAssetCatalogStateFromFileAtPath(catalogPath);
					DebugLog("Loaded locally cached AMPS catalog", true);
					_hasAssetCatalog = true;
				} catch (IOException e) {
					DebugLog("Local AMPS catalog not found at path: " + catalogPath + ".  Will request a new one", false);
				}
			}

			if (IsNetworkReachable()){

				// If we have no local copy, ensure server check.
				if(!_hasAssetCatalog){
					performServerCheck = true;
				}

				// Set before the request, so IsReady() is false and new downloads are queued until
				// a catalog callback clears it.
				_waitingForAssetCatalog = true;
				_assetManager.downloadAssetCatalogFromServerBuildAssetCatalog(performServerCheck, this);
			} else if (_hasAssetCatalog){
				// Offline with a catalog: it stays usable for stale lookups, but IsReady() stays
				// false.
				_assetCatalogIsLatest = false;
			}
		}
	}

	private void DownloadAssetInternal(String assetName, String userInfoString){

		// A null name means a replay from the deferred list, where only the userInfo string was
		// kept.
		if (assetName == null) {
			assetName = GetUserInfoKey(userInfoString, "assetName");
			if (assetName == null) {
				SendUnityMessage(userInfoString, "Failed", "Internal Error. Unable to parse assetName from userInfo JSON");
				return;
			}
		}

		// Reachability is checked before readiness, so offline requests get NotReachable at once
		// instead of being queued.
		if (!IsNetworkReachable()){
			DebugLog("Invalid network reachability when trying to download AMPS asset: " + assetName, true);
			SendUnityMessage(userInfoString, "NotReachable", "");
			return;
		}

		if (!IsReady()){
			// Queued until the catalog callback replays it, or reports it failed if the fetch fails.
			UpdateAssetCatalog(false);
			_deferredDownloadList.add(userInfoString);
			return;
		}

		if (!SufficientSpaceForAssetOnServer(assetName)){
			DebugLog("Not enough space to download AMPS asset: " + assetName, true);
			SendUnityMessage(userInfoString, "NoSpace", "");
			return;
		}

		// Perform the download.
		try {

			// Asks for the latest version by name when the catalog knows one; otherwise the
			// manager chooses. Progress and completion arrive through this object's delegate
			// methods with the same userInfo string.
			String latestVersion = _assetManager.latestVersionForAssetNamed(assetName);
			if(latestVersion != null){
				_assetManager.downloadAssetNamed(assetName, latestVersion, userInfoString, this);
			} else {
				_assetManager.downloadAssetNamed(assetName, userInfoString, this);
			}

			DebugLog("Requested download of AMPS asset: " + assetName, true);
		} catch(RuntimeException e){
			DebugLog("Exception trying to download AMPS asset: " + e.toString(),false );
			SendUnityMessage(userInfoString, "Failed", e.toString());
		}
	}

	/**
	 * Returns true for an asset missing from the catalog. Example: an archive of 40,000,000 bytes
	 * is counted as 100,000,000. With a minimum free space of 10, the need becomes 100,000,000 +
	 * 10 × 1024 × 1024 = 110,485,760 bytes. That must not exceed the free blocks times the block
	 * size of the docs directory's file system.
	 */
	private boolean SufficientSpaceForAssetOnServer(String assetName) {

		boolean enoughSpace = true;
		DMOAsset assetItem = _assetManager.assetNamed(assetName);
		if (assetItem != null){
			long fileSizeOnServer = assetItem.getFileSizeOnServer();
			if (assetItem.isArchive()) {
				// It is an archive. Allow room for packed + extracted files (2.5x).
				fileSizeOnServer = (long) (fileSizeOnServer * 2.5);
			}

			long assetSizeOnServer = fileSizeOnServer;
			assetSizeOnServer += _assetManager.getMinFileSpace() * 1024 * 1024; // Be sure we keep some room on disk free.

			// Get available disk space
			StatFs iStat = new StatFs(_docsDirectory);
			// Cast to long before multiplying, so the product of the two int values can't wrap
			// past 2 GiB.
			long bytesAvailable = (long)iStat.getAvailableBlocks() * iStat.getBlockSize();

			DebugLog("---AMPS Asset: " + assetName + " requires an est: " + assetSizeOnServer + " bytes on disk.  Bytes available: " + bytesAvailable, true);
			if (assetSizeOnServer > bytesAvailable){
				enoughSpace = false;
			}
		}

		return enoughSpace;
	}

    /**
     * Extracts each entry of the zip at filepath into the zip's own folder, then closes and
     * deletes the zip even if extraction stopped. Errors while extracting are logged here rather
     * than thrown; only opening or closing the zip can throw to the caller.
     */
    private static void UnzipFile( String filepath, boolean useZipFilenameAsDestFolder) throws ZipException, IOException
    {
		String[] stringParts = filepath.split("/");
		if (stringParts.length < 1) {
			return;
		}
		// Cuts the last path segment but keeps the trailing slash: "/docs/packs/a.zip" gives
		// "/docs/packs/".
		String currentLocation = filepath.substring(0, filepath.length() - stringParts[stringParts.length - 1].length());

		File file = new File(filepath);
		ZipFile zip = new ZipFile(file);

		try {
			if (useZipFilenameAsDestFolder) {
				// Drops the last four characters, so "/docs/packs/a.zip" makes the folder
				// "/docs/packs/a".
				String newPath = filepath.substring(0, filepath.length() - 4);
			    new File(newPath).mkdir();
			}

		    // The canonical folder path with a trailing separator, so the prefix test below can't
		    // match a sibling folder whose name merely starts the same way.
		    String basePath = new File(currentLocation, ".").getCanonicalPath();
		    if (!basePath.endsWith(File.separator)) {
		        basePath = basePath + File.separator;
		    }

		    Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();

			while (zipFileEntries.hasMoreElements())
			{
				ZipEntry entry = zipFileEntries.nextElement();
				File destFile = new File(currentLocation, entry.getName());
				// An entry whose resolved path, such as one starting with "../", lands outside
				// that folder stops extraction; the exception is caught below and logged.
				if (!destFile.getCanonicalPath().startsWith(basePath)) {
					throw new IOException("Zip entry outside of destination folder: " + entry.getName());
				}

				if (!destFile.getParentFile().exists()) {
					destFile.getParentFile().mkdirs();
				}

				if (!entry.isDirectory()){
					BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
					int currentByte;
					// establish buffer for writing file
					byte data[] = new byte[UNZIP_BUFFER_SIZE];

					// write the current file to disk
					FileOutputStream fos = new FileOutputStream(destFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos, UNZIP_BUFFER_SIZE);

					// read and write until last byte is encountered
					while ((currentByte = is.read(data, 0, UNZIP_BUFFER_SIZE)) != -1) {
						dest.write(data, 0, currentByte);
					}
					dest.flush();
					dest.close();
					is.close();
				} else {
					if (!destFile.exists())
				        destFile.mkdirs();
				}
	        }
		} catch (IOException e) {
		    Log.e(DMOConstants.TAG, "IOError " + e);
		} finally {
			zip.close();
			file.delete();
		}

    }

	// DMOAssetManagerDelegateProtocol
	@Override
	public void assetManagerServerListDidFinishLoading() {
		DebugLog("---AMPS Catalog Request Completed!",true);

		if (_hasAssetCatalog){
			_assetManager.appendNewServerAssetsToLocalAssetCatalog();
		}

		// The flags are set before the replay, so IsReady() is true and each replayed request goes
		// on to the space check and the download instead of being queued again.
		_hasAssetCatalog 		= true;
		_assetCatalogIsLatest 	= true;
		_waitingForAssetCatalog = false;
		// Persisted so a later UpdateAssetCatalog(true) can restore it from the docs directory.
		SaveAssetCatalog();

		// Kick off any deferred downloads that were requested before we had a catalog
		if (_deferredDownloadList.size() > 0){
			DebugLog("---Kicking off ["+ _deferredDownloadList.size() +"] Deferred Downloads now that we have our catalog",true);
			// Entries stay in the list; only a failed fetch reports and removes them.
			for(int i = 0; i < _deferredDownloadList.size(); i++){
				DownloadAssetInternal(null, _deferredDownloadList.get(i));
			}
		}
	}

	@Override
	public void assetManagerServerListDidFailWithError(Throwable error) {
		DebugLog("---AMPS Catalog Request Failed with Error: " + error.toString(),false);

		// Any loaded catalog is dropped too, so GetAsset returns null even with allowStaleAsset
		// until a fetch succeeds.
		_hasAssetCatalog 		= false;
		_assetCatalogIsLatest 	= false;
		_waitingForAssetCatalog = false;

		// Downloads deferred for this catalog can't be made: tell their callers.
		for(int i = 0; i < _deferredDownloadList.size(); i++){
			SendUnityMessage(_deferredDownloadList.get(i), "Failed", error.toString());
		}
		_deferredDownloadList.clear();
	}

	// DMOAssetDownloaderDelegateProtocol
	@Override
	public void onAssetDownloadStarted(String userInfoString) {

		String assetName = GetUserInfoKey(userInfoString, "assetName");

		if (assetName != null) {
			// Marked not downloaded while the transfer runs, so GetAsset returns null for it until
			// completion. The byte counter is reset here for the progress callbacks.
			_assetManager.markDownloadStatusOfAssetNamed(assetName, false);
			_fileDownloadSize.put(assetName,"0");

			DebugLog("---AMPS Download STARTED for asset: " + assetName, true);
			SendUnityMessage(userInfoString, "Started", "");
		}
	}

	@Override
	public void onAssetDownloadCancelled(String userInfoString) {
		String assetName = GetUserInfoKey(userInfoString, "assetName");

		if (assetName != null) {
			DebugLog("---AMPS Download CANCELLED for asset: " + assetName, true);
			SendUnityMessage(userInfoString, "Cancelled", "");
		}
	}

	@Override
	public void onAssetDownloadComplete(String userInfoString) {
		String assetName = GetUserInfoKey(userInfoString, "assetName");

		if (assetName != null) {
			DMOAsset assetItem = _assetManager.assetNamed(assetName);
			if(assetItem == null){
				DebugLog("---AMPS DMOAsset doesn't exist for completed download of asset: " + assetName, false);
				return;
			}

			// The path reported to Unity and handed to the unzip step comes from the catalog file
			// name, while the move below uses the asset name.
			final String assetPath = _docsDirectory + "/" + assetItem.getFileName();

			File docsDirectoryFile = new File(_docsDirectory);
			// The download is taken from the docs directory's parent, under the asset name, and
			// moved into the docs directory. A failed move is only logged, and the steps after it
			// still run.
			String	fromPath = docsDirectoryFile.getParent() + "/" + assetName;
			String	toPath = _docsDirectory + "/" + assetName;
			File fromFile = new File(fromPath);
			File toFile = new File(toPath);
			boolean bFileMoved = fromFile.renameTo(toFile);

			if(!bFileMoved){
				DebugLog("---AMPS Post-Download Move FAILED for asset: " + assetName, false);
			}

			if (assetItem.isArchive()) {
				try {
					// UnzipFile deletes the archive afterwards and logs most of its own errors, so
					// this catch sees only failures to open or close the zip.
					UnzipFile(assetPath, assetItem.extractToSubdirectory());
				} catch (IOException e) {
					DebugLog("---AMPS Unzip FAILED for asset: " + assetName + " with error: " + e.toString(), false);
				}
			}

			// Marked downloaded and saved even when the move or the unzip failed, after which
			// Success is sent with assetPath.
			assetItem.setDownloaded(true);
			SaveAssetCatalog();

			DebugLog("---AMPS Download complete for asset: " + assetName + "  at path: " + assetPath, true);
			SendUnityMessage(userInfoString, "Success", assetPath);
		}
	}

	@Override
	public void onAssetDownloadFailed(String userInfoString, Exception error) {
		String assetName = GetUserInfoKey(userInfoString, "assetName");

		if (assetName != null) {
			String errorText = error.toString();
			DebugLog("---AMPS Download FAILED for asset: " + assetName + " with error: " + errorText, false);
			// data carries the exception text.
			SendUnityMessage(userInfoString, "Failed", errorText);
		}
	}

	@Override
	public void onAssetDownloadProgressUpdate(String userInfoString, float downloadSofar) {
		String assetName = GetUserInfoKey(userInfoString, "assetName");

		if (assetName != null){
			DMOAsset assetItem = _assetManager.assetNamed(assetName);
			if(assetItem == null){
				DebugLog("---DMOAsset doesn't exist for completed download of asset: " + assetName, false);
			    return;
			}

			// Each callback's value is added to the running total, which is then divided by the
			// server size. Example: stored "1024", a callback of 3072.0 and a server size of 8192
			// give 4096 and progress "0.5".
			long dledSize = Long.parseLong(_fileDownloadSize.get(assetName));
			dledSize += (long)downloadSofar;

			double fileSizeOnServer = assetItem.getFileSizeOnServer();
			float downloadDone = 0.f;
			// A server size of zero or less leaves progress at 0 and avoids dividing by zero.
			if (fileSizeOnServer > 0.0){
				downloadDone = (float)(dledSize / fileSizeOnServer);
			}

			_fileDownloadSize.put(assetName, Long.toString(dledSize));
			String progressString = Float.toString(downloadDone);
			DebugLog("---AMPS Download Progress [ "+progressString+"] for asset: " + assetName + "  float: " +  downloadDone, true);
			SendUnityMessage(userInfoString, "Progress", progressString);
		}
	}

	@Override
	public void onAssetDownloadAllFinished() {
		// Purposely nil.
	}

	@Override
	public void onAssetDownloadTotalProgressUpdate(float totalProgressWithDecimalFraction) {
		// Purposely nil.
	}

}
