/*
 * Drives AMPSBridge and checks, from lines logged under the UnityPlayer tag, what Unity is told
 * about each asset. Before each test, fresh temp folders get notes.txt (20000 zero bytes) and
 * pack.zip holding pets/cat.txt. A ContentServer serves them on content.port, and the device
 * reports Wi-Fi and 1000000 free blocks; the server is stopped after each test. heard parses every
 * line as a Loader.OnAsset JSON message into "status data" strings, and await polls it for up to
 * 20 seconds.
 */
package com.norrevio.amps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalmevia.ampslib.DMOAssetManager;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AMPSBridgeTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();
	private File served;
	private String docs;
	private ContentServer server;
	private AMPSBridge bridge;

	@Before
	public void setUp() throws Exception {
		served = tmp.newFolder("served");
		Files.write(new File(served, "notes.txt").toPath(), new byte[20000]);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "pack.zip")))) {
			zip.putNextEntry(new ZipEntry("pets/cat.txt"));
			zip.write("meow".getBytes());
		}
		docs = tmp.newFolder("docs").getPath() + "/";
		server = new ContentServer(served, Integer.getInteger("content.port"), 20);
		setDevice(true, 1000000);
		bridge = AMPSBridge.instance(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// The device's part: a connected Wi-Fi network or none, and the free blocks of 4 KiB on storage.
	private void setDevice(boolean wifi, int freeBlocks) {
		// A null active network is how the shadow reports no connection at all.
		NetworkInfo network = !wifi ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		// At 4 KiB a block, 1000000 blocks are about 4 GB and 10 blocks are 40960 bytes.
		ShadowStatFs.registerStats("/", freeBlocks, freeBlocks, freeBlocks);
	}

	private void init() {
		bridge.InitAMPS("game", "catalog", "en", "assets", "files", "com.prinonor.PalacePets_goo", docs, true, 2, true);
	}

	private void initAndWait() throws Exception {
		init();
		waitReady();
	}

	private void waitReady() throws Exception {
		// The sleep is the loop's update step; once 20 s have passed, the assertion fails the
		// test.
		for (long end = System.currentTimeMillis() + 20000; !bridge.IsReady(); Thread.sleep(20)) {
			assertTrue("catalog in time", System.currentTimeMillis() < end);
		}
	}

	// What Unity heard about an asset, as "status data".
	private List<String> heard(String asset) throws Exception {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			// Every UnityPlayer line must be a Loader.OnAsset message, or the test fails here.
			assertTrue(item.msg, item.msg.startsWith("Loader.OnAsset {"));
			JSONObject m = new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1));
			if (m.getString("asset").equals(asset)) {
				// Trimmed, so a status with empty data reads as the bare status, e.g. "Started".
				out.add((m.getString("status") + " " + m.getString("data")).trim());
			}
		}
		return out;
	}

	// Waits until Unity heard a status starting with `last` for the asset; gives all it heard.
	private List<String> await(String asset, String last) throws Exception {
		for (long end = System.currentTimeMillis() + 20000;; Thread.sleep(20)) {
			List<String> got = heard(asset);
			if (!got.isEmpty() && got.get(got.size() - 1).startsWith(last)) {
				return got;
			}
			assertTrue(asset + " " + last + " in time, heard " + got, System.currentTimeMillis() < end);
		}
	}

	@Test
	public void initAmpsFetchesTheCatalog() throws Exception {
		init();
		// Checked right after InitAMPS: the catalog arrives later, so IsReady is still false here.
		assertFalse(bridge.IsReady());
		waitReady();
	}

	@Test
	public void downloadAssetThenGetAsset() throws Exception {
		initAndWait();
		assertNull(bridge.GetAsset("notes", false, false));
		bridge.DownloadAsset("notes", "Loader", "OnAsset");
		bridge.DownloadAsset("pack", "Loader", "OnAsset");
		List<String> notes = await("notes", "Success");
		assertEquals("Started", notes.get(0));
		// docs already ends in '/', so the reported path holds a doubled slash.
		assertEquals("Success " + docs + "/notes.txt", last(notes));
		float previous = 0;
		// Every line between Started and Success must be a strictly rising Progress fraction
		// ending at exactly 1.0; for 20000 bytes read 8192 at a time, that would be 0.4096,
		// 0.8192, 1.0.
		for (String progress : notes.subList(1, notes.size() - 1)) {
			float fraction = Float.parseFloat(progress.substring("Progress ".length()));
			assertTrue(progress, fraction > previous);
			previous = fraction;
		}
		assertEquals(1.0f, previous, 0f);
		assertEquals(docs + "/notes.txt", bridge.GetAsset("notes", false, false));
		assertEquals("Success " + docs + "/pack.zip", last(await("pack", "Success")));
		// pack.zip is unpacked into docs at its entry path, so pets/cat.txt holds the four bytes
		// meow.
		assertEquals("meow", new String(Files.readAllBytes(new File(docs, "pets/cat.txt").toPath())));
	}

	@Test
	public void downloadAskedBeforeTheCatalogWaitsForIt() throws Exception {
		init();
		bridge.DownloadAsset("notes", "Loader", "OnAsset");
		// Nothing is heard before the catalog arrives; the request is served once it does.
		assertTrue(heard("notes").isEmpty());
		assertEquals("Success " + docs + "/notes.txt", last(await("notes", "Success")));
	}

	@Test
	public void downloadAskedBeforeACatalogThatFailsHearsTheFailure() throws Exception {
		// With the server down before InitAMPS, the catalog fetch fails and the queued request is
		// answered with that failure.
		server.stop();
		init();
		bridge.DownloadAsset("notes", "Loader", "OnAsset");
		assertTrue(last(await("notes", "Failed")).contains("Unable to get assetlist"));
	}

	@Test
	public void stopAllDownloadsCancelsTheRunningOne() throws Exception {
		// Large enough that StopAllDownloads arrives while the transfer is still running.
		Files.write(new File(served, "big.bin").toPath(), new byte[800000]); // 98 chunks, 20 ms apart
		initAndWait();
		bridge.DownloadAsset("big", "Loader", "OnAsset");
		await("big", "Started");
		bridge.StopAllDownloads();
		assertEquals("Cancelled", last(await("big", "Cancelled")));
	}

	@Test
	public void saveAssetCatalogWritesWhatTheLibraryRestores() throws Exception {
		initAndWait();
		bridge.SaveAssetCatalog();
		// A separate DMOAssetManager reads back the file the bridge wrote, so the bridge's save
		// format must match what the library's restore parses.
		DMOAssetManager library = new DMOAssetManager(docs, "game", "en", "assets", "catalog", "files", "0800x0480");
		library.restoreLocalAssetCatalogStateFromFileAtPath(docs + "/AMPSCatalog.txt");
		assertEquals("pack.zip", library.assetNamed("pack").getFileName());
		assertTrue(library.assetNamed("pack").isArchive());
	}

	@Test
	public void downloadErrorsReachUnity() throws Exception {
		initAndWait();
		// The catalog loaded before the delete still lists notes, so the request reaches the
		// server and gets a 404.
		new File(served, "notes.txt").delete(); // the server lists it no more
		bridge.DownloadAsset("notes", "Loader", "OnAsset");
		assertTrue(last(await("notes", "Failed")).contains("HTTP 404"));
		setDevice(true, 10);
		bridge.DownloadAsset("pack", "Loader", "OnAsset");
		setDevice(false, 10);
		bridge.DownloadAsset("pack", "Loader", "OnAsset");
		// Neither request is heard as Started: with 10 free blocks pack gets only NoSpace, and
		// with no network only NotReachable.
		assertEquals(Arrays.asList("NoSpace", "NotReachable"), heard("pack"));
	}

	private static String last(List<String> list) {
		return list.get(list.size() - 1);
	}
}
