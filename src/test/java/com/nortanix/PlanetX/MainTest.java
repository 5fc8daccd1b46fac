/*
 * Runs the game activity Main under Robolectric, with the OpenGL ES version, the OBB expansion
 * file on external storage and a local ContentServer set up by the static helpers. Each test
 * either writes a zipped OBB first through startWithGameData, or serves one through serveGameData
 * and lets Main download it, polling with waitFor until the game view appears. Engine calls are
 * checked through the messages logged under tags such as cocotron and Cocos2dxActivity. ShadowLog
 * is cleared between steps so each check sees only the calls made since.
 */
package com.nortanix.PlanetX;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinonor.PalacePets_goo.R;

import contentserver.ContentServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// The game screen's start, game data, game view, lifecycle and back.
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    static final String PKG = "com.prinonor.PalacePets_goo";
    private ContentServer server;

    /**
     * Every test starts on a device reporting OpenGL ES 2.0; a test that needs another version
     * calls reportGlEs again.
     */
    @Before
    public void reportGles2() {
        reportGlEs(0x20000);
    }

    @After
    public void stopServer() {
        // Only tests that called serveGameData have a server; stopping it frees the resource's
        // fixed port for the next test.
        if (server != null) server.stop();
    }

    static void reportGlEs(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        // The major version sits in the high 16 bits and the minor in the low 16, so 0x20000 is
        // 2.0 and 0x10000 is 1.0.
        info.reqGlEsVersion = version;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    static File obb() {
        // Expansion-file naming main.<version>.<package>.obb, version 1 here, under
        // Android/obb/<package> on Robolectric's external storage.
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PKG + "/main.1." + PKG + ".obb");
    }

    static byte[] gameData() throws IOException {
        // A fixed seed makes the entry identical on every call, and random bytes barely compress.
        byte[] data = new byte[20000];
        new Random(1).nextBytes(data);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the zip's central directory before the bytes are taken out
        // below.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("game.dat"));
            zip.write(data);
        }
        return bytes.toByteArray();
    }

    static ActivityController<Main> startWithGameData() throws IOException {
        obb().getParentFile().mkdirs();
        Files.write(obb().toPath(), gameData());
        return Robolectric.buildActivity(Main.class).setup();
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    static ViewGroup content(Main main) {
        return (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for about 10 seconds (500 × 20 ms), idling the main looper each time so work
        // posted from a background thread runs; the last assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private byte[] serveGameData() throws IOException {
        File folder = RuntimeEnvironment.getTempDirectory().create("content").toFile();
        byte[] zip = gameData();
        Files.write(new File(folder, "assets.zip").toPath(), zip);
        // Listens on the port of the app's own download URL, with no delay between chunks, so Main
        // reaches it unchanged.
        int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.external_assets_url)).getPort();
        server = new ContentServer(folder, port, 0);
        return zip;
    }

    @Test
    public void startWithoutGameDataDownloadsItThenOpensTheGameView() throws Exception {
        byte[] zip = serveGameData();
        // Only create() runs; that alone must show the status text and start the download.
        Main main = Robolectric.buildActivity(Main.class).create().get();
        TextView text = (TextView) content(main).getChildAt(0);
        assertEquals("Downloading Game Data...", text.getText().toString());
        main.onBackPressed(); // the engine isn't there yet: nothing to tell it
        List<String> shown = new ArrayList<>();
        // Records each text the status view shows from now on, first to last.
        text.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        waitFor(() -> main.mGLView != null);
        assertTrue(shown.size() > 1);
        // The first progress must be under 100 percent; the pattern accepts 0 to 99 without a
        // leading zero.
        assertTrue(shown.get(0).matches("Downloading Game Content \n[1-9]?[0-9]% Complete"));
        assertEquals("Downloading Game Content \n100% Complete", shown.get(shown.size() - 1));
        assertArrayEquals(zip, Files.readAllBytes(new File(Main.getPathForOBB()).toPath()));
        assertSame(Main.getFrameLayout(), content(main));
    }

    @Test
    public void validGameDataOpensAtOnceAndDataThatIsNoZipIsFetchedAgain() throws Exception {
        Main first = startWithGameData().get();
        assertSame(Main.getFrameLayout(), content(first));
        // A file that is no zip must be rejected, and the next activity must fetch it again.
        Files.write(obb().toPath(), "no zip".getBytes());
        byte[] zip = serveGameData();
        Main main = Robolectric.buildActivity(Main.class).create().get();
        assertNull(main.mGLView);
        waitFor(() -> main.mGLView != null);
        assertArrayEquals(zip, Files.readAllBytes(obb().toPath()));
    }

    @Test
    public void aFailingUrlFinishesTheActivity() throws Exception {
        // No server is started here, so the download fails and Main must finish itself.
        Main main = Robolectric.buildActivity(Main.class).create().get();
        waitFor(main::isFinishing);
    }

    @Test
    public void gameViewShowsTheSplashUntilClearDefaultImage() throws Exception {
        Main main = startWithGameData().get();
        FrameLayout frame = Main.getFrameLayout();
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxEditText);
        assertSame(main.mGLView, frame.getChildAt(1));
        ImageView splash = (ImageView) ((ViewGroup) frame.getChildAt(2)).getChildAt(0);
        assertEquals(R.drawable.default_image, shadowOf(splash.getDrawable()).getCreatedFromResId());
        List<String> glView = logs("Cocos2dxGLSurfaceView");
        // The renderer prints as class name plus hash code, so only the prefix is fixed.
        assertTrue(glView.get(0).startsWith("setCocos2dxRenderer org.cocos2dx.lib.Cocos2dxRenderer@"));
        assertEquals("setTextField org.cocos2dx.lib.Cocos2dxEditText", glView.get(1));
        assertTrue(logs("Cocos2dxActivity").contains("setPackageName " + PKG));
        // Idling first lets any work the call posts to the main thread run; the splash container
        // must then be gone.
        main.clearDefaultImage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, frame.getChildCount());
    }

    @Test
    public void aDeviceWithoutOpenGlEs2FinishesTheActivity() throws Exception {
        // OpenGL ES 1.0: setup must end with Main finishing and no game view.
        reportGlEs(0x10000);
        Main main = startWithGameData().get();
        assertTrue(main.isFinishing());
        assertNull(main.mGLView);
    }

    @Test
    public void startAndStopReachTheEngineAndFocusPausesAndResumesIt() throws Exception {
        ActivityController<Main> controller = startWithGameData();
        assertEquals(asList("nativeOnStart"), logs("cocotron"));
        ShadowLog.clear();
        controller.windowFocusChanged(false);
        assertEquals(asList("onPause"), logs("Cocos2dxGLSurfaceView"));
        assertEquals(asList("pauseBackgroundMusic", "pauseAllEffects"), logs("Cocos2dxActivity"));
        ShadowLog.clear();
        controller.windowFocusChanged(true);
        assertEquals(asList("onResume"), logs("Cocos2dxGLSurfaceView"));
        assertEquals(asList("resumeBackgroundMusic", "resumeAllEffects"), logs("Cocos2dxActivity"));
        ShadowLog.clear();
        // Pause then stop together must give one native stop and one pause of music and effects.
        controller.pause().stop();
        assertEquals(asList("nativeOnStop"), logs("cocotron"));
        assertEquals(asList("pauseBackgroundMusic", "pauseAllEffects"), logs("Cocos2dxActivity"));
    }

    @Test
    public void backSendsAndroidBackOnceWithinTwoSeconds() throws Exception {
        Main main = startWithGameData().get();
        ShadowLog.clear();
        // Two presses at once, well inside two seconds, must reach the engine as a single
        // ANDROID_BACK note.
        main.onBackPressed();
        main.onBackPressed();
        assertEquals(asList("nativeGlobalNote ANDROID_BACK"), logs("cocotron"));
    }
}
