/*
 * Runs the game screen's start as one Robolectric test that prints instead of asserting. It
 * reports ES 2.0 to the ActivityManager shadow, zips 64000 seeded random bytes as assets.zip in a
 * temp folder and serves that folder. It then polls Main until its GL view exists, echoing each
 * change of the on-screen text. With the server stopped and the activity brought to the
 * foreground, it calls the engine-side statics in turn and prints each result through show as "=>
 * label: value".
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortanix.PlanetAnalytics;
import com.nortanix.PlanetX.Main;
import com.prinonor.PalacePets_goo.R;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// The game screen's start: on a device with OpenGL ES 2.0, Main fetches its game data from the
// content-server stand-in and opens its game view; then this does the native engine's part (Main's
// and PlanetAnalytics' public static methods). Lines tagged cocotron and FlurryAgent are what they receive.
@RunWith(RobolectricTestRunner.class)
public class GameScreenStart {
    @Test
    public void start() throws Exception {
        // Routes Android log lines to standard output, so tagged lines interleave with the Screen:
        // and => lines.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        // Set before buildActivity, so Main already finds ES 2.0 reported when it is created.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);

        File served = Files.createTempDirectory("served").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "assets.zip")))) {
            byte[] data = new byte[64000];
            // Seed 1 gives the same bytes on every run, and random bytes barely compress, so the
            // zip stays near 64000 bytes.
            new Random(1).nextBytes(data);
            zip.putNextEntry(new ZipEntry("game/level1.dat"));
            zip.write(data);
        }
        // The port is taken from the app's own external_assets_url resource, so the server listens
        // on the port that URL names.
        ContentServer server = new ContentServer(served, new URL(app.getString(R.string.external_assets_url)).getPort(), 20);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create();
        Main main = controller.get();
        // The text view is the first child of the first child of the content view; the casts fail
        // if that layout changes.
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        String shown = "";
        while (true) {
            if (!shown.equals(text.getText().toString())) {
                System.out.println("Screen: " + (shown = text.getText().toString()).replace('\n', ' '));
            }
            // The loop has no time limit: it ends only once mGLView is set.
            if (main.mGLView != null) break;
            Thread.sleep(10);
            // Runs the tasks posted to the main looper, which would otherwise stay queued while
            // this thread loops.
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        controller.start().resume().visible().windowFocusChanged(true);
        show("game view (edit text, GL view, splash)", Main.getFrameLayout().getChildCount() + " views");
        main.clearDefaultImage();
        shadowOf(Looper.getMainLooper()).idle();
        // Counted after another idle, so anything clearDefaultImage posted to the main looper has
        // run.
        show("after clearDefaultImage()", Main.getFrameLayout().getChildCount());

        // the native engine's part
        Main.GlobalNote("GAME_READY");
        // The cast to Object makes singletonMap a Map<String, Object> rather than a Map<String,
        // Integer>.
        Main.GlobalNote("LEVEL_DONE", Collections.singletonMap("score", (Object) 1200));
        main.onBackPressed();
        Main.savePreferencesString("{\"level\":2}");
        show("getPreferencesString()", Main.getPreferencesString());
        show("SPResourcePath(\"bundle://bundle.txt\")", Main.SPResourcePath("bundle://bundle.txt"));
        show("getPathForOBB()", Main.getPathForOBB());
        show("getApplicationPackageVersion()", Main.getApplicationPackageVersion());
        Main.setOrientationMask(12);
        show("setOrientationMask(12): requested orientation", main.getRequestedOrientation());
        show("hardwareCanRecordAudio()", Main.hardwareCanRecordAudio());
        show("startRecordingAudio(..)", Main.startRecordingAudio(new File(main.getCacheDir(), "voice.3gp").getPath()));
        Main.stopRecordingAudio();
        show("stopRecordingAudio(); isCurrentlyRecordingAudio()", Main.isCurrentlyRecordingAudio());
        Main.openURL("https://example.com/help");
        // getNextStartedActivity takes the next recorded intent, so reading once after each open
        // call pairs every printout with its call.
        show("openURL(..) started", shadowOf(main).getNextStartedActivity().toUri(0));
        Main.openEmail("help@example.com", "Game feedback", null);
        show("openEmail(..) started", shadowOf(main).getNextStartedActivity().toUri(0));
        Main.openMoreDisney();
        show("openMoreDisney() started", shadowOf(main).getNextStartedActivity().toUri(0));

        PlanetAnalytics.onStart("FLURRY_KEY");
        PlanetAnalytics.logEvent("level_start", true);
        PlanetAnalytics.logEvent("purchase", new String[] {"item"}, new String[] {"crown"}, false);
        PlanetAnalytics.endTimedEvent("level_start");
        PlanetAnalytics.onPageView();
        PlanetAnalytics.onStop();
    }

    private static void show(String what, Object result) {
        System.out.println("=> " + what + ": " + result);
    }
}
