/*
 * Loads the "cocotron" native library and runs a cocos2dx game activity. It first makes sure a
 * game data archive exists at the expansion-file path. It copies a bundled assets.zip there, or
 * downloads one from a URL string resource, and then builds a frame layout holding a text field, a
 * GLES 2.0 surface view and a splash image. Static methods reach the running activity through
 * currentActivity to handle preferences, orientation, paths, intents, audio recording and video
 * textures, so onCreate must have run before any of them is called. Notes to native code are
 * queued onto the GL thread through mGLView, which stays null until finishOnCreate has built the
 * views.
 */
package com.nortanix.PlanetX;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobilenetwork.referralstore.DMNReferralStoreActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * Activity that owns the GL surface and the static state shared with native code; onCreate sets
 * currentActivity before anything else reads it.
 */
public class Main extends Cocos2dxActivity {

    private static final String TAG = "COCOA";
    
    /**
     * Null until finishOnCreate runs, so every lifecycle handler and back press checks it before
     * touching the GL thread.
     */
    public Cocos2dxGLSurfaceView mGLView;

    static {
        //
        // first thing we do is cause the VM to load
        // the native lib, before everything else
        //
        System.loadLibrary("cocotron");
    }

    //statics for accessing the global state
    static Main currentActivity = null;
    /**
     * Non-null only between a successful startRecordingAudio and stopRecordingAudio, which is
     * exactly what isCurrentlyRecordingAudio reports.
     */
    static MediaRecorder recorder = null;
    static FrameLayout framelayout = null;
    static LinearLayout defaultLayout = null;
    /**
     * Held in whole seconds, not milliseconds, to match the seconds computed in onBackPressed.
     */
    static long lastTimeBackPressed = 0;
    /**
     * Registry of live video textures, searched by texture name; entries are added on creation and
     * dropped only by deleteMovieTexture.
     */
    private static List<VideoRender> videos = new ArrayList<VideoRender>();

    /**
     * Shuts the native side down before openEmail hands control to another activity.
     */
    protected void prepareForActivityChange() {
        nativeDestroy();
    }

    /**
     * Counts a file as valid when ZipFile can open its central directory; entries are not read,
     * and the handle is always closed in the finally block.
     */
    boolean isValidZipFile(File file){
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(file);
            return true;
        } catch (ZipException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                    zipfile = null;
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Looks the id up by reflection over the nested classes of packageName.R. A nested name such
     * as "pkg.R$string" is split on '$' and part 1 is compared with className; the static int
     * field called name is then read. Returns 0 when the class or field is missing or access
     * fails; the exception is printed, not thrown.
     */
    public int getResourseIdByName(String packageName, String className, String name) {
        int id = 0;
        try {
            for (int i = 0; i < Class.forName(packageName+".R").getClasses().length; i++) {
                if (Class.forName(packageName+".R").getClasses()[i].getName().split("\\$")[1].equals(className)) {
                    if (Class.forName(packageName+".R").getClasses()[i] != null){
                        id= (Class.forName(packageName+".R").getClasses()[i].getField(name).getInt(Class.forName(packageName+".R").getClasses()[i]));
                    }
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns true when game data is ready now: either a valid archive is present and nothing is
     * bundled, or the bundled archive was copied. Returns false after starting a background
     * download, which calls finishOnCreate itself on the UI thread, so onCreate must not call it
     * on false.
     */
    public boolean checkForResourceFile(){
        boolean doesHaveEmbeddedAssets = false;
        AssetManager am = getAssetManager();
        try {
            // Opening and closing at once just probes whether assets.zip is bundled; a missing
            // asset throws and leaves the flag false.
            am.open( "assets.zip" ).close();
            doesHaveEmbeddedAssets = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Cases: valid archive and nothing bundled keeps it; valid archive with bundled data
        // deletes it so the bundle is copied again; an invalid or partial archive is always
        // deleted.
        File file = new File( getPathForOBB() );
        if( file.exists() ){
            if( isValidZipFile( file ) ){
                // a valid OBB is kept only when there are no embedded assets to extract again
                if( !doesHaveEmbeddedAssets ){
                    return true;
                }
                file.delete();
            }else{
                file.delete();
            }
        }

        // Creates the obb directory tree so FileOutputStream can create the target file below it.
        new File( getExternalStoragePath() + "/Android/obb/" ).mkdirs();
        new File( getExternalStoragePath() + "/Android/obb/"+getApplicationPackageName() + "/" ).mkdirs();
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            myInput = am.open( "assets.zip" );
            myOutput = new FileOutputStream(  getPathForOBB() );
            byte[] buffer = new byte[4096];
            int length;
            // Copies in 4096-byte chunks until read reports end of stream.
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();

            Log.d( TAG, " ***** EXTRACTING INTERNAL ASSETS TO SDCARD *****" );

            // The copy succeeded, so onCreate can build the game views straight away.
            return true;
        } catch (IOException e) {
            // A copy failure falls through to the network download below.
            e.printStackTrace();
        } finally {
            try {
                if( myOutput != null ) myOutput.close();
                if( myInput != null ) myInput.close();
            } catch (IOException e) {
            }
        }

        // Show text based progress view while downloading
        final LinearLayout lView = new LinearLayout( this );
        // Plain centred text view, shown as the content view until finishOnCreate replaces it with
        // the game layout.
        lView.setGravity( Gravity.CENTER );

        // センタリングしたい項目1
        final TextView myText = new TextView( this );
        myText.setGravity( Gravity.CENTER_VERTICAL );
        myText.setTextSize( TypedValue.COMPLEX_UNIT_SP, 24 );
        myText.setText( "Downloading Game Data..." );
        lView.addView( myText );
        setContentView( lView );

        // The download runs off the UI thread; every view change inside it is posted back through
        // runOnUiThread.
        new Thread( new Runnable() {
            public void run() {
                HttpURLConnection urlConnection = null;
                FileOutputStream fileOutput = null;
                InputStream inputStream = null;
                try {
                    // The URL comes from the string resource external_assets_url. If that id
                    // resolves to 0, getString throws a runtime exception, which is caught by the
                    // Throwable branch.
                    int external_assets_url_id = getResourseIdByName( getApplication().getPackageName(), "string", "external_assets_url" );
                    String s = getResources().getString( external_assets_url_id );
                    URL url = new URL( s );

                    // This system property turns off connection reuse for every HttpURLConnection
                    // in the process, not just this one.
                    System.setProperty( "http.keepAlive", "false" );
                    urlConnection = (HttpURLConnection)url.openConnection();
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 ( compatible ) ");
                    urlConnection.setRequestProperty("Accept","*/*");
                    urlConnection.setConnectTimeout(30000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    // Writes straight to the archive path, so an interrupted download leaves a
                    // partial file that the next launch fails in isValidZipFile and deletes.
                    File file = new File( getPathForOBB() );
                    fileOutput = new FileOutputStream( file );

                    inputStream = urlConnection.getInputStream();
                    // Returns -1 when the server sends no length, which skips the progress text
                    // below.
                    int totalSize = urlConnection.getContentLength();
                    int downloadedSize = 0;
                    byte[] buffer = new byte[4096]; // default buffer
                    int bufferLength = 0;
                    while( (bufferLength = inputStream.read( buffer )) > 0 ){
                        fileOutput.write( buffer, 0, bufferLength );
                        downloadedSize += bufferLength;

                        // without a content length there is no percentage to show
                        if( totalSize > 0 ){
                            // Example: 2,500,000 of 10,000,000 bytes gives (int)(100 * 0.25) = 25,
                            // shown as "25% Complete".
                            final String newValue = "Downloading Game Content \n" + (int)(100.0f * ((float)downloadedSize / (float)totalSize)) + "% Complete";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    myText.setText( newValue );
                                }
                            });
                        }

                    }

                    // close the output file
                    fileOutput.close();
                    // finishOnCreate creates views, so it has to run on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            finishOnCreate();
                        }
                    });

                } catch(MalformedURLException e) {
                    e.printStackTrace();
                    // A malformed URL or an I/O failure closes the activity instead of starting
                    // the game.
                    finish();
                } catch( IOException e ) {
                    e.printStackTrace();
                    finish();
                } catch( Throwable t ){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            finishOnCreate();
                        }
                    });
                } finally {
                    try {
                        if( fileOutput != null ) fileOutput.close();
                        if( inputStream != null ) inputStream.close();
                    } catch (IOException e) {
                    }
                    // Runs after the streams are closed, whether the download succeeded or failed.
                    if( urlConnection != null ) urlConnection.disconnect();
                }
            }
        }).start();

        // Tells onCreate that the UI will be finished later by the download thread.
        return false;
    }

    /**
     * Builds the game content view. The order of addView sets the stacking: the edit text is at
     * the bottom, the GL view above it, and the splash layout on top until clearDefaultImage
     * removes it. On devices below GLES 2.0 the activity is closed.
     */
    public void finishOnCreate(){
        // Check OpenGL Version. We require 2.0+
        if( detectOpenGLES20() ){
            String packageName = getApplication().getPackageName();
            // Passes the package name on to the Cocos2dxActivity base class before the GL view is
            // created.
            super.setPackageName( packageName );
            ViewGroup.LayoutParams framelayout_params =
                new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
                                            ViewGroup.LayoutParams.FILL_PARENT );
            framelayout = new FrameLayout( this );
            framelayout.setLayoutParams( framelayout_params );
            ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
                                                                                        ViewGroup.LayoutParams.WRAP_CONTENT );
            Cocos2dxEditText edittext = new Cocos2dxEditText( this );
            edittext.setLayoutParams( edittext_layout_params );
            framelayout.addView( edittext );

            // Once this field is set, the lifecycle handlers, back press and GlobalNote start
            // forwarding to the GL thread.
            mGLView = new Cocos2dxGLSurfaceView( this );
            framelayout.addView( mGLView );

            mGLView.setZOrderMediaOverlay( true );
            // Asks for a version 2 context, which matches the check in detectOpenGLES20.
            mGLView.setEGLContextClientVersion( 2 );
            mGLView.setEGLConfigChooser( true );
            mGLView.setCocos2dxRenderer( new Cocos2dxRenderer() );
            // Links the GL view to the edit text so the engine can bring up text input through it.
            mGLView.setTextField( edittext );

            defaultLayout = new LinearLayout( this );
            defaultLayout.setGravity( Gravity.CENTER );
            defaultLayout.setBackgroundColor( Color.WHITE );

            ImageView myImage = new ImageView( this );
            // Requires a drawable called default_image in the application package.
            int resourceId = getResources().getIdentifier( "default_image", "drawable", getPackageName() );
            myImage.setImageDrawable( getResources().getDrawable( resourceId ) );
            defaultLayout.addView( myImage );
            framelayout.addView( defaultLayout );

            setContentView( framelayout );
            Log.d( TAG, "Just called setContentView" );

    	}else{
    		Log.d( TAG, "don't support gles2.0" );
            finish();//不支持
    	}

    }

    /**
     * Can be called from any thread. The outer check avoids posting needless work; the inner check
     * covers a removal that an earlier posted runnable has already done.
     */
    public void clearDefaultImage(){
        if( defaultLayout != null ){
            runOnUiThread( new Runnable() {
                public void run() {
                    if( defaultLayout != null ){
                        framelayout.removeView( defaultLayout );
                        defaultLayout = null;
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d( TAG, " ***** onCreate *****" );
        currentActivity = this;
        currentActivity.requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        if( checkForResourceFile() ){
            finishOnCreate();
        }
    }

    @Override
    protected void onStart() {
    	Log.d( TAG, " ***** Main.java ON START *****" );
    	super.onStart();
        if( mGLView != null ){
            mGLView.queueEvent( new Runnable() {
                 @Override
                 public void run() {
                     nativeOnStart();
                 }
            } );
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	Log.d( TAG, "*********** Main.java ON WINDOW FOCUS CHANGE **************" );
        super.onWindowFocusChanged(hasFocus);
        if( hasFocus ) {
        	Log.d( TAG, "*********** Main.java ON WINDOW FOCUS CHANGE TRUE **************" );
            if( mGLView != null ){
	            mGLView.onResume();
	            
	            Cocos2dxActivity.resumeBackgroundMusic();
	            Cocos2dxActivity.resumeAllEffects();
            }
        } else {
            if( mGLView != null ){
	        	Log.d( TAG, "*********** Main.java ON WINDOW FOCUS CHANGE FALSE **************" );
	            mGLView.onPause();
	            
	            Cocos2dxActivity.pauseBackgroundMusic();
	            Cocos2dxActivity.pauseAllEffects();
            }
        }
    }

    @Override
    protected void onStop() {
    	Log.d( TAG, " ***** Main.java ON STOP *****" );
        super.onStop();
        if( mGLView != null ){
            mGLView.queueEvent( new Runnable() {
                @Override
                public void run() {
                    nativeOnStop();
                }
            } );
            
            Cocos2dxActivity.pauseBackgroundMusic();
            Cocos2dxActivity.pauseAllEffects();
        }
    }
    
    @Override
    protected void onDestroy() {
    	Log.d( TAG, " ***** Main.java ON DESTROY *****" );
        super.onDestroy();
    }

    @Override protected void onRestart() {
    	Log.d( TAG, " ***** Main.java ON RESTART *****" );
        super.onRestart();
    }


    /**
     * reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0.
     */
    private boolean detectOpenGLES20(){
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE );
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return( info.reqGlEsVersion >= 0x20000 );
    }

    @Override
    public void onBackPressed() {
        // the engine that takes the note starts with the GL view, after the game data are in place
        if( mGLView == null ){
            return;
        }
        long cur_time = System.currentTimeMillis() / 1000L;
        if( (cur_time - lastTimeBackPressed) > 2 ){
            lastTimeBackPressed = cur_time;
            Main.GlobalNote("ANDROID_BACK");
        }else{
            Log.d( TAG, "****** IGNORING REPEAT ANDROID BACK PRESS ******" );
        }
    }

    /**
     * Needs a built mGLView; the note is delivered to native code on the GL thread, not on the
     * caller's thread.
     */
    public static void GlobalNote(final String note) {
        Log.d(TAG, "Sending out Java Note! "+note);
        currentActivity.mGLView.queueEvent( new Runnable() {
                @Override
                public void run() {
                   nativeGlobalNote( note );
                 }
            } );
    }

    /**
     * Flattens the map into parallel key and value arrays in the map's iteration order, so index i
     * pairs a key with its value; an empty map gives two empty arrays.
     */
    public static void GlobalNote(String note, Map<String,Object> params) {

        String[] paramKeys = new String[ params.size() ];
        Object[] paramValues = new Object[ params.size() ];

        int i=0;

        for (Map.Entry<String,Object> entry : params.entrySet()) {
            Log.d("ScoreLoop", "Key: " + entry.getKey() + " Value: " + entry.getValue());
            paramKeys[i] = entry.getKey();
            paramValues[i] = entry.getValue();
            i++;
        }

        for( String pk : paramKeys ){
            Log.d("ScoreLoop", "ParamKey: " + pk);
        }

        currentActivity.mGLView.queueEvent( new Runnable() {
                @Override
                public void run() {
                   nativeGlobalNoteWithParams( note, paramKeys, paramValues );
                 }
            } );
    }

    private static native void nativeDestroy();

    public static AssetManager getAssetManager(){
        // Goes through currentActivity, so it only works after onCreate has set it.
        return currentActivity.getAssets();
    }

    /**
     * Prints a Java stack trace so the caller's Java frames appear before the native trace.
     */
    public static void onNativeCrashed(){
        new RuntimeException( "crashed here (native trace should follow after the Java trace)" ).printStackTrace();
    }

    /**
     * A non-zero valueLocked ignores mask and requests the current configuration orientation; zero
     * hands mask to setOrientationMask.
     */
    public static void setOrientationLocked( int valueLocked, int mask ){
        if( valueLocked!=0 ){
            currentActivity.setRequestedOrientation( currentActivity.getResources().getConfiguration().orientation );
        }else{
            setOrientationMask( mask );
        }
    }

    public static void setStatusBarHidden( int value ){
        // not currently possible in Android
        return;
    }

    /**
     * Mask bits: 1 portrait, 2 portrait upside down, 4 landscape right, 8 landscape left. Checks
     * run from most to least permissive. For example, 12 gives sensor landscape and 5 gives plain
     * portrait, because the single-portrait check comes before landscape. A mask of 0 falls back
     * to full sensor.
     */
    public static void setOrientationMask( int mask ){
        int Orientation_Portrait = 1;
        int Orientation_PortraitUpsideDown = 2;
        int Orientation_LandscapeRight = 4;
        int Orientation_LandscapeLeft = 8;

        if( ((mask&Orientation_Portrait) != 0) &&
                ((mask&Orientation_PortraitUpsideDown) != 0) &&
                ((mask&Orientation_LandscapeRight) != 0) &&
                ((mask&Orientation_LandscapeLeft) != 0) ){
            currentActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR );
        }else if( ((mask&Orientation_LandscapeLeft) != 0) && ((mask&Orientation_LandscapeRight) != 0) ){
            currentActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
        }else if( ((mask&Orientation_Portrait) != 0) && ((mask&Orientation_PortraitUpsideDown) != 0) ){
            currentActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
        }else if( (mask&Orientation_Portrait) != 0 ){
            currentActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }else if( (mask&Orientation_PortraitUpsideDown) != 0 ){
            currentActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
        }else if( (mask&Orientation_LandscapeRight) != 0){
            currentActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        }else if( (mask&Orientation_LandscapeLeft) != 0){
            currentActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
        } else{
            currentActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR );
        }
    }

    /**
     * Stores the whole preference blob as one string under the key NSUserDefaults in a private
     * file of the same name; commit writes it synchronously.
     */
    public static void savePreferencesString( String prefs ){
        SharedPreferences settings;
        settings = currentActivity.getSharedPreferences( "NSUserDefaults", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( "NSUserDefaults", prefs);
        editor.commit();
    }

    public static String getPreferencesString(){
        // Returns an empty string when nothing has been saved yet.
        return currentActivity.getSharedPreferences( "NSUserDefaults", Context.MODE_PRIVATE).getString( "NSUserDefaults", "" );
    }

    public static String getLanguageCode(){
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns versionCode as text, or "unknown" if the lookup throws; the result becomes part of
     * the archive file name.
     */
    public static String getApplicationPackageVersion(){
        String pkgVersion = "unknown";
        try {
            PackageInfo m_PackageInfo = currentActivity.getPackageManager().getPackageInfo( currentActivity.getPackageName(), 0 );
            pkgVersion = m_PackageInfo.versionCode + "";
        }catch( Throwable e1 ){
        }
        return pkgVersion;
    }

    public static Main getMainActivity(){
        return currentActivity;
    }

    public static String getApplicationPackageName(){
        return currentActivity.getPackageName();
    }

    public static FrameLayout getFrameLayout(){
        return framelayout;
    }

    /**
     * Returns null before onCreate. Otherwise it prefers the visible frame of the game layout,
     * then the window decor view, then the full display size.
     */
    public static Rect getViewFrame(){
        if (currentActivity == null) {
            return null;
        }
        Rect rect  = new Rect();
        Window window = currentActivity.getWindow();
        if( framelayout != null ){
            framelayout.getWindowVisibleDisplayFrame(rect);
        }else if (window != null) {
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
        } else {
            Display display =currentActivity.getWindowManager().getDefaultDisplay();

            Point size = new Point();
            display.getSize(size);
            rect.set(0, 0, size.x, size.y);
        }
        return rect;
    }

    public static int[] getViewFrameAsArray(){
        // Array order is left, top, right, bottom.
        Rect rt = getViewFrame();
        int[] vals = new int[4];
        vals[0] = rt.left;
        vals[1] = rt.top;
        vals[2] = rt.right;
        vals[3] = rt.bottom;
        return vals;
    }

    /**
     * Example: versionCode 12 and package com.a.b give "main.12.com.a.b.obb".
     */
    public static String getNameForOBB(){
        String pkgName = getApplicationPackageName();
        String pkgVersion = getApplicationPackageVersion();
        return( "main."+pkgVersion+"."+pkgName+".obb" );
    }

    /**
     * Gives <external storage>/Android/obb/<package>/<getNameForOBB()>, the same path that
     * checkForResourceFile creates and fills.
     */
    public static String getPathForOBB(){
        String obbPath = getExternalStoragePath();
        String pkgName = getApplicationPackageName();
        return( obbPath + "/Android/obb/" + pkgName + "/" + getNameForOBB() );
    }

    /**
     * Asks the media scanner to index the file, so it shows up in gallery apps; nothing is copied.
     */
    public static void copyPhotoToAndroidPhotoGallery( String pathName ) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File( pathName );
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        currentActivity.sendBroadcast(mediaScanIntent);
    }

    public static String getExternalStoragePath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String SPResourcePath( String path ) {
        if (path == null) {
            return null;
        }

        int index = path.indexOf("://");
        int length = 3;
        String keyword;
        String tail;
        if (index == -1) {
            length = 2;
            index = path.indexOf(":/");
            if (index == -1) {
                return path;
            }
        }

        tail = path.substring(index + length);
        keyword = path.substring(0, index);
        index = keyword.indexOf('-');
        if (index != -1) {
            keyword = keyword.substring(index + 1);
        }

        String temp = null;
        if (keyword.equals("bundle")) {
            try {
                temp = "Android/"+tail;
                InputStream stream = currentActivity.getAssets().open(temp);
                stream.close();
            } catch (IOException e) {
                // The fallback path is returned without checking that it exists.
                temp = "Shared/" + tail;
            }
        } else if (keyword.equals("documents")) {
            temp = currentActivity.getFilesDir() + "/" + tail;
        } else if (keyword.equals("cache") || keyword.equals("temp")) {
            temp = currentActivity.getCacheDir() + "/" + tail;
        }
        return temp;
    }


    /**
     * Null parts become empty strings. Subject and body are URI-encoded, the recipient is not.
     * Native code is shut down before the mail activity starts.
     */
    public static void openEmail( String to, String subject, String msg ){
        Log.d( "activity", " ***** openEmail *****" );
        to = ( to == null ) ? "" : to;
        subject = ( subject == null ) ? "" : subject;
        msg = ( msg == null ) ? "" : msg;
        currentActivity.prepareForActivityChange();
        Intent emailIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse( "mailto:" + to + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(msg) ) );
        currentActivity.startActivity( emailIntent );
    }

    public static void openURL( String urlString ){
        Log.d( "activity", " ***** openURL: " +urlString +" *****" );
        if( currentActivity != null ){
            if( urlString.equals( "android://home" ) ){
                Intent startMain = new Intent( Intent.ACTION_MAIN );
                startMain.addCategory( Intent.CATEGORY_HOME );
                startMain.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                currentActivity.startActivity( startMain );
            }else{
                Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( urlString ) );
                currentActivity.startActivity( browserIntent );
            }
        }
    }

    public static int hardwareCanRecordAudio(){
        // Below 1 the device reports no usable audio source, which is returned as 0.
        int source = MediaRecorder.getAudioSourceMax();
        if( source < 1 ){
            return 0;
        }
        return 1;
    }

    public static int isCurrentlyRecordingAudio(){
        return( recorder != null ) ? 1 : 0;
    }

    /**
     * Records from the microphone as 3GP with the AMR narrowband encoder and returns 1 on success.
     * If prepare fails, the recorder is released and cleared so isCurrentlyRecordingAudio reports
     * 0.
     */
    public static int startRecordingAudio( String pathName ){
        recorder = new MediaRecorder();
        recorder.setAudioSource( MediaRecorder.AudioSource.MIC );
        recorder.setOutputFormat( MediaRecorder.OutputFormat.THREE_GPP );
        recorder.setAudioEncoder( MediaRecorder.AudioEncoder.AMR_NB );
        recorder.setOutputFile( pathName );

        try {
            recorder.prepare();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            Log.e( "MediaRecorder", "MediaRecorder prepare failed: "+e.getMessage() );
            return 0;
        }
        recorder.start();
        return 1;
    }

    /**
     * Releases and clears the recorder; a call with no recording in progress only logs.
     */
    public static void stopRecordingAudio(){
        if( recorder != null ){
            recorder.stop();
            recorder.release();
            recorder = null;
        }else{
            Log.e( "MediaRecorder", "called stop on MediaRecorder, but it was not playing" );
        }
    }

    public static void openMoreDisney(){
        // Starts DMNReferralStoreActivity on top of the game.
        Intent intent = new Intent( currentActivity, DMNReferralStoreActivity.class );
        currentActivity.startActivity( intent );
    }

    /**
     * Linear search that returns the first entry with a matching texture name, or null.
     */
    public static VideoRender movieForTextureID( int textureID ){
        VideoRender result = null;
        for( VideoRender gs : videos ) {
            if( gs.textureName == textureID ){
                result = gs;
                break;
            }
        }
        return result;
    }



    /**
     * Takes a raw descriptor with a byte offset and length. It must run where the GL context is
     * current, since the constructor generates a texture. The entry is registered even if setup
     * failed, in which case textureName is still 0.
     */
    public static int createMovieTextureWithMoviePath( int fd, int offset, int length ){
        VideoRender vr = new VideoRender( fd, offset, length );
        videos.add( vr );
        return vr.textureName;
    }

    /**
     * Returns seconds, or 0 for an unknown texture.
     */
    public static float currentMovieTime( int textureName ){
        VideoRender vr = movieForTextureID( textureName );
        if( vr != null ){
            return vr.currentTime();
        }
        return 0;
    }

    /**
     * Returns the live 16-float array that updateTexture overwrites, not a copy; null for an
     * unknown texture.
     */
    public static Object textureMatrix( int textureName ){
        VideoRender vr = movieForTextureID( textureName );
        if( vr != null ){
            return vr.textureMatrix();
        }
        return null;
    }

    /**
     * Frees the player, surface and GL texture, then removes the entry, so later calls with this
     * name do nothing.
     */
    public static void deleteMovieTexture( int textureName ){
        VideoRender vr = movieForTextureID( textureName );
        if( vr != null ){
            vr.remove();
            videos.remove( vr );
        }
    }

    public static void updateMovieTexture( int textureName ){
        VideoRender vr = movieForTextureID( textureName );
        if( vr != null ){
            vr.updateTexture();
        }
    }

    public static void playMovieTexture( int textureName ){
        VideoRender vr = movieForTextureID( textureName );
        if( vr != null ){
            vr.play();
        }
    }

    /**
     * Any non-zero value turns looping on.
     */
    public static void setMovieProperyShouldLoop( int textureName, int looping ){
        VideoRender vr = movieForTextureID( textureName );
        if( vr != null ){
            vr.setLoop( looping );
        }
    }

    public static void stopMovieTexture( int textureName ){
        VideoRender vr = movieForTextureID( textureName );
        if( vr != null ){
            vr.stop();
        }
    }


    private static native void nativeGlobalNoteWithParams( String note, String[] paramKeys, Object[] paramValues );
    private static native void nativeGlobalNote( String noteKey );

    private static native String nativeGetConfigString(String key);

    private static native void nativeDownloadExpansionFiles();
    
    private static native void nativeOnStop();

    private static native void nativeOnStart();



    /**
     * Plays a movie into a SurfaceTexture bound to an external OES texture. The decoder thread
     * calls onFrameAvailable to raise a flag, and updateTexture on the GL thread latches that
     * frame and its transform matrix. Both sides synchronize on this object around the flag.
     */
    private static class VideoRender implements SurfaceTexture.OnFrameAvailableListener {
        private static String TAG = "VideoRender";
        /**
         * Target for external OES textures, which GLES20 has no named constant for.
         */
        private static int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
        public int textureName;
        private MediaPlayer mMediaPlayer;
        private SurfaceTexture mSurface;
        private boolean updateSurface = false;
        private boolean isPlaying = false;
        /**
         * 4x4 matrix filled by getTransformMatrix on each latched frame, used to map texture
         * coordinates.
         */
        private float[] mSTMatrix = new float[16];
        /**
         * Only set by the asset-path constructor; remove closes it.
         */
        private AssetFileDescriptor mAssetFileDescriptor;

        /**
         * Wraps a raw native descriptor by writing the private int field "descriptor" of a new
         * FileDescriptor through reflection. If that fails, it logs and leaves the player unset.
         */
        public VideoRender( int fd, long offset, long length ){
            try {
                // wrap the raw native descriptor in a FileDescriptor via reflection
                FileDescriptor fDesc = new FileDescriptor();
                Field mField = fDesc.getClass().getDeclaredField( "descriptor" );
                mField.setAccessible( true );
                mField.set( fDesc, fd );
                create( fDesc, offset, length );
            }catch(Throwable t ){
                Log.e( TAG, "unable to set descriptor on FieldDescriptor: "+t );
            }
        }

        /**
         * Releases the player, then the surface, then the asset descriptor if one was opened, and
         * finally deletes the GL texture, which needs the GL context to be current.
         */
        public void remove(){
            Log.d( "activity", "RELEASING MEDIAPLAYER: "+textureName );
            mMediaPlayer.release();
            if( mSurface != null ){
                mSurface.release();
            }
            if( mAssetFileDescriptor != null ){
                try {
                    mAssetFileDescriptor.close();
                } catch (IOException e) {
                }
            }
            int[] texturesToDelete = new int[1];
            texturesToDelete[0] = textureName;
            GLES20.glDeleteTextures( 1, texturesToDelete, 0 );
        }

        /**
         * Resolves the path with SPResourcePath, then plays from the asset's offset and length
         * inside the package file.
         */
        public VideoRender( String assetPath ){
            try {
                mAssetFileDescriptor = currentActivity.getAssets().openFd( Main.SPResourcePath( assetPath ) );
                create( mAssetFileDescriptor.getFileDescriptor(), mAssetFileDescriptor.getStartOffset(), mAssetFileDescriptor.getLength() );
            }catch(Throwable t ){
                Log.d( "activity", "ERROR CREATING MEDIA PLAYER: " +t );
            }
        }

        /**
         * Sets up the player, generates and binds the texture, attaches the surface and starts
         * playback. Because isPlaying stays false until play() is called, the first frame latched
         * by updateTexture pauses the player. So a new movie shows one frame and holds until
         * play() is called.
         */
        public void create(FileDescriptor fDesc, long offset, long length ){
            try {
                int[] textures;

                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        // MediaPlayer does not report completion while looping, so movieDidEnd is
                        // only reached after setLoop(0). It is queued to the GL thread.
                        currentActivity.mGLView.queueEvent( new Runnable() {
                            @Override public void run() {
                                 movieDidEnd( textureName );
                            }
                        } );
                    }
                } );

                mMediaPlayer.setDataSource( fDesc, offset, length );
                mMediaPlayer.setLooping( true );
                mMediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );

                textures = new int[1];
                GLES20.glGenTextures( 1, textures, 0 );
                Log.d( "activity", "MOVIE TEXTURE: "+textures[0] );

                textureName = textures[0];

                Log.e( TAG, "textureName: " +textureName );
                GLES20.glBindTexture( GL_TEXTURE_EXTERNAL_OES, textureName );
                // Nearest filtering for shrinking, linear for magnifying.
                GLES20.glTexParameterf( GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
                GLES20.glTexParameterf( GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );

                mSurface = new SurfaceTexture( textureName );
                mSurface.setOnFrameAvailableListener( this );

                Surface surface = new Surface( mSurface );
                mMediaPlayer.setSurface( surface );
                surface.release();

                try {
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                } catch (IOException t) {
                    Log.e( TAG, "media player prepare failed" );
                }

                // Clears any frame flag raised during setup, so the next update waits for a fresh
                // frame.
                synchronized( this ) {
                    updateSurface = false;
                }
            }catch(Throwable t ){
                Log.d( "activity", "ERROR CREATING MEDIA PLAYER: " +t );
            }
        }

        public void play(){
            // Setting isPlaying stops updateTexture from pausing the player after each frame.
            isPlaying = true;
            try {
                mMediaPlayer.start();
            } catch (Throwable e) {
                Log.e( TAG, "media player start failed" );
            }
        }

        public void stop(){
            // Pausing keeps the position, so a later play() resumes from where it stopped.
            isPlaying = false;
            try {
                mMediaPlayer.pause();
            } catch (Throwable e) {
                Log.e( TAG, "media player stop failed" );
            }
        }

        public void setLoop( int looping ){
            mMediaPlayer.setLooping( looping != 0 );
        }

        public float currentTime(){
            // Converts milliseconds to seconds, for example 1500 gives 1.5.
            return mMediaPlayer.getCurrentPosition() / 1000.0f;
        }

        public float[] textureMatrix(){
            return mSTMatrix;
        }


        /**
         * Must run on the GL thread that owns the texture, because updateTexImage latches into it.
         * Nothing happens until a new frame has been flagged.
         */
        public void updateTexture(){
            synchronized (this) {
                if( updateSurface ){
                    mSurface.updateTexImage();
                    mSurface.getTransformMatrix( mSTMatrix );
                    updateSurface = false;
                    if( !isPlaying ){
                        stop();
                    }
                }
            }
        }

        @Override
        synchronized public void onFrameAvailable( SurfaceTexture surface ){
            updateSurface = true;
        }

        /**
         * Logs and throws on the first pending GL error it finds.
         */
        private void checkGlError( String op ) {
            int error;
            while( (error = GLES20.glGetError()) != GLES20.GL_NO_ERROR ) {
                Log.e( TAG, op + ": glError " + error );
                throw new RuntimeException(op + ": glError " + error);
            }
        }

        /**
         * Native hook for end of playback, given the texture name so native code can tell which
         * movie ended.
         */
        public native void movieDidEnd( int textureId );
    }

}
