package com.nortanix;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.nortanix.PlanetX.Main;

import java.util.HashMap;
import java.util.Map;

public class PlanetAnalytics
{
	
	// Starts the analytics session for the main activity.
	static public void onStart( String key )
	{
		// Needs Main's activity to be set, since the session is bound to that context. Pair each
		// call with onStop.
		FlurryAgent.onStartSession( Main.getMainActivity(), key );
	}
	
	
	// Ends the analytics session for the main activity.
	static public void onStop()
	{
        FlurryAgent.onEndSession( Main.getMainActivity() );
	}
	
	
	// Basic event logging.
	static public void logEvent( String eventId, boolean timed )
	{
	
		Log.d("PlanetAnalytics.java", "Analytics logEvent with NO params" );
		Log.d("PlanetAnalytics.java", "eventId: " + eventId );
		Log.d("PlanetAnalytics.java", "timed: " + timed );
		
		FlurryAgent.logEvent( eventId, timed );

	}

	
	// Log an event which has key/value pairs.
	static public void logEvent( String eventId, String[] paramKeys, String[] paramValues, boolean timed )
	{
	
		Log.d("PlanetAnalytics.java", "Analytics logEvent with params" );
		Log.d("PlanetAnalytics.java", "eventId: " + eventId );
		Log.d("PlanetAnalytics.java", "timed: " + timed );
		
		// A null paramKeys or paramValues throws before anything is logged to Flurry.
		Map<String, String> params = new HashMap<String, String>();

		// At most 10 parameters are passed on.
		for( int i = 0; i < paramKeys.length && i < 10; i++ )
		{
			params.put( paramKeys[i], paramValues[i] );
			Log.d("PlanetAnalytics.java", "param " + i + " key: " + paramKeys[i] + " for value: " + paramValues[i] );
		}
		
	    FlurryAgent.logEvent( eventId, params, timed );
	    
	}

	
	/**
	 * Closes an event started with timed set to true. The eventId must match the one passed to
	 * logEvent.
	 */
	static public void endTimedEvent( String eventId )
	{
		
		Log.d("PlanetAnalytics.java", "Ending event timer." );
		Log.d("PlanetAnalytics.java", "eventId: " + eventId );
		FlurryAgent.endTimedEvent( eventId );
		
	}
	

	//Use this method to set the continue session duration. For example when you put app into background for a short time and want to consider it same session when you return.
	static public void setContinueSessionMillis( long millis )
	{

		FlurryAgent.setContinueSessionMillis( millis );
		
	}
	
	
    static public void onError( String errorID, String message, String errorClass )
    { 
		FlurryAgent.onError(errorID, message, errorClass);
    } 
    
    
    static public void onPageView() 
    { 
		FlurryAgent.onPageView();
    } 

}
