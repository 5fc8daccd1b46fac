/*
 * Before each test, starts Main with its game data on an ES 2.0 device and clears the log. Each
 * test then calls Main's static methods the way the native engine does and checks their results,
 * the intents and broadcasts they send, and the requested orientation. It also checks what is
 * logged under the cocotron, MediaRecorder and FlurryAgent tags. Helpers for setup, the package
 * name, the OBB file and log reading come from MainTest.
 */
package com.nortanix.PlanetX;

import static android.content.pm.ActivityInfo.*;
import static com.nortanix.PlanetX.MainTest.logs;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;

import com.mobilenetwork.referralstore.DMNReferralStoreActivity;
import com.nortanix.PlanetAnalytics;
import com.prinonor.PalacePets_goo.R;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

// The native engine's calls into Main (its game view open), and analytics.
@RunWith(RobolectricTestRunner.class)
public class MainEngineCallsTest {
    private Main main;

    @Before
    public void startGameScreen() throws Exception {
        MainTest.reportGlEs(0x20000);
        main = MainTest.startWithGameData().get();
        // Cleared after startup, so logs(...) returns only lines written by the test body.
        ShadowLog.clear();
    }

    @Test
    public void globalNotesReachTheEngineWithEveryParam() {
        Main.GlobalNote("LEVEL_DONE");
        // Insertion-ordered, so the params print as {score=42, name=ann}, exactly as expected.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("score", 42);
        params.put("name", "ann");
        Main.GlobalNote("SCORE", params);
        assertEquals(asList("nativeGlobalNote LEVEL_DONE", "nativeGlobalNoteWithParams SCORE {score=42, name=ann}"),
                logs("cocotron"));
    }

    @Test
    public void preferencesAreKeptForANewActivity() {
        // Before any save, the stored string is empty, not null.
        assertEquals("", Main.getPreferencesString());
        Main.savePreferencesString("level=3");
        // A new activity is created and becomes Main.getMainActivity(), yet the saved string is
        // still returned.
        Robolectric.buildActivity(Main.class).setup();
        assertNotSame(main, Main.getMainActivity());
        assertEquals("level=3", Main.getPreferencesString());
    }

    @Test
    public void resourcePaths() {
        String files = main.getFilesDir() + "/", cache = main.getCacheDir() + "/";
        assertEquals("Android/bundle.txt", Main.SPResourcePath("bundle://bundle.txt"));
        assertEquals("Shared/img/a.png", Main.SPResourcePath("bundle://img/a.png"));
        assertEquals(files + "save.dat", Main.SPResourcePath("documents://save.dat"));
        assertEquals(files + "save.dat", Main.SPResourcePath("x-documents://save.dat"));
        assertEquals(files + "save.dat", Main.SPResourcePath("documents:/save.dat"));
        assertEquals(cache + "c.dat", Main.SPResourcePath("cache://c.dat"));
        assertEquals(cache + "t.dat", Main.SPResourcePath("temp://t.dat"));
        assertNull(Main.SPResourcePath("other://o.dat"));
        assertEquals("/plain/path", Main.SPResourcePath("/plain/path"));
        assertNull(Main.SPResourcePath(null));
        assertEquals("main.1." + MainTest.PKG + ".obb", Main.getNameForOBB());
        assertEquals(MainTest.obb().getPath(), Main.getPathForOBB());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), Main.getExternalStoragePath());
    }

    @Test
    public void deviceFacts() {
        assertEquals(Locale.getDefault().getLanguage(), Main.getLanguageCode());
        assertEquals(MainTest.PKG, Main.getApplicationPackageName());
        assertEquals("1", Main.getApplicationPackageVersion());
        Rect frame = Main.getViewFrame();
        assertFalse(frame.isEmpty());
        // The array holds the same frame in left, top, right, bottom order.
        assertArrayEquals(new int[] {frame.left, frame.top, frame.right, frame.bottom}, Main.getViewFrameAsArray());
        assertSame(MainTest.content(main), Main.getFrameLayout());
        assertSame(main.getAssets(), Main.getAssetManager());
        assertEquals(R.string.external_assets_url, main.getResourseIdByName(MainTest.PKG, "string", "external_assets_url"));
        // An unknown resource name gives 0 rather than an exception.
        assertEquals(0, main.getResourseIdByName(MainTest.PKG, "string", "no_such_name"));
    }

    @Test
    public void leavingTheGameSendsIntents() {
        ShadowActivity activity = shadowOf(main);
        Main.openURL("https://example.com/help");
        Intent intent = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/help", intent.getDataString());
        Main.openURL("android://home");
        intent = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
        Main.openEmail(null, "Hi there", null);
        // A null address and body still give a mailto URI, with the subject's space escaped as %20
        // and an empty body.
        assertEquals("mailto:?subject=Hi%20there&body=", activity.getNextStartedActivity().getDataString());
        // By this point the calls above have logged exactly one cocotron line, nativeDestroy.
        assertEquals(asList("nativeDestroy"), logs("cocotron"));
        Main.copyPhotoToAndroidPhotoGallery("/photos/p.png");
        // The photo call sends a broadcast, not an activity, so it is read from the broadcast
        // intents.
        intent = activity.getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, intent.getAction());
        assertEquals("file:///photos/p.png", intent.getDataString());
        Main.openMoreDisney();
        assertEquals(DMNReferralStoreActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void orientationMasksAndLock() {
        // Masks combine the single bits 1, 2, 4 and 8 (portrait, reverse portrait, landscape,
        // reverse landscape). 3 = 1|2 allows both portraits and gives SENSOR_PORTRAIT, 12 = 4|8
        // gives SENSOR_LANDSCAPE, and both 15 and 0 give FULL_SENSOR.
        int[][] maskToOrientation = {{15, SCREEN_ORIENTATION_FULL_SENSOR}, {12, SCREEN_ORIENTATION_SENSOR_LANDSCAPE},
                {3, SCREEN_ORIENTATION_SENSOR_PORTRAIT}, {1, SCREEN_ORIENTATION_PORTRAIT},
                {2, SCREEN_ORIENTATION_REVERSE_PORTRAIT}, {4, SCREEN_ORIENTATION_LANDSCAPE},
                {8, SCREEN_ORIENTATION_REVERSE_LANDSCAPE}, {0, SCREEN_ORIENTATION_FULL_SENSOR}};
        for (int[] m : maskToOrientation) {
            Main.setOrientationMask(m[0]);
            assertEquals("mask " + m[0], m[1], main.getRequestedOrientation());
        }
        // With first argument 0, mask 4 gives LANDSCAPE, as setOrientationMask(4) does; with 1,
        // the requested orientation equals the current configuration's orientation.
        Main.setOrientationLocked(0, 4);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        Main.setOrientationLocked(1, 4);
        assertEquals(main.getResources().getConfiguration().orientation, main.getRequestedOrientation());
    }

    @Test
    public void audioRecording() {
        assertEquals(1, Main.hardwareCanRecordAudio());
        Main.stopRecordingAudio();
        // Stopping before any start only logs a MediaRecorder complaint; it does not throw.
        assertEquals(asList("called stop on MediaRecorder, but it was not playing"), logs("MediaRecorder"));
        assertEquals(1, Main.startRecordingAudio(new File(main.getCacheDir(), "voice.3gp").getPath()));
        assertEquals(1, Main.isCurrentlyRecordingAudio());
        Main.stopRecordingAudio();
        assertEquals(0, Main.isCurrentlyRecordingAudio());
    }

    @Test
    public void analyticsReachFlurry() {
        // Eleven key/value pairs are sent, but only k0 to k9 are expected in the logged event, so
        // the logged params stop at ten.
        String[] keys = new String[11], values = new String[11];
        Map<String, String> firstTen = new HashMap<>();
        for (int i = 0; i < 11; i++) {
            keys[i] = "k" + i;
            values[i] = "v" + i;
            if (i < 10) firstTen.put(keys[i], values[i]);
        }
        PlanetAnalytics.onStart("API_KEY");
        PlanetAnalytics.logEvent("open", true);
        PlanetAnalytics.logEvent("buy", keys, values, false);
        PlanetAnalytics.endTimedEvent("open");
        PlanetAnalytics.setContinueSessionMillis(5000);
        PlanetAnalytics.onError("E1", "boom", "Crash");
        PlanetAnalytics.onPageView();
        PlanetAnalytics.onStop();
        // Session start and end lines are expected to carry Main's class name.
        String activity = Main.class.getName();
        assertEquals(asList("onStartSession " + activity + " API_KEY", "logEvent open timed=true",
                "logEvent buy " + firstTen + " timed=false", "endTimedEvent open", "setContinueSessionMillis 5000",
                "onError E1 boom Crash", "onPageView", "onEndSession " + activity), logs("FlurryAgent"));
    }
}
