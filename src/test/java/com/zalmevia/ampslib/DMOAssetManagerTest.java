/*
 * Runs DMOAssetManager against a local ContentServer, which lists each regular file of the served
 * folder as a version-1 asset named after the file without its extension and redirects that
 * asset's download URL to the file. Each test makes a manager on a fresh docs folder and loads the
 * catalog through fetch or ready. It then waits on the latches and semaphore of an Events
 * recorder, because the manager answers through delegate calls rather than return values. Further
 * tests cover the saved local catalog, free-space checks, catalog errors and network reachability.
 */
package com.zalmevia.ampslib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DMOAssetManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File served;
	/**
	 * The manager's download folder; it ends in "/" because the tests append file names to it
	 * directly.
	 */
	private String docs;
	private ContentServer server;

	// Records what the manager tells its delegates; "ended" counts completed, failed and cancelled downloads.
	static class Events implements DMOAssetManagerDelegateProtocol, DMOAssetDownloaderDelegateProtocol {
		/**
		 * catalog opens when the catalog load succeeds or fails; allFinished opens when
		 * onAssetDownloadAllFinished arrives.
		 */
		final CountDownLatch catalog = new CountDownLatch(1), allFinished = new CountDownLatch(1);
		/**
		 * A semaphore rather than a latch, so ends add up across waits: awaitEnds(2) and then
		 * awaitEnds(3) need five ends in all.
		 */
		final Semaphore ended = new Semaphore(0);
		final List<String> log = new CopyOnWriteArrayList<String>();
		final Map<String, Long> bytes = new ConcurrentHashMap<String, Long>();
		/**
		 * active rises on each start and falls on each end; maxActive keeps its highest value,
		 * which is how many downloads overlapped.
		 */
		final AtomicInteger active = new AtomicInteger(), maxActive = new AtomicInteger();
		volatile Throwable error;
		volatile Exception failure;
		/**
		 * Run inline on every progress update, on whichever thread reports it.
		 */
		volatile Runnable onProgress = () -> {};

		public void assetManagerServerListDidFinishLoading() { catalog.countDown(); }
		public void assetManagerServerListDidFailWithError(Throwable e) { error = e; catalog.countDown(); }
		public void onAssetDownloadStarted(String a) { log.add("started " + a); maxActive.accumulateAndGet(active.incrementAndGet(), Math::max); }
		public void onAssetDownloadComplete(String a) { end("complete " + a); }
		public void onAssetDownloadCancelled(String a) { end("cancelled " + a); }
		public void onAssetDownloadFailed(String a, Exception e) { failure = e; end("failed " + a); }
		/**
		 * Treats each update's value as a byte count and sums it per asset, so the total can be
		 * compared with the file's length.
		 */
		public void onAssetDownloadProgressUpdate(String a, float n) { bytes.merge(a, (long) n, Long::sum); onProgress.run(); }
		public void onAssetDownloadAllFinished() { allFinished.countDown(); }
		public void onAssetDownloadTotalProgressUpdate(float percent) {}

		void end(String event) { log.add(event); active.decrementAndGet(); ended.release(); }
		void awaitEnds(int n) throws InterruptedException { assertTrue(ended.tryAcquire(n, 30, TimeUnit.SECONDS)); }
	}

	@Before
	public void setUp() throws IOException {
		served = tmp.newFolder("served");
		docs = tmp.newFolder("docs").getPath() + "/";
		// content.port must be set as a system property, or unboxing the missing value throws. The
		// 3 ms pause after every 8 KiB chunk keeps a 1 MiB file downloading for at least 128 × 3 =
		// 384 ms.
		server = new ContentServer(served, Integer.getInteger("content.port"), 3);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private byte[] serve(String fileName, int size) throws IOException {
		byte[] data = new byte[size];
		// Seeding with the size makes each file's content reproducible.
		new Random(size).nextBytes(data);
		Files.write(new File(served, fileName).toPath(), data);
		return data;
	}

	private Events fetch(DMOAssetManager m, boolean build) throws InterruptedException {
		Events ev = new Events();
		m.downloadAssetCatalogFromServerBuildAssetCatalog(build, ev);
		assertTrue(ev.catalog.await(30, TimeUnit.SECONDS));
		return ev;
	}

	private DMOAssetManager ready(boolean build) throws InterruptedException {
		DMOAssetManager m = new DMOAssetManager(docs, "pets", "en", "high", "1.0", "android", "100", "1280x0720");
		assertNull(fetch(m, build).error);
		return m;
	}

	@Test
	public void fetchesTheCatalog() throws Exception {
		serve("hero.png", 3000);
		DMOAssetManager m = ready(false);
		assertTrue(m.getDownloadState());
		// Without building, the server list is loaded but no local asset exists; the server's
		// version 1 counts as newer than nothing.
		assertNull(m.assetNamed("hero"));
		assertEquals("1", m.latestVersionForAssetNamed("hero"));
		assertTrue(m.serverHasNewerVersionForAssetNamed("hero"));
		// Loading again with build set adds the server's assets to the local catalog, not yet
		// downloaded, so the versions now match.
		assertNull(fetch(m, true).error);
		DMOAsset hero = m.assetNamed("hero");
		assertEquals("hero.png", hero.getFileName());
		assertEquals(3000, hero.getFileSizeOnServer());
		assertFalse(hero.isDownloaded());
		assertFalse(m.serverHasNewerVersionForAssetNamed("hero"));
	}

	@Test
	public void downloadsQueuedAssetsAtMostTwoAtOnce() throws Exception {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		for (String f : new String[] { "a.bin", "b.bin", "c.bin", "d.bin", "e f.bin" }) {
			// files.size() counts the earlier entries, so sizes run 40000, 50000, 60000, 70000 and
			// 80000 bytes from a to "e f".
			files.put(f, serve(f, 40000 + 10000 * files.size()));
		}
		DMOAssetManager m = ready(true);
		m.setMaxConcurrentDownloads(2);
		Events ev = new Events();
		m.downloadAssetNamed("a", "a", ev);
		m.downloadAssetNamed("b", "1", "b", ev);
		ev.awaitEnds(2);
		// the rest, "e f" among them: its redirect's Location has a space, so it is no valid URI
		assertEquals(3, m.resumeDownloadingAssets(ev));
		ev.awaitEnds(3);
		assertTrue(ev.allFinished.await(30, TimeUnit.SECONDS));
		// Exactly 2: two downloads overlapped at some point and a third never joined them.
		assertEquals(2, ev.maxActive.get());
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			String asset = f.getKey().replace(".bin", "");
			assertTrue(ev.log.toString(), ev.log.contains("started " + asset) && ev.log.contains("complete " + asset));
			// Summed progress must equal the file size, so no update was lost or counted twice.
			assertEquals(f.getValue().length, (long) ev.bytes.get(asset));
			assertArrayEquals(f.getValue(), Files.readAllBytes(new File(docs + f.getKey()).toPath()));
			assertTrue(m.assetNamed(asset).isDownloaded());
		}
	}

	@Test
	public void aManagerUsedAtOnceDownloadsIntoADocsPathWithoutSeparator() throws Exception {
		byte[] data = serve("a.bin", 5000);
		// File.getPath drops the trailing "/", so the manager must add the separator itself, as
		// the file found at docs/a.bin shows.
		DMOAssetManager m = new DMOAssetManager(new File(docs).getPath(), "pets", "en", "high", "1.0", "android", "100", "1280x0720");
		m.resumeDownloadQueue(); // before its download thread is up
		assertNull(fetch(m, true).error);
		Events ev = new Events();
		m.downloadAssetNamed("a", "a", ev);
		ev.awaitEnds(1);
		assertArrayEquals(data, Files.readAllBytes(new File(docs, "a.bin").toPath()));
	}

	@Test
	public void reportsFailedAndCancelledDownloads() throws Exception {
		serve("gone.bin", 1000);
		serve("big.bin", 1 << 20);
		serve("small.bin", 1000);
		DMOAssetManager m = ready(true);
		// Removed after the catalog lists it, so the download URL finds no file and the server
		// answers 404.
		assertTrue(new File(served, "gone.bin").delete());
		Events ev = new Events();
		m.downloadAssetNamed("gone", "gone", ev);
		ev.awaitEnds(1);
		assertNotNull(ev.failure);
		// A failed download must leave no partial file and keep the asset marked not downloaded.
		assertFalse(new File(docs + "gone.bin").exists());
		assertFalse(m.assetNamed("gone").isDownloaded());

		// big runs and small waits in the queue when the first progress of big stops everything
		m.setMaxConcurrentDownloads(1);
		// The hook holds big's first progress until small has been queued, so stopAllDownloads
		// finds one download running and one waiting.
		CountDownLatch queued = new CountDownLatch(1);
		ev.onProgress = () -> {
			try {
				queued.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			m.stopAllDownloads();
		};
		m.downloadAssetNamed("big", "big", ev);
		m.downloadAssetNamed("small", "small", ev);
		queued.countDown();
		ev.awaitEnds(1);
		// small appears nowhere: dropped from the queue before starting, it reports neither a
		// start nor a cancellation.
		assertEquals(Arrays.asList("started gone", "failed gone", "started big", "cancelled big"), ev.log);
		// Both the queue and the current download must be empty afterwards, and the partial
		// big.bin removed.
		assertEquals(0, m.pendingDownloads());
		assertTrue(m.getCurrentDownload().isEmpty());
		assertFalse(new File(docs + "big.bin").exists());
	}

	@Test
	public void keepsTheLocalCatalog() throws Exception {
		serve("a.bin", 5000);
		serve("b.bin", 6000);
		DMOAssetManager m = ready(false);
		// The local catalog stays empty until appendNewServerAssetsToLocalAssetCatalog copies the
		// server's entries in.
		assertTrue(m.getCurrentLocalAssetCatalog().isEmpty());
		m.appendNewServerAssetsToLocalAssetCatalog();
		assertEquals(Set.of("a", "b"), m.getCurrentLocalAssetCatalog().keySet());
		Files.write(new File(docs + "a.bin").toPath(), new byte[5000]);
		// Only the size is compared, not the content: 5000 zero bytes count as downloaded, 4999 do
		// not.
		assertTrue(m.isAssetFileDownloadedNamed("a.bin", 5000));
		assertFalse(m.isAssetFileDownloadedNamed("a.bin", 4999));
		assertFalse(m.isAssetFileDownloadedNamed("b.bin", 6000));
		assertTrue(m.isAssetFileNamed("a.bin", "a"));
		assertFalse(m.isAssetFileNamed("b.bin", "b"));
		Files.write(new File(docs + "own.dat").toPath(), new byte[0]);
		// An asset counts as downloaded when its file already exists, even when empty; other.dat
		// does not exist.
		m.addAssetNamed("own", "own.dat", DMOAsset.DMOAssetDeploymentType.AssetTypeRequired, false, false);
		m.addAssetNamed("other", "other.dat", DMOAsset.DMOAssetDeploymentType.AssetTypeRequired, false, false);
		assertTrue(m.assetNamed("own").isDownloaded());
		assertFalse(m.assetNamed("other").isDownloaded());

		// the device's free space: 10 MiB must remain after the asset's 5000 bytes
		ShadowStatFs.registerStats(docs, 4000, 2562, 2562);
		// ShadowStatFs uses 4096-byte blocks: 2562 blocks are 10493952 bytes, at least 10485760 +
		// 5000 = 10490760, while 2561 blocks give 10489856, too few.
		assertTrue(m.isSufficientFileSpaceForAssetNamed("a"));
		ShadowStatFs.registerStats(docs, 4000, 2561, 2561);
		assertFalse(m.isSufficientFileSpaceForAssetNamed("a"));

		Map<String, String> saved = descriptions(m);
		m.saveLocalAssetCatalogStateToFileAtPath(docs + "catalog.txt");
		// false keeps a.bin on disk; true, below, deletes it.
		m.removeCatalogAssetNamed("a", false);
		assertNull(m.assetNamed("a"));
		assertTrue(new File(docs + "a.bin").exists());
		m.restoreLocalAssetCatalogStateFromFileAtPath(docs + "catalog.txt");
		assertEquals(saved, descriptions(m));
		m.removeCatalogAssetNamed("a", true);
		assertFalse(new File(docs + "a.bin").exists());
	}

	/**
	 * Maps each asset name to its description(), so whole catalog states can be compared before
	 * saving and after restoring.
	 */
	private static Map<String, String> descriptions(DMOAssetManager m) {
		Map<String, String> d = new HashMap<String, String>();
		for (DMOAsset asset : m.getCurrentLocalAssetCatalog().values()) {
			d.put(asset.getAssetName(), asset.description());
		}
		return d;
	}

	@Test
	public void catalogFailuresReachTheDelegate() throws Exception {
		String host = System.getProperty("amps.host");
		int closedPort;
		// Binds a free port and closes it at once, so connecting there should be refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		// a server that isn't there, one whose reply is no catalog (a 404 page), and one with no reply body
		HttpServer empty = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// 204 with length -1 sends the headers and no body.
		empty.createContext("/", exchange -> exchange.sendResponseHeaders(204, -1));
		empty.start();
		try {
			for (String bad : new String[] { "http://localhost:" + closedPort + "/", host + "nothing/",
					"http://localhost:" + empty.getAddress().getPort() + "/" }) {
				System.setProperty("amps.host", bad);
				DMOAssetManager m = new DMOAssetManager(docs, "pets", "en", "high", "1.0", "android", "100", "1280x0720");
				assertNotNull(bad, fetch(m, true).error);
				assertFalse(m.getDownloadState());
			}
		} finally {
			// Restores the property for the other tests even when an assertion fails.
			System.setProperty("amps.host", host);
			empty.stop(0);
		}
	}

	@Test
	public void wifiCountsWithoutWifiOnlyOnADeviceWithNoMobileNetwork() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// No mobile network info, as on a device with Wi-Fi only; with Wi-Fi-only off, connected
		// Wi-Fi must still count as reachable.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		DMOAssetManager m = new DMOAssetManager(docs, "pets", "en", "high", "1.0", "android", "100", "1280x0720");
		m.setNetworkUseWifiOnly(false);
		assertTrue(m.isNetworkReachable(context));
	}
}
