/*
 * Connects the game to the in-app billing service. setupBilling creates the observer, service and
 * purchase database, registers the observer with ResponseHandler and, if billing is supported,
 * loads owned product ids from the database on a background thread. Those ids are merged into
 * mOwnedItems through the shared handler. Public purchase and restore calls move to the main
 * activity's UI thread before asking BillingService to send a request, and report requests that
 * could not be sent through Main.GlobalNote. Server results come back to BillingPurchaseObserver,
 * which records purchases and posts notes for purchased, cancelled, failed and restored outcomes.
 * setupBilling must run first, because every other method reads the static fields it sets.
 */
package com.nortanix.Billing;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.nortanix.Billing.BillingService.RequestPurchase;
import com.nortanix.Billing.BillingService.RestoreTransactions;
import com.nortanix.Billing.Consts.PurchaseState;
import com.nortanix.Billing.Consts.ResponseCode;
import com.nortanix.PlanetX.Main;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GooglePlayIAB {
	
	private static final String TAG = "COCOA";
	private static final String LOG_TEXT_KEY = "GooglePlayIAB_LOG_TEXT";
	
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    private static BillingService mBillingService;
    private static PurchaseDatabase mPurchaseDatabase;
    private static BillingPurchaseObserver mBillingPurchaseObserver;
    private static Handler mHandler;
    private static boolean initialized = false;
    private static Set<String> mOwnedItems = null;
	private static Cocos2dxActivity mainActivity = null;

    private enum Managed { MANAGED, UNMANAGED }

    
    
    static public void setupBilling(boolean restorePurchases){

		// With restorePurchases true, initialized starts false, so a later
		// onBillingSupported(true) leads restoreDatabase to request a restore; with false it
		// starts true and no automatic restore happens.
		initialized = !restorePurchases;
		mainActivity = Main.getMainActivity();
		
		// get the context so that we can load up the PurchaseDatabase and create billing service.
		Context mContext = mainActivity;
		
		// The posts in doInitializeOwnedItems run on the thread that owns this shared handler,
		// which keeps every write to mOwnedItems on one thread.
		mHandler = Cocos2dxActivity.handler;
		mBillingPurchaseObserver = new BillingPurchaseObserver(mainActivity, mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext( mContext );

    	mPurchaseDatabase = new PurchaseDatabase( mContext );

        
        ResponseHandler.register( mBillingPurchaseObserver );

        // The owned-item set is only built when this check returns true; otherwise it stays null
        // until registerPurchaseObserver builds it.
        if (mBillingService.checkBillingSupported()) {
            mOwnedItems = new HashSet<String>();
            initializeOwnedItems();
        }

    }
    
    /**
     * Re-adds the observer created in setupBilling, so setupBilling must have run first. It loads
     * owned items only if no set exists yet, so repeated calls don't reload.
     */
    static public void registerPurchaseObserver(){
        
    	ResponseHandler.register(mBillingPurchaseObserver);
        if (mOwnedItems == null) {
            mOwnedItems = new HashSet<String>();
            initializeOwnedItems();
        }

    }
    
    static public void unregisterPurchaseObserver(){

    	ResponseHandler.unregister(mBillingPurchaseObserver);
        
    }
    
    /**
     * Closes the database and unbinds the service; neither is recreated until setupBilling runs
     * again.
     */
    static public void onDestroy(){

        mPurchaseDatabase.close();
        mBillingService.unbind();
    }
    
	
    /**
     * Tokens are replaced only when present, with lower-cased locale parts; for example
     * "help_%lang%_%region%" under an en_US locale becomes "help_en_us".
     */
    private String replaceLanguageAndRegion(String str) {
        // Substitute the current language and region into the string.
        if (str.contains("%lang%") || str.contains("%region%")) {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }

    private static void prependLogEntry(CharSequence cs) {
        SpannableStringBuilder contents = new SpannableStringBuilder(cs);
        contents.append('\n');
    }

    /**
     * Builds a product line with the product id in bold, followed by the activity text.
     */
    private static void logProductActivity(String product, String activity) {
        SpannableStringBuilder contents = new SpannableStringBuilder();
        contents.append(Html.fromHtml("<b>" + product + "</b>: "));
        contents.append(activity);
        prependLogEntry(contents);
    }
    
    /**
     * Requests a restore only while initialized is false; a successful restore response sets it
     * true, so later support callbacks don't restore again.
     */
    private static void restoreDatabase() {
        Main.getMainActivity();

        if (!initialized) {

            mBillingService.restoreTransactions();

        }
    }

    /**
     * Runs the database query on a new thread so the caller isn't blocked.
     */
    private static void initializeOwnedItems() {
        new Thread(new Runnable() {
                public void run() {
                    doInitializeOwnedItems();
                }
            }).start();
    }

    private static void doInitializeOwnedItems() {
        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        // With no cursor, nothing is posted and mOwnedItems keeps whatever it already holds.
        if (cursor == null) {
            return;
        }

        final Set<String> ownedItems = new HashSet<String>();
        try {
            // Product ids come from the "_id" column; if that column is missing this throws, and
            // the finally block still closes the cursor.
            int productIdCol = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                String productId = cursor.getString(productIdCol);
                ownedItems.add(productId);
            }
        } finally {
            cursor.close();
        }

        // We will add the set of owned items in a new Runnable that runs on
        // the UI thread so that we don't need to synchronize access to
        // mOwnedItems.
        mHandler.post(new Runnable() {
                public void run() {

                    // addAll merges rather than replaces, so ids added by onPurchaseStateChange
                    // before this runs are kept.
                    mOwnedItems.addAll(ownedItems);
                }
        });
    }
    

    
	// Public methods
	
    static public void purchaseItem( String itemID ){
        
    	// Sends the request on the UI thread with a null developer payload; the outcome arrives
    	// later in onRequestPurchaseResponse and onPurchaseStateChange.
    	Log.d(TAG, "in java side purchaseItem(String itemID).");
    	String mItemName = "item_name";
        Log.d(TAG, "buying: " + mItemName + " itemID: " + itemID);
        
        final String itemID_Final = itemID;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               	// A false return means the request could not be sent, so the game gets the same
               	// failure note that a server rejection produces.
               	if (!mBillingService.requestPurchase(itemID_Final, null)) {

                	Log.d(TAG, "request Purchase failed.");
                	
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put( "itemID", itemID_Final );
                    Main.GlobalNote( "GooglePlayIAB_PurchaseFailed", params);
            
               }
               Log.d(TAG, "request Purchase complete.");
            }
        });

    }
    
    /**
     * Same flow as the one-argument version, but the payload is passed along and comes back as
     * developerPayload in onPurchaseStateChange.
     */
    static public void purchaseItem( String itemID, String payloadInfo  ){
        
    	Log.d(TAG, "in java side purchaseItem(String itemID, String payloadInfo).");
    	String mItemName = "item_name";
        Log.d(TAG, "buying: " + mItemName + " itemID: " + itemID);
        
        final String itemID_Final = itemID;
        final String payloadInfo_Final = payloadInfo;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               	if (!mBillingService.requestPurchase(itemID_Final, payloadInfo_Final)) {

                	Log.d(TAG, "request Purchase failed.");
                	
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put( "itemID", itemID_Final );
                    Main.GlobalNote( "GooglePlayIAB_PurchaseFailed", params);
            
               }
               Log.d(TAG, "request Purchase complete.");
            }
        });
        
    }
    
    /**
     * Unlike restoreDatabase, this ignores the initialized flag, so it can restore again after an
     * earlier restore succeeded.
     */
    static public void restorePurchases(){
    	
		mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               	if (!mBillingService.restoreTransactions()) {

                	Log.d(TAG, "restore Purchases failed.");
                	
                    // This failure note carries no parameters, matching the one sent when the
                    // server reports a restore error.
                    Main.GlobalNote( "GooglePlayIAB_RestoreFailed");
            
               }
               Log.d(TAG, "restore Purchases complete.");
            }
        });
    	
    }




// Observer class which gets callback from server based on items we've purchased.
    private static class BillingPurchaseObserver extends PurchaseObserver {
    	
        public BillingPurchaseObserver(Activity activity, Handler handler) {
            super(activity, handler);
            
            Log.d(TAG, "BillingPurchaseObserver constructor");
            
        }

        @SuppressWarnings("deprecation")
		@Override
        public void onBillingSupported(boolean supported) {

            
        	Log.i(TAG, "supported: " + supported);

            // A restore is only attempted once billing is confirmed to be supported.
            if( supported ){
            	restoreDatabase();
            }
        }

        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
        	
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
        	
            // Without a payload only the state is logged; with one, the payload follows on its own
            // indented line.
            if (developerPayload == null) {
                logProductActivity(itemId, purchaseState.toString());
            } else {
                logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
            }

        	
            
            // Only a purchased state records the item and notifies the game; every other state is
            // only logged.
            if (purchaseState == PurchaseState.PURCHASED) {
                
            	Log.d(TAG, "purchaseState == PurchaseState.PURCHASED");
            	
                mOwnedItems.add(itemId);
                
                Map<String, Object> params = new HashMap<String, Object>();
                params.put( "itemID", itemId );
                Log.d(TAG, "purchaseStateChange to purchased for itemId: " + itemId );
                Main.GlobalNote( "GooglePlayIAB_ItemPurchased", params);
                
            }
        }


        @Override
        public void onRequestPurchaseResponse(RequestPurchase request,
            ResponseCode responseCode) {
            
        	Log.d(TAG, request.mProductId + ": " + responseCode);

            // RESULT_OK only means the server accepted the request; ownership is confirmed later
            // through onPurchaseStateChange, so no note is sent here.
            if (responseCode == ResponseCode.RESULT_OK) {

                Log.i(TAG, "purchase was successfully sent to server");
                logProductActivity(request.mProductId, "sending purchase request");
            
            } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {

                Log.i(TAG, "user canceled purchase");
                logProductActivity(request.mProductId, "dismissed purchase dialog");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put( "itemID", request.mProductId);
                Main.GlobalNote( "GooglePlayIAB_PurchasedCancelled", params);
            
            } else {
            // Every response code other than OK and user-cancelled is treated as a failure and
            // uses the same note name as a request that could not be sent.
            Log.i(TAG, "purchase failed");
                logProductActivity(request.mProductId, "request purchase returned " + responseCode);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put( "itemID", request.mProductId );
                Main.GlobalNote( "GooglePlayIAB_PurchaseFailed", params);
            }
        }


        @Override
        public void onRestoreTransactionsResponse(RestoreTransactions request,
            ResponseCode responseCode) {
        	
            // Success sets initialized so restoreDatabase won't request again; any other code
            // sends the same restore-failed note as restorePurchases.
            if (responseCode == ResponseCode.RESULT_OK) {
            	
                Log.d(TAG, "completed RestoreTransactions request");

                // Mark as restored so that restoreDatabase() doesn't restore again.
                initialized = true;
                Main.GlobalNote( "GooglePlayIAB_TransactionsRestored" );
            
            } else {
            	Log.d(TAG, "RestoreTransactions error: " + responseCode );
            	
                Main.GlobalNote( "GooglePlayIAB_RestoreFailed" );
                
            }
        }
    }

}
