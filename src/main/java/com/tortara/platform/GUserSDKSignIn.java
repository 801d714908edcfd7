/*
 * Signs the user in with Google Sign-In through an auto-managed client, keeps the account's id,
 * email and display name, and reports outcomes to the game engine through
 * NDKPlatform.SendToEngineSocialtoLua. Once the Play services check passes, each Connect call
 * launches the sign-in activity. The host activity must forward its results to onActivityResult,
 * which stores the account and sets the flag on success. QueryAccount sends the stored fields only
 * while the flag is set and the client is connected. Disconnect and onStop clear the flag, and
 * onStop may also drop the client so that the next Connect builds a new one.
 */
package com.tortara.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.tortara.aow.MainAct;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GUserSDKSignIn
        implements
        GoogleApiClient.OnConnectionFailedListener
{
	private static final String TAG 				= "GUserSDKSignIn";
	private static final int REQUEST_RESOLVE_ERROR 	= 19850;
	private static final int RC_SIGN_IN 			=19853;
	/**
	 * Set to 1 only after a successful sign-in result and reset to 0 by Disconnect and onStop.
	 * Being static, it is shared by every instance.
	 */
	private static int m_nGoogleGameInit = 0;
	private GoogleApiClient mGoogleApiClient 		= null;
	/**
	 * These stay null until the first successful sign-in and survive Disconnect and onStop, which
	 * reset the flag so that QueryAccount no longer reports them.
	 */
	private static class mAccount{
		public static String mID 					= null;
		public static String mName 					= null;
		public static String mMail 					= null;
	}
	public static void Login(){
		MainAct.sGuserSignIn.Connect();
	}
	public static void Logout(){
		MainAct.sGuserSignIn.Disconnect();
	}
	public static void GetAccount(){
		MainAct.sGuserSignIn.QueryAccount();
	}
    public void QueryAccount()
    {
    	if(m_nGoogleGameInit == 1 &&
    		mGoogleApiClient.isConnected())
    	{
    		    Log.i(TAG, "google+: personName=" + mAccount.mName);
			    Log.i(TAG, "google+: email=" + mAccount.mMail);
			    Log.i(TAG, "google+: personID=" + mAccount.mID);

                // Example: with mID "7", no email and mName "Ann", the engine receives
                // "7|null|Ann", because string concatenation writes a null field as "null". In any
                // other state it gets status 0 with an empty string.
                String str = mAccount.mID + "|" + mAccount.mMail + "|" + mAccount.mName;
                NDKPlatform.SendToEngineSocialtoLua(121, 1, str,1);
    	}
    	else
    	{
    		NDKPlatform.SendToEngineSocialtoLua(121, 0, "", 1);
    	}
    }
	public void Connect(){
            // Devices below Gingerbread, or without usable Play services, get status 0 and no
            // client is built.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                    || GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainAct.dipanMainAct) != ConnectionResult.SUCCESS) {
                NDKPlatform.SendToEngineSocialtoLua(120, 0, "no Google Services", 1);
                return;
            }

            if(mGoogleApiClient!=null){
				if(!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()){
					mGoogleApiClient.connect();
					// The sign-in activity is started right after connect is requested, without
					// waiting for the connection to finish.
					Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
					MainAct.dipanMainAct.startActivityForResult(signInIntent, RC_SIGN_IN);
				}else{
					Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
					MainAct.dipanMainAct.startActivityForResult(signInIntent, RC_SIGN_IN);
				}
			}else{
					// The first call requests default sign-in plus the email address.
					// enableAutoManage ties the client to the activity's lifecycle: the library
					// connects and disconnects it with the activity and sends failures it cannot
					// resolve to onConnectionFailed, so connect is not called here.
					GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						   .requestEmail()
						   .build();

					mGoogleApiClient=new GoogleApiClient.Builder(MainAct.dipanMainAct)
					        .enableAutoManage(MainAct.dipanMainAct, this)
					        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
					        .build();

					Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
					MainAct.dipanMainAct.startActivityForResult(signInIntent, RC_SIGN_IN);
			}
	}

	@Override
	  public void onConnectionFailed(ConnectionResult result) {
	    // With no resolution, the engine gets status 0 with the result's text, and the library's
	    // error dialog is shown when one exists; otherwise the resolution activity is started.
	    if (!result.hasResolution()) {
	      Log.i(TAG, "!result.hasResolution");
	      NDKPlatform.SendToEngineSocialtoLua(120, 0, result.toString(),1);
	      Dialog dialog = GoogleApiAvailability.getInstance()
              .getErrorDialog(MainAct.dipanMainAct, result.getErrorCode(), 0);
	      if(dialog != null)
	    	  dialog.show();
	      return;
	    }else{
	    	resolveSignInError(result);
	    	Log.i(TAG,"onConnectionFailed");
	    }
	}

	private void resolveSignInError(ConnectionResult mConnectionResult) {
	    if (mConnectionResult.hasResolution()) {
	      try {
	        // Its result arrives in onActivityResult with REQUEST_RESOLVE_ERROR; if the intent
	        // cannot be sent, a plain connect is tried.
	        mConnectionResult.startResolutionForResult(MainAct.dipanMainAct, REQUEST_RESOLVE_ERROR);
	      } catch (IntentSender.SendIntentException e) {
	        mGoogleApiClient.connect();
	      }
	    }
	}
	/**
	 * Returns 1 only for a REQUEST_RESOLVE_ERROR result handled without a RuntimeException;
	 * sign-in results and other codes return 0 even when they are handled. A RuntimeException on
	 * the resolve path is logged, and ret stays 0.
	 */
	public int onActivityResult(int requestCode, int resultCode, Intent data)
	{
		int ret = 0;
		if (requestCode == REQUEST_RESOLVE_ERROR)
		{
			try
			{
				Log.i("google+:", "onActivityResult="+resultCode);
				if (resultCode == Activity.RESULT_OK)
				{
					if(mGoogleApiClient != null){
						if(!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()){
							mGoogleApiClient.connect();
						}
					}
				}
				else if (resultCode == Activity.RESULT_CANCELED)
				{
					Toast.makeText(MainAct.dipanMainAct, "cancel Connection google+!",Toast.LENGTH_LONG).show();
				}else{
					GoogleApiAvailability.getInstance()
							.getErrorDialog(MainAct.dipanMainAct, resultCode, 0)
							.show();
				}
				ret = 1;
			}catch (RuntimeException e){
				Log.d(TAG,"Cancel Connection Google+!"+"Exception : "+e.getMessage());
			}

		}else if(requestCode == RC_SIGN_IN){

			try {
				// Any RuntimeException while reading the result, such as from a null result, is
				// reported to the engine as a failed sign-in.
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				if(result.isSuccess()){
					GoogleSignInAccount acct = result.getSignInAccount();
					// The account fields are filled in before the flag is set, so QueryAccount
					// finds them present once the flag reads 1.
					mAccount.mName = acct.getDisplayName();
					mAccount.mMail = acct.getEmail();
					mAccount.mID   = acct.getId();
					m_nGoogleGameInit = 1;

					Log.d("google+","Login success : mID : " + mAccount.mID + ",mFullName : " + mAccount.mName + ",mEmail : " + mAccount.mMail);
					NDKPlatform.SendToEngineSocialtoLua(120, 1, "succ",1);
				}else{
					NDKPlatform.SendToEngineSocialtoLua(120, 0, "login to google failed", 1);
				}
			}catch (RuntimeException e){
				NDKPlatform.SendToEngineSocialtoLua(120, 0, "login to google failed", 1);
				Log.d(TAG,"login to google failed"+" Exception : "+e.getMessage());
			}
		}
		return ret;
	}
	public void Disconnect()
	{
		try{
			if(null != mGoogleApiClient) {
				// Signs out and resets the flag, so QueryAccount no longer reports the account.
				m_nGoogleGameInit = 0;
				// Sign-out is asynchronous and its callback only logs. The client itself is not
				// disconnected here, and an IllegalStateException from the call is logged.
				Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
						new ResultCallback<Status>() {
							@Override
							public void onResult(Status status) {
								Log.i(TAG, "Google Auth Disconnect succ");
							}
						});
		    }
		}catch (IllegalStateException e){
			Log.i(TAG,"Disconnect With Exception : "+e.getMessage());
		}

	}
    public void onStop() 
    {
    	// The reference is dropped only while the client is connected, after releasing the
    	// activity from it. The next Connect then builds a new client. The flag resets either way.
    	if(m_nGoogleGameInit == 1 &&
    		mGoogleApiClient.isConnected())
    	{
    			mGoogleApiClient.stopAutoManage(MainAct.dipanMainAct);
    			mGoogleApiClient=null;
    	}
    	m_nGoogleGameInit = 0;
    }
}
