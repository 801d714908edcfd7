/*
 * Connects the Google Play Games client and reports connection success or failure to the game
 * engine through NDKPlatform.SendToEngineSocialtoLua. It also offers achievement, leaderboard and
 * event calls, which act only after a connection has been made. Login and Logout go through the
 * shared instance held by MainAct, and connection outcomes come back through this object's client
 * callbacks. A failure that has a resolution launches a system activity, so the host activity must
 * forward its results to onActivityResult, which then reconnects. Once a first connection has
 * succeeded, the host's onStop and onStart disconnect and reconnect the client.
 */
package com.tortara.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tortara.aow.MainAct;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public class GUserSDKGames
        implements  GoogleApiClient.ConnectionCallbacks,
        		    GoogleApiClient.OnConnectionFailedListener
{
	public static final String TAG = "GUserSDKGames";
	/**
	 * Request codes for the activities this class starts; only REQUEST_RESOLVE_ERROR is acted on
	 * in onActivityResult.
	 */
	private static final int REQUEST_RESOLVE_ERROR 	= 19850;
	private static final int REQUEST_ACHIEVEMENTS 	= 19851;
	private static final int REQUEST_LEADERBOARD 	= 19852;
	/**
	 * Set to 1 only in onConnected and never reset, so it means a connection has succeeded at
	 * least once; being static, it is shared by every instance. The feature methods test it before
	 * touching mGoogleApiClient.
	 */
	private static int m_nGoogleGameInit = 0;
	private GoogleApiClient mGoogleApiClient = null;
	public static void Login(){
		MainAct.sGuserGames.Connect();
	}
	public void Connect(){
		 // When Play services are missing or unusable, status 0 goes to the engine before any
		 // client is built.
		 if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainAct.dipanMainAct) != ConnectionResult.SUCCESS)
		 {
			NDKPlatform.SendToEngineSocialtoLua(197, 0, "no Google Services",1);
			 return;
		 }
		
		// A client that is still connecting reports through onConnected or onConnectionFailed.
		if(mGoogleApiClient!=null){
			if(!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()){
				mGoogleApiClient.connect();
			}else if(mGoogleApiClient.isConnected()){
				// onConnected will not fire again for a client that is already connected, so
				// success is reported here directly.
				NDKPlatform.SendToEngineSocialtoLua(197, 1, "succ",1);
			}
		}else{
			// On the first call the client asks for the Games API and scope, shows its popups over
			// the activity's content view and reports through this object's callbacks.
			mGoogleApiClient = new GoogleApiClient.Builder(MainAct.dipanMainAct)
	               .addConnectionCallbacks(this)
	               .addOnConnectionFailedListener(this)
	                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
	               .setViewForPopups(MainAct.dipanMainAct.findViewById(android.R.id.content))
	               .build();
			  mGoogleApiClient.connect();
		}
	}
		
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "onConnected");
		m_nGoogleGameInit = 1;
		NDKPlatform.SendToEngineSocialtoLua(197, 1, "succ",1);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		if(null != mGoogleApiClient){
			// After a suspension a reconnect is requested, and onConnected reports success again
			// once it is restored.
			mGoogleApiClient.connect();
		}
	}

	@Override
	  public void onConnectionFailed(ConnectionResult result) {
	    // With no resolution the failure is final: the engine gets status 0 with the result's
	    // text, and the library's error dialog is shown only when getErrorDialog returns one.
	    if (!result.hasResolution()) {
	      Log.i("google+:", "!result.hasResolution");
	      NDKPlatform.SendToEngineSocialtoLua(197, 0, result.toString(),1);
	      Dialog dialog = GoogleApiAvailability.getInstance()
              .getErrorDialog(MainAct.dipanMainAct, result.getErrorCode(), 0);
	      if(dialog != null)
	    	  dialog.show();
	      return;
	    }else{
	    	resolveSignInError(result);
	    	Log.i("google+:","onConnectionFailed");
	    }
	  }
	private void resolveSignInError(ConnectionResult mConnectionResult) {
	    if (mConnectionResult.hasResolution()) {
	      try {
	        // The resolution result comes back through onActivityResult with
	        // REQUEST_RESOLVE_ERROR; if the intent cannot be sent, a plain connect is tried
	        // instead.
	        mConnectionResult.startResolutionForResult(MainAct.dipanMainAct, REQUEST_RESOLVE_ERROR);
	      } catch (IntentSender.SendIntentException e) {
	        mGoogleApiClient.connect();
	      }
	    }
	}
	/**
	 * Returns 1 for REQUEST_RESOLVE_ERROR and 0 otherwise, so the caller can tell which results
	 * were taken. RESULT_OK reconnects unless a connect is under way, cancel shows a toast, and
	 * any other code is shown as a Play services error dialog.
	 */
	public int onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		int ret = 0;
	if (requestCode == REQUEST_RESOLVE_ERROR) 
	{
		ret = 1;
		Log.i("google+:", "onActivityResult="+resultCode); 
		if (resultCode == Activity.RESULT_OK)
		{
			if(mGoogleApiClient!=null){
				if(!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()){
					mGoogleApiClient.connect();
				}
			}
		} 
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			Toast.makeText(MainAct.dipanMainAct, "cancel Connection google Games!",Toast.LENGTH_LONG).show();
		}else{
			Dialog dialog = GoogleApiAvailability.getInstance()
				.getErrorDialog(MainAct.dipanMainAct, resultCode, 0);
			if(dialog != null)
				dialog.show();
			}
		}
		return ret;
	}
    public void Disconnect() 
	{
    	try{
	        if(null != mGoogleApiClient)
	        {
		        // Sign-out is asynchronous and its callback only logs; the client is disconnected
		        // straight after without waiting, and an IllegalStateException from these calls is
		        // swallowed.
		        Games.signOut(mGoogleApiClient).setResultCallback(
		        		new ResultCallback<Status>() {
		        	        @Override
		        	        public void onResult(Status status) {
		        	        	Log.i(TAG, "Google Games Disconnect succ");
		        	        }
		        	});
	
				if (mGoogleApiClient.isConnected()) 
				{
				    mGoogleApiClient.disconnect();
				}
		    }
    	}catch (IllegalStateException e){
		}
	}
    public static void Logout(){
    	MainAct.sGuserGames.Disconnect();
    }
	public void OpenAchievements() 
	{
		// The flag is tested first, so isConnected is reached only after a successful connection;
		// the intent's result is not acted on here.
		if(m_nGoogleGameInit != 0 && 
			mGoogleApiClient.isConnected())
		{
			try
			{
				MainAct.dipanMainAct.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
			}catch (Exception e){
				Log.d(TAG,"getAchievementsIntent Error : "+e.getMessage());
			}
		}
	}
	public void UnlockAchievements(String achieid)
	{
		if(m_nGoogleGameInit != 0 && 
				mGoogleApiClient.isConnected())
		{
			try{
			Games.Achievements.unlock(mGoogleApiClient, achieid);
			}catch (Exception e){
				Log.d(TAG,"UnlockAchievements Error : "+e.getMessage());
			}
		}
	}
	public void IncrementAchievements(String achieid,int num)
	{
		if(m_nGoogleGameInit != 0 && 
				mGoogleApiClient.isConnected())
		{
			try{
			Games.Achievements.increment(mGoogleApiClient, achieid, num);
			}catch (Exception e){
				Log.d(TAG,"IncrementAchievements Error : "+e.getMessage());
			}
		}
	}	
	public void OpenLeaderboards(String sleaderid)
	{
		if(m_nGoogleGameInit != 0 && 
				mGoogleApiClient.isConnected())
		{
			try{
			MainAct.dipanMainAct.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,sleaderid),REQUEST_LEADERBOARD);
			}catch (Exception e){
				Log.d(TAG,"OpenLeaderboards Error : "+e.getMessage());
			}
		}
	}
	public void SubmitScore(String sleaderid,int nnum)
	{
		if(m_nGoogleGameInit != 0 && 
				mGoogleApiClient.isConnected())
		{
			try{
			Games.Leaderboards.submitScore(mGoogleApiClient, sleaderid, nnum);
			}catch (Exception e){
				Log.d(TAG,"SubmitScore Error : "+e.getMessage());
			}
		}
	}
	public void SubmitEventnum(String sleaderid,int nnum)
	{
		if(m_nGoogleGameInit != 0 && 
				mGoogleApiClient.isConnected())
		{
			try{
			// sleaderid is passed as the event id, and nnum is added to that event's count.
			Games.Events.increment(mGoogleApiClient, sleaderid, nnum);
			}catch (Exception e){
				Log.d(TAG,"SubmitEventnum Error : "+e.getMessage());
			}
		}	
	}
    public void onStop() 
    {
    	// Releases the connection while the activity is stopped, and onStart reconnects it; both
    	// act only after a first successful connection.
    	if(m_nGoogleGameInit == 1 &&
    		mGoogleApiClient.isConnected())
    	{
            mGoogleApiClient.disconnect();
    	}
    }
    public void onStart() 
	{
		if(m_nGoogleGameInit == 1){
			mGoogleApiClient.connect();
		}
	}
}
