/*
 * Serves a temp folder holding welcome.txt and pets.zip, sets up CustomPlayerActivity, grants it
 * the storage permission, and reports Wi-Fi and free storage. It then initializes AMPSBridge,
 * waits for IsReady, asks for both assets and waits for two Success lines before printing what
 * arrived and what was unpacked. The server is stopped in finally, also when a wait times out.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norrevio.CustomPlayerActivity;
import com.norrevio.amps.AMPSBridge;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

// The Unity player's start: does Unity's part (a permission answer, then AMPSBridge's asset calls)
// against the content-server stand-in; the lines tagged UnityPlayer are what Unity receives.
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerStart {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		File served = Files.createTempDirectory("served").toFile();
		// A 21-character line repeated 2000 times makes welcome.txt 42000 bytes, the size the
		// arrived copy is compared against.
		Files.write(new File(served, "welcome.txt").toPath(), "Welcome to the game!\n".repeat(2000).getBytes());
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "pets.zip")))) {
			zip.putNextEntry(new ZipEntry("pets/cat.txt"));
			zip.write("meow".getBytes());
		}
		// The port comes from the content.port system property.
		ContentServer server = new ContentServer(served, Integer.getInteger("content.port"), 5);
		try {
			CustomPlayerActivity activity = Robolectric.buildActivity(CustomPlayerActivity.class).setup().get();
			activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					new int[] { PackageManager.PERMISSION_GRANTED });

			// The device: on Wi-Fi, with room on its storage.
			shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			// 1000000 free blocks, about 4 GB at 4 KiB a block.
			ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);

			// Unpacked archive entries land under this folder, which the pets/cat.txt read below
			// relies on.
			String docs = Files.createTempDirectory("docs") + "/";
			AMPSBridge amps = AMPSBridge.instance(activity);
			amps.InitAMPS("game", "catalog", "en", "assets", "files", "com.prinonor.PalacePets_goo", docs, true, 2, false);
			waitFor(amps, "ready");
			amps.DownloadAsset("welcome", "AssetLoader", "OnAssetStatus");
			amps.DownloadAsset("pets", "AssetLoader", "OnAssetStatus");
			// Both requested assets must report Success; the count covers every UnityPlayer line
			// logged so far.
			waitFor(amps, "Success");
			String welcome = amps.GetAsset("welcome", false, false);
			System.out.println("GetAsset(welcome) = " + welcome + ": " + new File(welcome).length() + " bytes arrived, "
					+ new File(served, "welcome.txt").length() + " served");
			System.out.println("GetAsset(pets) = " + amps.GetAsset("pets", false, false) + ", unpacked: pets/cat.txt, "
					+ new File(docs, "pets/cat.txt").length() + " bytes: " + new String(Files.readAllBytes(new File(docs, "pets/cat.txt").toPath())));
		} finally {
			server.stop();
		}
	}

	// Waits (at most 20 s) for the catalog, or for two Success answers.
	private static void waitFor(AMPSBridge amps, String what) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			// Recomputed from the whole UnityPlayer log on each pass, so a Success from any
			// earlier asset counts too.
			long successes = ShadowLog.getLogsForTag("UnityPlayer").stream().filter(l -> l.msg.contains("\"Success\"")).count();
			// With "ready" only IsReady decides; any other argument needs exactly two Success
			// lines, so a third arriving between passes keeps it waiting until the time limit.
			if (what.equals("ready") ? amps.IsReady() : successes == 2) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
