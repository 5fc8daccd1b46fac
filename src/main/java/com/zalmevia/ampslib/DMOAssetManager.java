/*
 * Keeps a catalog of downloadable app assets and runs their downloads.
 * downloadAssetCatalogFromServerBuildAssetCatalog fetches the server's JSON asset list on a new
 * thread and parses it into a list of server assets and a map from asset name to its highest
 * version. It can also merge the listing into the local catalog, which is keyed by asset name and
 * can be saved to and restored from a text file. downloadAssetNamed queues a downloader, and a
 * Looper thread started by every constructor starts up to maximumDownloads of them at once.
 * Listener callbacks keep currentDownload up to date by userInfo and pass each event on to the
 * caller's delegate.
 */
package com.zalmevia.ampslib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;

import com.zalmevia.sslsocket.ConnectionHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMOAssetManager {
	private enum DMONetworkReachabilityMode {
	        NotSet, Any, WiFiOnly
	};

	// private vars
	private final String kDMOAMPSVersion = "AMPS Android Client Library v2.0.0 (20170122)";
	private final String kServerAPIVersion = "2";
	private final String kReachabilityExceptionMessage = "The asset manager's \"networkReachabilityMode\" property has not been set. Cannot " + "determine reachability.";

	/**
	 * Base prefix for every request URL; the request paths are appended straight onto it. It
	 * starts from Environment.PROD and is replaced by setServerEnvironment.
	 */
	private String serverEnvironment = Environment.PROD.getHost();
	/**
	 * Sum of getFileSizeOnServer over the assets queued by resumeDownloadingAssets, and the
	 * denominator for total progress. While it stays 0, no total progress is reported.
	 */
	private long totalFileSize;
	private long totalDataDownloaded;

	/**
	 * A number of megabytes; isSufficientFileSpaceForAssetNamed multiplies it by 1048576 to get
	 * bytes.
	 */
	private int minFileSpace = 10; // make this mb
	/**
	 * Cap on active downloads, counted as the entries in currentDownload.
	 */
	private int maximumDownloads = 2;

	private boolean useWifiOnly = true;
	private boolean useStagingServer = false;

	private boolean assetCatalogDownloaded = false;



	/**
	 * Holds the first entry for each asset name from the last listing that was parsed; later
	 * duplicates of a name are not added.
	 */
	private List<DMOAsset> serverAssetCatalog = new ArrayList<DMOAsset>();
	/**
	 * Local catalog keyed by asset name, so putting an asset under a name that is already present
	 * replaces the old one.
	 */
	private HashMap<String, DMOAsset> currentLocalAssetCatalog = new HashMap<String, DMOAsset>();

	private Handler handler;
	/**
	 * Maps each asset name to the highest version string seen in the last listing, compared as
	 * numbers.
	 */
	private HashMap<String, String> serverVersionCatalog = new HashMap<String, String>();

	/**
	 * Downloads waiting to start. It is concurrent because callers offer to it on their own
	 * threads while the Looper thread polls it.
	 */
	private Queue<DMOAssetDownloader> queue = new ConcurrentLinkedQueue<DMOAssetDownloader>();
	/**
	 * Read by the loop posted to the Looper thread. Clearing it makes that loop exit at its next
	 * check.
	 */
	private volatile boolean contDl = true;
	private int numberOfPendingAssetsToDownload;
	private int totalNumberOfAssetsToDownload;

	private volatile boolean jsonDownloadInProgress = false;

	/**
	 * Active downloads keyed by userInfo. onDownloadStarted adds an entry, and complete, cancel
	 * and fail remove it; its size gates new starts.
	 */
	private ConcurrentHashMap<String, DMOAssetDownloader> currentDownload = new ConcurrentHashMap<String, DMOAssetDownloader>();
	/**
	 * Released once the Looper thread has assigned handler, so resumeDownloadQueue never posts to
	 * a null handler.
	 */
	private final CountDownLatch handlerReady = new CountDownLatch(1);
	/**
	 * Background thread that owns a Looper; handler is assigned only once this thread runs, so
	 * resumeDownloadQueue waits for handlerReady before it posts.
	 */
	private Thread dlThread = new Thread(new Runnable() {
		public void run() {
			// prepare must come before new Handler() because the Handler binds to the Looper of
			// the current thread. loop() then blocks and runs the posted runnables one at a time,
			// in order.
			Looper.prepare();
			handler = new Handler();
			handlerReady.countDown();
			Looper.loop();
		}
	});

	private String docsDir;
	private String appName;
	private String locale;
	private String quality;
	private String appVer;
	private String pageSize;
	private String device;
	private String sizeString;

	/**
	 * Builds sizeString from the activity's default display instead of taking one as an argument.
	 */
	public DMOAssetManager(String docsDir, String appName, String locale, String quality, String appVer, String pageSize, Activity activity) {
		Log.i(DMOConstants.TAG, kDMOAMPSVersion);
		this.docsDir = docsDir;
		File f = new File(docsDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		this.appName = appName;
		this.locale = locale;
		this.quality = quality;
		this.appVer = appVer;
		this.pageSize = pageSize;

		device = "android";

		Display display = activity.getWindowManager().getDefaultDisplay();

		// make a string for size xxxxxxxx based on screen size.
		int width = display.getWidth();
		int height = display.getHeight();
		// Each dimension is left-padded with zeros to four digits, height first. For example,
		// height 800 and width 480 give "0800x0480". Values of five or more digits are not padded
		// or cut.
		sizeString = String.format("%4s", height).replace(' ', '0') + "x" + String.format("%4s", width).replace(' ', '0');

		// Started here so handlerReady can be released. A Thread can be started only once, and
		// each instance owns its own thread.
		dlThread.start();
	}

	//Use default pageSize = 1000
	public DMOAssetManager(String docsDir, String appName, String locale, String quality, String appVer, String device, String size) {
		Log.i(DMOConstants.TAG, kDMOAMPSVersion);
		this.docsDir = docsDir;
		File f = new File(docsDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		this.appName = appName;
		this.locale = locale;
		this.quality = quality;
		this.appVer = appVer;
		this.pageSize = "1000";

		this.device = device;


		// Used as given for the screenSize parameter, with no padding applied.
		sizeString = size;

		dlThread.start();
	}

	/**
	 * Takes device, pageSize and the size string as given, without reading a display.
	 */
	public DMOAssetManager(String docsDir, String appName, String locale, String quality, String appVer, String device, String pageSize, String size) {
		Log.i(DMOConstants.TAG, kDMOAMPSVersion);
		this.docsDir = docsDir;
		File f = new File(docsDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		this.appName = appName;
		this.locale = locale;
		this.quality = quality;
		this.appVer = appVer;
		this.pageSize = pageSize;
		this.device = device;
		sizeString = size;

		dlThread.start();
	}

	/* Network methods */
	//this method checks to see if network is reachable depending on rules (cellular and/or wifi)
	public boolean isNetworkReachable(Context appContext) {
		// Stays false if any step throws. For example, in Wi-Fi-only mode a missing Wi-Fi
		// NetworkInfo makes isConnected throw, and the catch leaves false.
		boolean isReachable = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (useWifiOnly) {
				NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				isReachable = networkInfo.isConnected();

			} else {
				// A device may lack either network (a Wi-Fi-only tablet has no mobile one).
				NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				boolean cellular = mobile != null && mobile.isConnected();
				NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				boolean wifiNet = wifi != null && wifi.isConnected();
				isReachable = wifiNet || cellular;
			}

		} catch (Exception e) {
		}

		return isReachable;
	}


	//this method is used to start a proccess on a separate thread to download the asset catalog
	public void downloadAssetCatalogFromServerBuildAssetCatalog(final boolean buildCatalog,final DMOAssetManagerDelegateProtocol delegate) {
		// The URL is built when the call is made, so a later setServerEnvironment does not change
		// a request that is already running.
		final String compURL = (serverToUse() + "listassets/" + appName + "?deviceModel=" + device + "&language=" + locale + "&pageSize=" + pageSize + "&screenSize=" + sizeString + "&assetQuality=" + quality + "&api=" + kServerAPIVersion);

		if (DMOConstants.DEBUG_LOGGING) {
			Log.d(DMOConstants.TAG, "request uri: " + compURL);
		}
		// The flag is set before the thread starts, so a second call made before this download
		// ends is ignored.
		if (!jsonDownloadInProgress) {
			jsonDownloadInProgress = true;
			Thread download = new Thread(new Runnable() {
				public void run() {
					// The client is shut down in the finally block whatever the outcome of the
					// request.
					HttpClient httpClient = ConnectionHelper.getHttpClient();
					try {
						ConnectionHelper.getHttpGetRequest(compURL);

			        	if (DMOConstants.DEBUG_LOGGING) {
			        		Log.d(DMOConstants.TAG, "Connecting to Server...");
			        	}
			        	
			        	// A null entity leads to the IOException below, which the Throwable catch
			        	// turns into a failure report to the delegate.
			        	HttpEntity httpEntity = ConnectionHelper.getHttpEntity(compURL, httpClient);

						// A reply without a body (such as 204) fails like any other bad reply.
						if(httpEntity!=null) {
							InputStream is = httpEntity.getContent();
							String result = convertStreamToString(is);
							Log.d(DMOConstants.TAG, "result - " + result);

							is.close();	
							Log.d(DMOConstants.TAG, "Catalog data retrieved.");

							// Called after the body has been fully read and closed, so the
							// connection can be released before idle connections are closed.
							httpEntity.consumeContent();
							httpClient.getConnectionManager().closeIdleConnections(15, TimeUnit.MILLISECONDS);

							JSONObject json = new JSONObject(result);
							if (DMOConstants.DEBUG_LOGGING) { 
								Log.d(DMOConstants.TAG, "Server Response:" + json.toString()); 
							}

							// Both flags change before parsing. If parsing throws, the Throwable
							// catch clears assetCatalogDownloaded and reports failure, so success
							// reaches the delegate only after processing finishes.
							assetCatalogDownloaded = true;
							jsonDownloadInProgress = false;
							processAssetListServerData(buildCatalog, json);

							if (delegate != null)
								delegate.assetManagerServerListDidFinishLoading();
						} else {
							throw new IOException("No catalog in the reply from " + compURL);
						}
					} catch (JSONException jsonEx) {
						// Reached when the reply body is not valid JSON. The state is reset and
						// the error is wrapped for the delegate in the same way as in the general
						// catch.
						assetCatalogDownloaded = false;
						jsonDownloadInProgress = false;
						Log.e(DMOConstants.TAG, "Unable to get assetlist.", jsonEx);
						if (delegate != null) {
							RuntimeException re = new RuntimeException("Unable to get assetlist.", jsonEx);													
							delegate.assetManagerServerListDidFailWithError(re);
						}
					} catch (Throwable e) {
						assetCatalogDownloaded = false;
						jsonDownloadInProgress = false;
						Log.e(DMOConstants.TAG, "Unable to get assetlist.", e);
						if (delegate != null) {
							RuntimeException re = new RuntimeException("Unable to get assetlist.", e);													
							delegate.assetManagerServerListDidFailWithError(re);
						}
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			});
			download.start();
		}
	}

	/**
	 * Looks up the asset by the userInfo that the download listener passes in. If no asset has
	 * that name, nothing changes.
	 */
	protected void markAssetNamed(String assetName, boolean isDownloaded) {
		DMOAsset asset = currentLocalAssetCatalog.get(assetName);
		if (DMOConstants.DEBUG_LOGGING) {
			Log.d(DMOConstants.TAG, "markAssetNamed: " + assetName);
		}
		if (asset!=null) {
			asset.setDownloaded(isDownloaded);
			if (DMOConstants.DEBUG_LOGGING) {
				Log.d(DMOConstants.TAG, "isDownloaded: " + isDownloaded);
			}
		}
	}

	/**
	 * Adds "\n" after every line, so the result ends with a newline and any CRLF becomes LF. It
	 * decodes with the platform default charset and closes the stream.
	 */
	public String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			throw new RuntimeException("Unable to read the whole response", e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Example: a listing with A 1.0, then A 2.0, then A 1.5 leaves serverAssetCatalog holding A
	 * 1.0 and serverVersionCatalog holding A=2.0. When building, the local catalog receives A 1.0
	 * and then A 2.0, while 1.5 is skipped.
	 */
	private void processAssetListServerData(boolean buildAssetCatalogAfterParsing, JSONObject input) {
		serverAssetCatalog.clear();
		serverVersionCatalog.clear();

		if (DMOConstants.DEBUG_LOGGING) {
			Log.d(DMOConstants.TAG, "JSONObject input: " + input.toString());
		}

		String assetName = null;
		try {
			// Expects a top-level object with result.data as an array. A missing key raises
			// JSONException, which is rethrown below.
			JSONObject result = input.getJSONObject("result");
			JSONArray data = result.getJSONArray("data");

			// we then parse out the asset dictionary for each asset listing
			for (int ind = 0; ind < data.length(); ind++) {
				boolean isUpdateToExistingAsset = false;
				boolean isAddingNewAsset = false;

				JSONObject assetData = data.getJSONObject(ind);
				DMOAsset newAsset = initDMOAssetFromAssetDict(assetData);
				
				// we then check for existene for this asset in the serverAssetCatalog
				// that is built on this server access (and that coresponds directly to the server listing)
				assetName = newAsset.getAssetName();
				boolean assetFoundInServerAssetCatalog = false;
				// A linear scan over the entries already added, so duplicate names in one listing
				// are dropped after the first.
				for (DMOAsset serverAsset : serverAssetCatalog) {
					String name = serverAsset.getAssetName();
					if (name.equals(assetName)) {
						assetFoundInServerAssetCatalog=true;
						break;
					}
				}
				if (!assetFoundInServerAssetCatalog) {
					getServerAssetCatalog().add(newAsset);
				}
				
				// we then check for existence for this asset in the serverVersionCatalog
				// to discover if newAsset contains a new version to be updated
				double assetVer = Double.parseDouble(newAsset.getAssetVersion());
				String catalogVer = serverVersionCatalog.get(newAsset.getAssetName());
				if (catalogVer != null) {
					if (assetVer > Double.parseDouble(catalogVer)) {
						serverVersionCatalog.put(newAsset.getAssetName(), newAsset.getAssetVersion());
						isUpdateToExistingAsset = true;
					}
				} else {
					serverVersionCatalog.put(newAsset.getAssetName(), newAsset.getAssetVersion());
					isAddingNewAsset = true;
				}
				
				// Only entries that are new or raise the version reach the local catalog, and each
				// one replaces any earlier local entry with the same name.
				if (buildAssetCatalogAfterParsing) {
					if (isUpdateToExistingAsset || isAddingNewAsset) {
						addServerAssetToAssetList(assetData);
					}
				}
			}
		} catch (JSONException e) {
			// assetName holds the last asset that was parsed, or null if parsing failed before the
			// first one.
			throw new RuntimeException("Failed to update server catalog list at or after asset: " + assetName, e);
		}
	}
	
	/**
	 * Copies the arguments into a new asset and appends it to the server list with no duplicate
	 * check. Deployment type is not set here.
	 */
	private void addServerAssetToAssetList(String assetName, String fileName, String type, boolean isArchive, boolean extractToSubdirectory, String device, boolean isDown, String lang, String qual, String screenSize, long size, long sizeUncomp, String ver, boolean isVerified, String sourceURL) {
		DMOAsset asset = new DMOAsset();
		asset.setAssetName(assetName);
		asset.setFileName(fileName);

		asset.setUserAssetType(type);
		asset.setArchive(isArchive);
		asset.setExtractToSubdirectory(extractToSubdirectory);
		asset.setDevice(device);
		asset.setDownloaded(isDown);
		asset.setLocale(lang);
		asset.setQuality(qual);
		asset.setScreenSize(screenSize);
		asset.setFileSizeOnServer(size);
		asset.setFileSizeUncompressed(sizeUncomp);

		asset.setAssetVersion(ver);
		asset.setVerified(isVerified);
		asset.setURLSource(sourceURL);

		getServerAssetCatalog().add(asset);

		if (DMOConstants.DEBUG_LOGGING) {
			Log.d(DMOConstants.TAG, asset.getAssetName() + " has been added to server catalog");
		}
	}

	/**
	 * Each key read below is required: a missing key or a wrong JSON type becomes a
	 * RuntimeException carrying the whole entry. Size strings that are not numbers throw an
	 * unwrapped NumberFormatException.
	 */
	public DMOAsset initDMOAssetFromAssetDict(JSONObject assetData) {
		
			DMOAsset newAsset = new DMOAsset();
			try {
				newAsset.setScreenSize(assetData.getString("screenSize"));
				newAsset.setDevice(assetData.getString("deviceModel"));
				newAsset.setAssetName(assetData.getString("asset"));
				newAsset.setFileName(assetData.getString("fileName"));
				newAsset.setAssetVersion(assetData.getString("assetVersion"));
				newAsset.setLocale(assetData.getString("language"));
				newAsset.setQuality(assetData.getString("assetQuality"));
				newAsset.setURLSource(assetData.getString("url"));
				newAsset.setArchive(assetData.getBoolean("archive"));
				newAsset.setExtractToSubdirectory(assetData.getBoolean("extractToSubdirectory"));
				newAsset.setDownloaded(false);
				newAsset.setVerified(false);
				newAsset.setDeploymentType(DMOAsset.DMOAssetDeploymentType.AssetTypeRequired);
				newAsset.setUserAssetType(assetData.getString("assetType"));
				newAsset.setFileSizeOnServer(Long.parseLong(assetData.getString("fileSize")));
				newAsset.setFileSizeUncompressed(Long.parseLong(assetData.getString("fileSizeUncompressed")));
				return newAsset;
			} catch (JSONException jsonException) {
				throw new RuntimeException("JSONException occured while create new DMOAsset from Json: " + assetData.toString(), jsonException);
			}
	}

	private void addServerAssetToAssetList(JSONObject assetData) {
		DMOAsset newAsset = initDMOAssetFromAssetDict(assetData);
		// A plain file is stored as it is, so its uncompressed size equals its server size. This
		// lets isAssetFileNamed verify it.
		if(!newAsset.isArchive()) {
			newAsset.setFileSizeUncompressed(newAsset.getFileSizeOnServer());
		}

		// if the asset is available on local filesystem
		// update the download status (unverified offline)
		if (isAssetFileDownloadedNamed(newAsset.getFileName(), newAsset.getFileSizeOnServer())) {
			// An archive stays marked not downloaded even when a file of the matching size is
			// present. A plain file with that size is marked downloaded.
			if(newAsset.isArchive()) {
				newAsset.setDownloaded(false);
			} else {
				newAsset.setDownloaded(true);
			}
		}

		// put the new asset into the local catalog (unverified offline)
		currentLocalAssetCatalog.put(newAsset.getAssetName(), newAsset);

		DMOAsset newlySavedAsset = assetNamed(newAsset.getAssetName());
		if (newlySavedAsset == null) {
			Log.e(DMOConstants.TAG, "newlySavedAsset is null");
		}

		// if it can be verified, it will be marked verified
		if (isAssetFileNamed(newAsset.getFileName(), newAsset.getAssetName())) {
			newlySavedAsset.setVerified(true);
			if (DMOConstants.DEBUG_LOGGING) {
				Log.d(DMOConstants.TAG, "Asset " + newAsset.getAssetName() + "(fileName: " + newAsset.getFileName() + ")size verified to be " + newAsset.getFileSizeOnServer() + " bytes");
			}
		} else {
			if (DMOConstants.DEBUG_LOGGING) {
				Log.d(DMOConstants.TAG, "Asset has not yet been downloaded");
			}
		}
	}

	/**
	 * Returns null before any listing has been parsed, or when the name is not in the last
	 * listing.
	 */
	public String latestVersionForAssetNamed(String assetName) {
		return serverVersionCatalog.get(assetName);
	}

	/**
	 * Example: local "1.5" and server "2" give true. It also returns true when there is no local
	 * asset or when a version fails to parse, and false when the server lists no version for the
	 * name.
	 */
	public boolean serverHasNewerVersionForAssetNamed(String assetName) {
		boolean hasNewer;
		try {
			hasNewer = false;
			DMOAsset asset = assetNamed(assetName);
			
			String serverVer = latestVersionForAssetNamed(assetName);
			if(serverVer!=null) {
				if (asset == null) {
					hasNewer = true;
				} else if (!(Double.parseDouble(asset.getAssetVersion()) >= Double.parseDouble(serverVer))) {
					hasNewer = true;
				}
				
			}
		} catch (Exception e) {
			hasNewer = true;
		}
		return hasNewer;
	}

	public void useStagingServer(boolean useStagingServer) {
		this.useStagingServer = useStagingServer;
	}

	/**
	 * Applies only to requests whose URL is built after this call.
	 */
	public void setServerEnvironment(Environment serverEnvironment) {
		this.serverEnvironment = serverEnvironment.getHost();
	}

	/**
	 * Writes one description line per local asset separated by CRLF.
	 */
	public void saveLocalAssetCatalogStateToFileAtPath(String path) throws IOException {
		// FileWriter replaces any existing file. Lines follow the iteration order of the HashMap,
		// which is unspecified.
		File f = new File(path);
		BufferedWriter output = new BufferedWriter(new FileWriter(f));
		try {
			Collection<DMOAsset> listOfAssets = currentLocalAssetCatalog.values();
			for (DMOAsset asset : listOfAssets) {
				output.write(asset.description());
				output.write("\r\n");
				output.flush();
			}
		} finally {
			output.close();
		}
		if (DMOConstants.DEBUG_LOGGING) {
			Log.d(DMOConstants.TAG, "Local Catalog saved to " + path);
		}
	}

	/**
	 * Clears the catalog first, so a line that fails to parse leaves the entries read before it in
	 * place. The format must match what description() writes.
	 */
	public void restoreLocalAssetCatalogStateFromFileAtPath(String path) throws IOException {
		currentLocalAssetCatalog.clear();
		File f = new File(path);
		BufferedReader input = new BufferedReader(new FileReader(f));
		try {
			String line;
			int begin;
			while ((line = input.readLine()) != null) {
				DMOAsset asset = new DMOAsset();
				// Each value starts just after the first occurrence of "key=" and ends at the next
				// comma. For example, in "asset=logo, ver=2" the name read is "logo".
				begin = (line.indexOf("asset=") + "asset=".length());
				asset.setAssetName(line.substring(begin, line.indexOf(",", begin)));
				begin = (line.indexOf("ver=") + "ver=".length());
				asset.setAssetVersion(line.substring(begin, line.indexOf(",", begin)));
				begin = (line.indexOf("quality=") + "quality=".length());
				asset.setQuality(line.substring(begin, line.indexOf(",", begin)));
				begin = (line.indexOf("type=") + "type=".length());
				asset.setUserAssetType(line.substring(begin, line.indexOf(",", begin)));
				begin = (line.indexOf("device=") + "device=".length());
				asset.setDevice(line.substring(begin, line.indexOf(",", begin)));
				begin = (line.indexOf("name=") + "name=".length());
				asset.setFileName(line.substring(begin, line.indexOf(",", begin)));
				begin = (line.indexOf("size=") + "size=".length());
				asset.setFileSizeOnServer(Long.parseLong(line.substring(begin, line.indexOf(",", begin))));
				begin = (line.indexOf("sizeUncomp=") + "sizeUncomp=".length());
				asset.setFileSizeUncompressed(Long.parseLong(line.substring(begin, line.indexOf(",", begin))));
				begin = (line.indexOf("language=") + "language=".length());
				asset.setLocale(line.substring(begin, line.indexOf(",", begin)));
				begin = (line.indexOf("screenSize=") + "screenSize=".length());
				asset.setScreenSize(line.substring(begin, line.indexOf(",", begin)));
				begin = (line.indexOf("isArchive=") + "isArchive=".length());
				asset.setArchive(Boolean.parseBoolean(line.substring(begin, line.indexOf(",", begin))));
				begin = (line.indexOf("extractToSubdirectory=") + "extractToSubdirectory=".length());
				asset.setExtractToSubdirectory(Boolean.parseBoolean(line.substring(begin, line.indexOf(",", begin))));
				begin = (line.indexOf("isDownloaded=") + "isDownloaded=".length());
				asset.setDownloaded(Boolean.parseBoolean(line.substring(begin, line.indexOf(",", begin))));
				begin = (line.indexOf("isVerified=") + "isVerified=".length());
				asset.setVerified(Boolean.parseBoolean(line.substring(begin, line.indexOf(",", begin))));
				begin = (line.indexOf("urlSource=") + "urlSource=".length());
				// urlSource is the last field and runs up to the closing "]" instead of a comma.
				asset.setURLSource(line.substring(begin, line.indexOf("]", begin)));
				currentLocalAssetCatalog.put(asset.getAssetName(), asset);
			}
		} finally {
			input.close();
		}

		if (DMOConstants.DEBUG_LOGGING) {
			Log.d(DMOConstants.TAG, "Local Catalog restored from " + path);
		}
	}

	/**
	 * Only empties the local catalog; the server list and version map are left as they are.
	 */
	public void loadAssetCatalogDefaultPlist() {
		currentLocalAssetCatalog.clear();
	}

	//this method is used for creating a customized asset (NOT FROM THE SERVER CATALOG)
	public void addAssetNamed(String assetName, String fileName, DMOAsset.DMOAssetDeploymentType type, boolean isArchive, boolean extractToSubdirectory) {
		DMOAsset asset = new DMOAsset();
		asset.setAssetName(assetName);
		asset.setFileName(fileName);
		asset.setUserAssetType("Undefined");
		asset.setArchive(isArchive);
		asset.setExtractToSubdirectory(extractToSubdirectory);
		asset.setDevice(device);
		asset.setDownloaded(false);
		asset.setLocale(locale);
		asset.setQuality(quality);
		asset.setFileSizeOnServer(0);
		asset.setFileSizeUncompressed(0);
		asset.setVerified(false);
		asset.setDeploymentType(type);

		if (isAssetFileDownloadedNamed(fileName, asset.getFileSizeOnServer())) {
			asset.setDownloaded(true);
		}

		currentLocalAssetCatalog.put(asset.getAssetName(), asset);

		if (DMOConstants.DEBUG_LOGGING) {
			Log.d(DMOConstants.TAG, asset.getAssetName() + " has been added to local catalog");
		}
	}

	public DMOAsset assetNamed(String assetName) {
		return currentLocalAssetCatalog.get(assetName);
	}

	//set download status of an asset
	public void markDownloadStatusOfAssetNamed(String assetName, boolean isDown) {
		DMOAsset asset = assetNamed(assetName);
		if (asset != null) {
			asset.setDownloaded(isDown);
		}
	}

	//remove asset from catalog with or without the downloaded asset file as well
	public void removeCatalogAssetNamed(String assetName, boolean rm) {
		// The asset must be in the local catalog, because its file name is read before the entry
		// is removed.
		DMOAsset asset = assetNamed(assetName);
		// obtain the name of the related file
		String assetFileName = asset.getFileName();
		
		currentLocalAssetCatalog.remove(assetName);
		if(rm) {
			removeDownloadedAssetFileNamed(assetFileName);
		}
	}

	public void removeDownloadedAssetFileNamed(String fileName) {
		// The file is deleted only when its canonical path lies under docsDir. Otherwise the call
		// logs and returns.
		if (!isFileInsideDocsDir(fileName)) {
			Log.e(DMOConstants.TAG, fileName + " is outside of the documents directory and has not been deleted");
			return;
		}
		File file = new File(docsDir + "/" + fileName);
		file.delete();
		
		if (DMOConstants.DEBUG_LOGGING) {
			Log.d(DMOConstants.TAG, fileName + " has been deleted");
		}
	}

	//check to see if asset is listed in asset catalog (does not check integrity)
	public boolean isAssetListedInCatalogNamed(String assetName) {
		return (assetNamed(assetName) != null);
	}

	//the following 2 methods are used for checking the existence of the asset files
	//check if the downloaded files exist
	public boolean isAssetFileDownloadedNamed(String fileName, long expectedFileSize) {
		File file = new File(docsDir + "/" + fileName);
		boolean downloaded;
		// A file that exists but whose length differs from expectedFileSize counts as not
		// downloaded. When expectedFileSize is 0, only an existing empty file passes.
		if (file.exists() && file.length() == expectedFileSize) {
			if (DMOConstants.DEBUG_LOGGING) {
				Log.d(DMOConstants.TAG, "FILE exist: " + fileName);
			}
			downloaded = true;
		} else {
			if (DMOConstants.DEBUG_LOGGING) {
				Log.d(DMOConstants.TAG, "FILE doesn't exist: " + fileName);
			}
			downloaded = false;
		}
		return downloaded;
	}

	//method to verify asset only compares file sizes
	public boolean isAssetFileNamed(String fileName, String assetName) {
		// A missing file reads as length 0 and fails. On a match the asset's verified flag is set
		// as a side effect.
		boolean verified = false;
		File file = new File(docsDir + "/" + fileName);
		long fileSize = file.length();
		if (fileSize != 0) {
			long assetSize = 0;
			DMOAsset asset = assetNamed(assetName);
			if (asset != null) {
				assetSize = asset.getFileSizeUncompressed();
			}
			if ((assetSize != 0) && (assetSize == fileSize)) {
				asset.setVerified(true);
				verified = true;
			}
		}
		return verified;
	}

	//check to see if phone has the necessary disk space based on minimum disk space set by caller
	public boolean isSufficientFileSpaceForAssetNamed(String assetName) {
		// An asset that is not in the catalog counts as size 0. Example: 50 MB free and a 45 MB
		// asset leave 5 MB, which is below the default 10 MB, so the result is false.
		long fileSize = 0;
		DMOAsset asset = assetNamed(assetName);
		if (asset != null) {
			fileSize = asset.getFileSizeUncompressed();
		}

		StatFs stat = new StatFs(docsDir);
		long free_memory = (long) stat.getAvailableBlocks() * stat.getBlockSize();

		long minMem = minFileSpace * (1024 * 1024);
		return (free_memory - fileSize >= minMem);
	}

	/**
	 * Does nothing when the asset is not in the local catalog; otherwise it downloads the local
	 * version.
	 */
	public void downloadAssetNamed(String assetName,String userInfo, DMOAssetDownloaderDelegateProtocol assetDownloaderDelegate) {
		DMOAsset asset = assetNamed(assetName);
		if (asset != null) {
			downloadAssetNamed(assetName, asset.getAssetVersion(), userInfo,assetDownloaderDelegate);
		}
	}

	public void downloadAssetNamed(final String assetName, final String version, final String userInfo, final DMOAssetDownloaderDelegateProtocol assetDownloaderDelegate) {
	 	/*
	 	 * First check to see if the specified asset is in the catalog.
	 	 * If so it will be used to created the download object.
	 	 * If not, the matching server catalog asset will be added to the catalog
	 	 */
		DMOAsset asset = currentLocalAssetCatalog.get(assetName);
		// The local entry is used only if its version matches. Otherwise the server list is
		// searched for the same name and version, and a match replaces the local entry.
		if (asset == null || !asset.getAssetVersion().equals(version)) {
			// Check for asset in serverAssetCatalog
			// if a match found then add that asset to the currentLocalAssetCatalog
			asset = null;
			for(DMOAsset serverAsset : getServerAssetCatalog()) {
				if (serverAsset.getAssetName().equals(assetName) && serverAsset.getAssetVersion().equals(version)) {
					asset = serverAsset;
					currentLocalAssetCatalog.put(assetName,asset);
					break;
				}
			}
			if (asset == null) {
				throw new RuntimeException("Asset: " + assetName + " with version: " + version + " not found in server or local catalogs");
			}
		}

		// Used only when the asset has no source URL of its own.
		String compURL = serverToUse() + "downloadasset/" + appName + "/" + assetName + "?deviceModel=" + device + "&language=" + locale + "&screenSize=" + sizeString + "&assetQuality=" + quality + "&assetVersion=" + version;

		// if the asset has its own source URL
		// then use the direct URL to the server source
		if (asset.getURLSource() != null) {
			compURL = asset.getURLSource();		
		}
		
		if (DMOConstants.DEBUG_LOGGING) {
			Log.e(DMOConstants.TAG, "compURL: " + compURL);
		}
		// Throws before anything is queued if the file name resolves outside docsDir.
		if (!isFileInsideDocsDir(asset.getFileName())) {
			throw new RuntimeException("Asset: " + assetName + " has a file name outside of the documents directory: " + asset.getFileName());
		}
		String dest = docsDir + "/" + asset.getFileName();

		// create Download Object
		DMOAssetDownloadItem dlItem = new DMOAssetDownloadItem(compURL, dest, asset.isArchive(), asset.extractToSubdirectory(), true, asset.getFileSizeOnServer(), userInfo);
		final DMOAssetDownloader download = new DMOAssetDownloader(dlItem);

		/*
		 * initialize listener and add it to the download object.
		 * The listener is actually called by the item..all of the listeners callback methods
		 * are actually hooked into download registerred listen call back
		 */
		DMOAssetDownloadListener dlListener = new DMOAssetDownloadListener() {

			// currentDownload is keyed by userInfo, so two downloads that share a userInfo take
			// one slot and one entry.
			@Override
			public void onDownloadStarted(String userInfo, DMOAssetDownloader downloader) {
				currentDownload.put(userInfo, downloader);
				if (DMOConstants.DEBUG_LOGGING) {
					Log.d(DMOConstants.TAG, "Added Current Download. Total is " + currentDownload.size());
				}
				assetDownloaderDelegate.onAssetDownloadStarted(userInfo);
			}

			@Override
			public void onDownloadComplete(String userInfo) {
				// userInfo is treated as the asset name. resumeDownloadingAssets passes the asset
				// name, so its completions mark the right local asset.
				markAssetNamed(userInfo, true);

				if (DMOConstants.DEBUG_LOGGING) {
					Log.d(DMOConstants.TAG, "Completed Current Download. Total is " + currentDownload.size());
				}
				assetDownloaderDelegate.onAssetDownloadComplete(userInfo);
				currentDownload.remove(userInfo);

				// Reported when no download is active after this removal, even if items are still
				// waiting in the queue.
				if (currentDownload.size() == 0) {
					assetDownloaderDelegate.onAssetDownloadAllFinished();
				}
			}

			@Override
			public void onDownloadCancelled(String userInfo) {
				currentDownload.remove(userInfo);
				assetDownloaderDelegate.onAssetDownloadCancelled(userInfo);
			}

			@Override
			public void onDownloadFailed(String userInfo, Exception ex) {
				markAssetNamed(userInfo, false);
				currentDownload.remove(userInfo);
				assetDownloaderDelegate.onAssetDownloadFailed(userInfo, ex);
			}

			@Override
			public void onDownloadProgressUpdate(String userInfo, int bytesDownloaded, long currentFileSize) {
				assetDownloaderDelegate.onAssetDownloadProgressUpdate(userInfo, bytesDownloaded);
				// Each reported bytesDownloaded is added to the running total. The percent is
				// floored to a whole number; for example, 3,000,000 of 12,000,000 gives 25.
				if (totalFileSize > 0) {
					totalDataDownloaded = totalDataDownloaded + bytesDownloaded;
					float totalPercentDownload = (int) (totalDataDownloaded * 100 / totalFileSize);
					if (DMOConstants.DEBUG_LOGGING) {
						Log.d(DMOConstants.TAG, " total downloadded " + totalPercentDownload + "%, total data downloaded: " + totalDataDownloaded + ", totalFileSize: " + totalFileSize + ", currentFileSize: " + currentFileSize);
					}
					assetDownloaderDelegate.onAssetDownloadTotalProgressUpdate(totalPercentDownload);
				}
			}
			};

		// register the listener to the new dowload
		download.addDownloadListener(dlListener);

		// Queued first and then started through resumeDownloadQueue, which posts a new start loop
		// on every call.
		queue.offer(download);

		if (DMOConstants.DEBUG_LOGGING) {
			Log.d(DMOConstants.TAG, assetName + " has been added to download queue");
		}
		resumeDownloadQueue();
	}

	/**
	 * Only stops new starts. Active downloads keep running and queued items stay in the queue for
	 * the next resume.
	 */
	public void suspendDownloadQueue() {
		contDl = false;
		if (DMOConstants.DEBUG_LOGGING) {
			Log.d(DMOConstants.TAG, "Downloads Suspended");
			for (DMOAssetDownloader dlItem : queue) {
				Log.d(DMOConstants.TAG, dlItem.getItem().getUserInfo());
			}
		}
	}

	/**
	 * Returns how many assets were queued. An exception outside the per-asset catch is swallowed,
	 * and the count reached so far is still recorded.
	 */
	public int  resumeDownloadingAssets(DMOAssetDownloaderDelegateProtocol assetDownloaderDelegate) {
		Log.i("", "Resume downloading.");
		int numberOfAssetsToDownload = 0;
		try {
			Collection<DMOAsset> localCatalog = getCurrentLocalAssetCatalog().values();
			if (DMOConstants.DEBUG_LOGGING) {
				Log.d(DMOConstants.TAG, "local catalog size: " + localCatalog.size());
			}
			// Each missing asset is queued and added to the totals; one that can't be queued is
			// logged and skipped, and the finally block records how many were queued.
			for (Iterator<DMOAsset> iterator = localCatalog.iterator(); iterator.hasNext();) {
				DMOAsset asset = iterator.next();
				if (!asset.isDownloaded()) {
					if (DMOConstants.DEBUG_LOGGING) {
						Log.d(DMOConstants.TAG, "fileName: " + asset.getFileName());
					}
					try {
						// The asset name doubles as userInfo, which markAssetNamed and
						// currentDownload rely on.
						downloadAssetNamed(asset.getAssetName(), asset.getAssetVersion(), asset.getAssetName(),assetDownloaderDelegate);
					} catch (RuntimeException e) {
						Log.e(DMOConstants.TAG, "Unable to queue asset " + asset.getAssetName(), e);
						continue;
					}
					numberOfAssetsToDownload++;
					totalFileSize = totalFileSize + asset.getFileSizeOnServer();
				}
			}
		} catch (Exception e) {
		} finally {
			totalNumberOfAssetsToDownload = numberOfAssetsToDownload;
		}
		return numberOfAssetsToDownload;
	}
	
	public void resumeDownloadQueue() {
		contDl = true;
		try {
			// Blocks until the Looper thread has created handler. An interrupt is rethrown
			// unchecked.
			handlerReady.await();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		handler.post(new Runnable() {
			public void run() {
				// Starts the next download whenever fewer than maximumDownloads are active, and
				// exits once the queue is empty or contDl is cleared. It runs on the Looper
				// thread, so posted runnables run one after another.
				while (contDl) {
					if (currentDownload.size() < maximumDownloads && queue.peek() != null) {
						DMOAssetDownloader dl = queue.poll();
						dl.startDownload();
					}
					if (queue.peek() == null) {
						contDl = false;
					}
				}
			}
		});
		if (DMOConstants.DEBUG_LOGGING) {
			Log.d(DMOConstants.TAG, "Downloads Resumed: ");
			for (DMOAssetDownloader dlItem : queue) {
				Log.d(DMOConstants.TAG, dlItem.getItem().getUserInfo());
			}
		}
	}

	/**
	 * Counts only queued downloads, not active ones.
	 */
	public int pendingDownloads() {
		return queue.size();
	}

	public void stopAllDownloads() {
		//remove the items in the download queue
		queue.clear();
		
		//remove the downlaoding items in currentDownload
		List<DMOAssetDownloader> listDowns = new ArrayList<DMOAssetDownloader>(currentDownload.values());

		for(DMOAssetDownloader dler : listDowns)
		{
			dler.cancelDownload();
		}
		currentDownload.clear();
		
		if (DMOConstants.DEBUG_LOGGING) {
			Log.d(DMOConstants.TAG, "Downloads Resumed: ");
			for (@SuppressWarnings("unused") DMOAssetDownloader downloader : queue) {
				Log.d(DMOConstants.TAG, "Queued Downloads Cancelled");
			}
		}
	}

	//method to determine what server to access
	private String serverToUse() {
		return serverEnvironment;
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The trailing separator stops "/data/docs2" from
	 * matching "/data/docs". For example, "../x" resolves outside and returns false, and ""
	 * resolves to docsDir itself and also returns false.
	 */
	private boolean isFileInsideDocsDir(String fileName) {
		if (fileName == null) {
			return false;
		}
		try {
			File base = new File(docsDir).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			String basePath = base.getPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return target.getPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Adds a server asset only when its name is not in the local catalog and its version equals
	 * the highest listed version.
	 */
	public void appendNewServerAssetsToLocalAssetCatalog() {
		// this loop simply checks for any serverCatalog asset that is not in the local catalog
		// if one if found, it is automatically added to the local catalog
		for (DMOAsset serverAsset : getServerAssetCatalog()) {
			if (!isAssetListedInCatalogNamed(serverAsset.getAssetName())) {
				String latestVersion = latestVersionForAssetNamed(serverAsset.getAssetName());
				if (serverAsset.getAssetVersion().equals(latestVersion)) {
					getCurrentLocalAssetCatalog().put(serverAsset.getAssetName(), serverAsset);
				}
			}
		}
	}

	/* Getters and setters used by rest of lib */

	public ConcurrentHashMap<String,DMOAssetDownloader> getCurrentDownload() {
		// These getters return the live collections, so changes made by callers affect this
		// manager directly.
		return currentDownload;
	}

	public List<DMOAsset> getServerAssetCatalog() {
		return serverAssetCatalog;
	}

	public HashMap<String, DMOAsset> getCurrentLocalAssetCatalog() {
		return currentLocalAssetCatalog;
	}

	/**
	 * Applies to the next start check in the running loop.
	 */
	public void setMaxConcurrentDownloads(int maxDownloads) {
		this.maximumDownloads = maxDownloads;
	}

	/**
	 * True only after the last catalog request succeeded, and cleared when a request fails.
	 */
	public boolean getDownloadState() {
		return assetCatalogDownloaded;
	}

	public void setMinFileSpace(int minFileSpace) {
		this.minFileSpace = minFileSpace;
	}

	public int getMinFileSpace() {
		return minFileSpace;
	}

	public boolean getNetworkUseWifiOnly() {
		return useWifiOnly;
	}

	public void setNetworkUseWifiOnly(boolean useWifi) {
		this.useWifiOnly = useWifi;
	}
}
