/*
 * Wraps one GoogleApiClient for Play Games and Plus, built on the main activity by openGUser.
 * Connection outcomes go back to the Lua engine through NDKPlatform code 120 (status 1 success, 0
 * failure), and QueryAccount answers with code 121. Every achievement, leaderboard, score and
 * event call does nothing unless the static init flag is 1 and the client is connected. Resolvable
 * connection failures launch a sign-in flow whose result must be routed into onActivityResult. The
 * owning activity must also forward onStart and onStop.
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
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

public class GUserSDK implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	private GoogleApiClient 				mGoogleApiClient = null;
	/**
	 * Request codes for startActivityForResult on the main activity; only REQUEST_RESOLVE_ERROR is
	 * handled by onActivityResult here.
	 */
	private static final int 				REQUEST_RESOLVE_ERROR = 10000 + 9850;
	private static final int 				REQUEST_ACHIEVEMENTS = 10000 + 9851;
	private static final int 				REQUEST_LEADERBOARD = 10000 + 9852;
	
	/**
	 * Static. It is set to 1 in onConnected and kept through onStop, so onStart reconnects, and it
	 * gates every Games and Plus call.
	 */
	private static int 						m_nGoogleGameInit = 0; 
	
	/**
	 * Static entry that forwards to the shared instance held by MainAct.
	 */
	public static void initGUser()
	{
		MainAct.sGuser.openGUser();
	}
	
	/**
	 * Sends code 121 to the engine: status 1 with "id|email|name", or status 0 with an empty
	 * string when the flag is unset, the client is disconnected or there is no current person.
	 */
	public void QueryAccount()
	{
		int nstatus = 0;
		String sarg = "";
		if (m_nGoogleGameInit == 1 && mGoogleApiClient.isConnected())
		{
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) 
			{
				Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
				String personName = currentPerson.getDisplayName();
				String personID = currentPerson.getId();
				String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
				
				Log.i("google+: personName", personName);
				Log.i("google+: email", email);
				Log.i("google+: personID", personID);
				
				sarg = personID + "|" + email + "|" + personName;
				
				nstatus = 1;
	        }
			else
			{
				nstatus = 0;
			}
		}
			
		NDKPlatform.SendToEngineSocialtoLua(121, nstatus, sarg, 1);
	}
	
	public void Open_achievements()
	{
		if (m_nGoogleGameInit != 0 && mGoogleApiClient.isConnected())
		{
			MainAct.dipanMainAct.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),REQUEST_ACHIEVEMENTS);
		}
	}
	
	public void Unlock_achievements(String achieid)
	{
		if (m_nGoogleGameInit != 0 && mGoogleApiClient.isConnected())
		{
			Games.Achievements.unlock(mGoogleApiClient, achieid);
		}
			
	}
	
	public void increment_achievements(String achieid, int num)
	{
		if (m_nGoogleGameInit != 0 && mGoogleApiClient.isConnected())
		{
			Games.Achievements.increment(mGoogleApiClient, achieid, num);
		}
	}
	
	public void Open_Leaderboards(String sleaderid)
	{
		if (m_nGoogleGameInit != 0 && mGoogleApiClient.isConnected())
		{
		
			MainAct.dipanMainAct.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,sleaderid),
	            REQUEST_LEADERBOARD);
		}
	}
	
	public void submitScore(String sleaderid, int nnum)
	{
		if (m_nGoogleGameInit != 0 && mGoogleApiClient.isConnected())
		{
			Games.Leaderboards.submitScore(mGoogleApiClient, sleaderid, nnum);
		}
	}
	
	public void submitEventnum(String sleaderid, int nnum)
	{
		if (m_nGoogleGameInit != 0 && mGoogleApiClient.isConnected())
		{
			Games.Events.increment(mGoogleApiClient, sleaderid, nnum);
		}
	}
	
	public static void GCMRegister()
	{
	}
	
	public static void GCMUnRegister()
	{
	}
	
	public void openGUser()
	{
		if(MainAct.checkPlayServices())
		{
			// The first call builds the client with the Plus and Games APIs and scopes. Later
			// calls reconnect, or report success at once if the client is already connected,
			// without waiting for onConnected.
			if (mGoogleApiClient == null)
			{	
				mGoogleApiClient = new GoogleApiClient.Builder(MainAct.dipanMainAct)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(Plus.API)
					.addApi(Games.API).addScope(Games.SCOPE_GAMES)
		    		.addScope(Plus.SCOPE_PLUS_LOGIN).build();
		    	
		    		mGoogleApiClient.connect();
			}
			else
			{
				if (!mGoogleApiClient.isConnected())
				{
					mGoogleApiClient.connect();
				}
				else
				{
					NDKPlatform.SendToEngineSocialtoLua(120, 1, "succ", 1);
				}
			}
		}
		else
		{
			// Without Play Services, the client is never built, and failure is reported with this
			// text.
			NDKPlatform.SendToEngineSocialtoLua(120, 0, "no Google Services", 1);
		}
	}
	
	

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		 // was the error resolvable ?
		if (!result.hasResolution()) {
			Log.i("google+:", "!result.hasResolution");
			NDKPlatform.SendToEngineSocialtoLua(120, 0, result.toString(), 1);
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
                MainAct.dipanMainAct, 0);
			if (dialog != null)
				dialog.show();
			return;
		}
		  
		// Resolvable errors start the resolution UI, whose outcome comes back through
		// onActivityResult with REQUEST_RESOLVE_ERROR.
		resolveSignInError(result);
		Log.i("google+:", "onConnectionFailed");
	}
	
	private void resolveSignInError(ConnectionResult mConnectionResult) {
			if (mConnectionResult.hasResolution()) {
				try {
					mConnectionResult.startResolutionForResult(MainAct.dipanMainAct, REQUEST_RESOLVE_ERROR);
				} catch (IntentSender.SendIntentException e) {
					// The intent was canceled before it was sent; attempt to
					// connect again to get an updated ConnectionResult.
					mGoogleApiClient.connect();
				}
			}
	}
		
	
	//該方法主要在onActivityResult中使用
	public int onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns 1 for the resolve-error request whatever its result, so the caller knows it was
		// consumed, and 0 for any other code. On RESULT_OK it reconnects only if the client is
		// neither connecting nor connected.
		int success = 0;
		if (requestCode == REQUEST_RESOLVE_ERROR) {
			Log.i("google+:", "onActivityResult="+resultCode);
			if (resultCode == Activity.RESULT_OK)
			{
				
				if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting()
						&& !mGoogleApiClient.isConnected()) {
					mGoogleApiClient.connect();
				}
			}
			else
			{
				// The user dismissed the sign-in.
				if (resultCode == Activity.RESULT_CANCELED)
				{
					Toast toast=Toast.makeText(MainAct.dipanMainAct, "cancel Connection google+!",Toast.LENGTH_LONG);
					toast.show();
				}
				else
				{
					// Any other result code goes to getErrorDialog, and a dialog is shown only if
					// one comes back.
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
                    MainAct.dipanMainAct, 0);
					if (dialog != null)
						dialog.show();
				}
			}
			
			success = 1;
		}
		
		return success;
	}
		
		
	
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i("google+:", "onConnected");
		m_nGoogleGameInit = 1;
		// This is the same success message openGUser sends when the client is already connected.
		NDKPlatform.SendToEngineSocialtoLua(120, 1, "succ", 1);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects immediately, whatever the suspension cause.
		if (mGoogleApiClient != null)
			mGoogleApiClient.connect();
	}
	
	public void disconnect() {
		try
		{
			if (mGoogleApiClient != null)
		    {
		        // Clears the default account, then disconnects only if connected; an
		        // IllegalStateException from either call is swallowed.
		        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
		        if (mGoogleApiClient.isConnected())
		        {
		            mGoogleApiClient.disconnect();
		        }
		        
		    }
		}
		catch (IllegalStateException e) {
		}
	}
	
	/**
	 * Static entry forwarding to the shared instance's disconnect.
	 */
	public static void logout()
	{
		MainAct.sGuser.disconnect();
	}
	
	public void onStop() {
		if (m_nGoogleGameInit == 1 && mGoogleApiClient.isConnected()) {
    		mGoogleApiClient.disconnect();
    	}
	}
	
	public void onStart() {
		// Nothing reconnects until a first connection has succeeded, so openGUser must come first.
		if (m_nGoogleGameInit == 1)
		{
    		mGoogleApiClient.connect();
		}
	}
}
