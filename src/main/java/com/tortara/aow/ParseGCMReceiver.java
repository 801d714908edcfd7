/*
 * Wakeful receiver for push intents from either GCM or Parse. It extracts the JSON payload, uses
 * its optional type field as a notification id, and stops early if the scheduler's missing-type
 * check returns 1. For payloads with push_hash, it either records a Parse app-open event now or
 * queues the hash in one pipe-joined notice string for PushOpenedHash. It then hands the original
 * intent to UpLoadService under a wake lock.
 */
package com.tortara.aow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.parse.ParseAnalytics;
import com.tortara.platform.RepeatTaskScheduler;
import com.tortara.platform.UpLoadService;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseGCMReceiver extends WakefulBroadcastReceiver {

	private static final String TAG = "MyCustomReceiver";
	private static String SSavetype = "parsepush_hash"; 
    
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		
        String json = "";
        
        // Default id kept when the payload has no type or its type is not an integer, since the
        // NumberFormatException below is ignored.
        int notifyid = 1000;

        String saction=intent.getAction();
        
        Log.i("showNotification:", intent.getExtras().toString());
        
        // The two actions carry the JSON in different extras, "data" for GCM and "com.parse.Data"
        // for Parse; any other action returns without doing anything.
        if (saction.equals("com.google.android.c2dm.intent.RECEIVE"))
        {
            json=intent.getStringExtra("data");
        }
        else if (saction.equals("com.parse.push.intent.RECEIVE"))
        {
            Bundle bundle = intent.getExtras();
            json = bundle.getString("com.parse.Data");
        }
        else return;
        
        try {
            JSONObject obj = new JSONObject(json);
  			
			try 
			{
				if (obj.has("type"))
					notifyid = Integer.parseInt(obj.get("type").toString());
			}
			catch (NumberFormatException ex) 
			{
			}
			
			// A result of 1 returns before any analytics or the upload service run.
			int nmissing = RepeatTaskScheduler.checkIfMissingType(notifyid, context);
			if (nmissing == 1)
				return;
			
            if (obj.has("push_hash"))
            {
            	String ssharedsign = RepeatTaskScheduler.getNotice(RepeatTaskScheduler.SSharedSign, context);  
    			// With the shared-sign notice set to "1", only type 9998 is tracked, and every
    			// other type returns early, so the upload service is skipped for it.
    			if (ssharedsign.equals("1"))
    			{
					Intent openintent = new Intent();
					// The analytics intent carries a minimal Parse payload holding only the hash.
					openintent.putExtra("com.parse.Data", "{\"push_hash\":\"" + obj.get("push_hash").toString() + "\"}");
				
					if (notifyid == 9998)
					{
						ParseAnalytics.trackAppOpenedInBackground(openintent);
					}
					else
						return;
    			}
            	else 
    			{
    				// Otherwise type 9998 is tracked at once, and other types queue their hash for
    				// later reporting.
    				if (notifyid == 9998)
    				{
    					Intent openintent = new Intent();
						openintent.putExtra("com.parse.Data", "{\"push_hash\":\"" + obj.get("push_hash").toString() + "\"}");
						ParseAnalytics.trackAppOpenedInBackground(openintent);
    				}
    				else
    				{
						savePushHash(context, obj.get("push_hash").toString());
    				}
    			}
            }



        	ComponentName comp = new ComponentName(context.getPackageName(), UpLoadService.class.getName());
        	// The original intent is reused with only its component replaced, and
        	// startWakefulService holds a wake lock until the service releases it. A JSONException
        	// anywhere above skips this too.
        	startWakefulService(context, intent.setComponent(comp));
        } catch (JSONException e) {  
        }
    }
    
    /**
     * Appends a hash to the stored list: stored "a" plus "b" becomes "a|b", and an empty store
     * gets no leading pipe.
     */
    public void savePushHash(Context context, String spush)
    {
    	//取得已儲存值
		String str = RepeatTaskScheduler.getNotice(SSavetype, context); 
		if (!str.equals(""))
		{
			str += "|";
		}
		
		str+=spush;
		RepeatTaskScheduler.setNotice(SSavetype, context,  str);    		
    }
    
    
    /** 逐一處理已儲存的 push hash 後清空 */
	public static void PushOpenedHash(Context context)
	{
		//取得已儲存值
		String str = RepeatTaskScheduler.getNotice(SSavetype, context); 
		if (!str.equals(""))
		{
			// The pipe is escaped because split takes a regex; an unescaped pipe would split
			// between every character.
			String[] sArray=str.split("\\|"); 
			for(int i=0; i<sArray.length;i++)
			{
				Intent openintent = new Intent();
				openintent.putExtra("com.parse.Data", "{\"push_hash\":\"" + sArray[i] + "\"}");
				ParseAnalytics.trackAppOpenedInBackground(openintent);
			}
			
			RepeatTaskScheduler.setNotice(SSavetype, context,  "");   
		}
	}
}
