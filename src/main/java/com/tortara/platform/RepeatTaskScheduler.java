/*
 * Keeps a list of pending local notifications in the "slg_notice" preferences as "id|when|text"
 * entries joined by "&". pushNotifi adds or replaces an entry, turning a delay in seconds into an
 * absolute time, then onDelayedTime shows entries that are due and sets one wake-up alarm for the
 * earliest remaining entry. That alarm's broadcast reaches onReceive, which runs the same step
 * again, so the cycle continues until no entries remain. The static helpers depend on g_this,
 * which onReceive and pushNotifi set, and a global off flag and a list of muted ids can suppress
 * showing.
 */
package com.tortara.platform;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.Vector;

public class RepeatTaskScheduler  extends BroadcastReceiver {

	public static final String ACTION = "com.tortara.platform.RepeatTaskScheduler";
	private static String SSHared="slg_content";
    public static  String SSharedSign="slg_sign";
    public static  String SMissingType="slg_missing";
    public static  String SIntoLuaType="slg_intolua";
    public static  String SNotifyEd="slg_notifyed";
    public static  String SMusicVolume="slg_MusicVolume";
    public static  String SCrashApp="slg_SCrashApp";
    /**
     * Context used by the static helpers.
     */
    public static Context g_this;
	static public class SNotifiItem{
		int nid;
		long lwhen;
		String snotitext;
		/**
		 * Produces the "id|when|text" form that stringToSNotifiItem parses back.
		 */
		String toStr(){
			return String.format("%d|%d|%s", nid,lwhen,snotitext);
		}
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		g_this=context;
		Log.i("onReceive:",intent.getAction());
		onDelayedTime();
	}
	
	private static void setRepeatTasks(long triggerTime){
		AlarmManager am = (AlarmManager) g_this
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ACTION);
		// FLAG_NO_CREATE returns an existing pending intent without creating one; cancelling it
		// before setting a new alarm keeps at most one such alarm.
		PendingIntent pending = PendingIntent.getBroadcast(g_this, 0, intent,
				PendingIntent.FLAG_NO_CREATE);
		if (pending != null) {
			am.cancel(pending);
		}
		pending = PendingIntent.getBroadcast(g_this, 0, intent, 0);
		am.set(AlarmManager.RTC_WAKEUP, triggerTime, pending);
	}

	public static void onDelayedTime(){
		long nminTime=chechCanNotifiItem();
		// -1 means nothing is pending, so no alarm is set and the cycle stops.
		if(nminTime>0)
		 calcNextTimeLoop(nminTime);		
	}
	private static void calcNextTimeLoop(long nminTime){
		// Firing 3000 ms after the earliest time makes sure that entry is already due when the
		// alarm arrives.
		setRepeatTasks(nminTime + 3000);
	}
	public static long chechCanNotifiItem() {
		Vector<SNotifiItem> v = getNotifiArray(g_this);
		Vector<SNotifiItem> notiv=new Vector<SNotifiItem>();
		int n = v.size();
		long nminTime=-1;
		// Walking backwards lets v.remove(i) run without shifting unvisited entries; with now 1000
		// and times 500, 2000, 1500, the 500 entry is due and 1500 is returned.
		for (int i = n - 1; i >= 0; i--) {
			SNotifiItem snf = v.get(i);
			if (snf.lwhen <= System.currentTimeMillis()) {
				notiv.add(snf);
				v.remove(i);
			}else{
				if(nminTime==-1||snf.lwhen<nminTime)
				   nminTime=snf.lwhen;
			}
		}
		for(int i=0;i<notiv.size();i++){
			SNotifiItem snf=notiv.get(i);
			// When the off flag is "1", no due entries are shown, yet they were already removed
			// from the saved list.
			if(getNotice(SSharedSign,g_this).equals("1")){
				Log.i("SSharedSign:","1");
				break;
			}
			else{
				if(checkIfMissingType(snf.nid, g_this)==1)
					continue;
				showNotification(0,snf.snotitext);
			}
				
		}
		setNotifiArray(g_this, v);
		return nminTime;
	}
    /**
     * The muted list is stored like "3|7"; returns 1 when ntype is listed, while a non-numeric
     * entry before the match ends the scan with 0.
     */
    public static int checkIfMissingType(int ntype,Context context){
    	String conent=getNotice(RepeatTaskScheduler.SMissingType,context);
    	if(!conent.equals("")){
    	try{
 		String []sArray=conent.split("\\|");
 		for(int k=0;k<sArray.length;k++){
 			if(Integer.parseInt(sArray[k])==ntype)
 			{
 				return 1;
 			}
 		}
    	} catch (NumberFormatException e) {  
    	}
    	}
    	return 0;
    }
    public static void CloseNotifi(Context con,int close){
    	if(close==1)
    	  setNotice(SSharedSign,con,"1");
    	else
    	  setNotice(SSharedSign,con,"0");
    }
	public static void showNotification(int ncanel,String content){
		Log.i("RepeatTaskScheduler.showNotification:",content);
		String stitle="Age of Warlords";
		UpLoadService.showNotification(g_this,ncanel,stitle,content);
	}

	public static boolean isAppInForeground2(Context context) {  
		  
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();  
        // 枚举进程  
        for (ActivityManager.RunningAppProcessInfo appProcess : runningProcesses) {  
            if (appProcess.processName.equals(context.getPackageName())) {  
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
                    return true;  
                } else {  
                    return false;  
                }  
            }  
        }  
        return false;  
    }

	/**
	 * Leaves any set alarm in place; when it fires the list is empty, so no new alarm follows.
	 */
	public static void clearNotifi(Context con){
		setNotice(SSHared, con,"");
	    setNotice(SNotifyEd, con,"");
		NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

	/**
	 * Keeps one entry per id by removing the old one first; a delay of zero or less only removes
	 * it, and "5|60|hi" is due 60000 ms from now.
	 */
	public static void pushNotifi(Context con, String str){
		g_this=con;
		SNotifiItem pushSNF = stringToSNotifiItem(str);
		if(pushSNF!=null){
			Vector<SNotifiItem> v = getNotifiArray(con);
			for (int i = 0; i < v.size(); i++) {
				if (v.get(i).nid == pushSNF.nid) {
					v.remove(i);
					break;
				}
			}
			if(pushSNF.lwhen>0){
				long lwhen =System.currentTimeMillis() + pushSNF.lwhen*1000;
				pushSNF.lwhen=lwhen;
				v.add(pushSNF);
			}
			setNotifiArray(con, v);
			onDelayedTime();
		}

	}

	/**
	 * Accepts "id|when|text" or "id|when" with empty text; fewer fields or a non-numeric id or
	 * time yields null, and extra fields are ignored.
	 */
	private static SNotifiItem stringToSNotifiItem(String str){
		String[] sArray2 = str.split("\\|");
		try {
			if(sArray2.length>=3){
				SNotifiItem snf=new SNotifiItem();
				snf.nid = Integer.parseInt(sArray2[0]);
				snf.lwhen=Long.parseLong(sArray2[1]);
				snf.snotitext=sArray2[2];
				return snf;
			}
			else if(sArray2.length>=2){
				SNotifiItem snf=new SNotifiItem();
				snf.nid = Integer.parseInt(sArray2[0]);
				snf.lwhen=Long.parseLong(sArray2[1]);
				snf.snotitext="";
				return snf;
			}
		}catch (NumberFormatException e) {
		}
		return null;
	}

	private static void setNotifiArray(Context con,Vector<SNotifiItem> v){
		String result="";
		for(int i=0;i<v.size();++i){
			if (i > 0)
				result = result+"&";
			result+= (v.get(i).toStr());
		}
		setNotice(SSHared, con,result);
	}

	/**
	 * Entries that fail to parse are dropped, so the next setNotifiArray stores only valid ones.
	 */
	private static Vector<SNotifiItem> getNotifiArray(Context con){
		Vector<SNotifiItem> v=new Vector<SNotifiItem>();
	    String content=getNotice(SSHared,con);
		if(!content.equals("")){
			String[] sArray1 = content.split("&");
			SNotifiItem snf;
			if(sArray1.length>0){
				for(int i=0;i<sArray1.length;i++){
					snf=stringToSNotifiItem(sArray1[i]);
					if(snf!=null){
						v.add(snf);
					}
				}
			}
		}
		return v;
	}

	/**
	 * All keys share the single "slg_notice" file; a missing key returns "".
	 */
	public static String getNotice(String type,Context con){
		String content = con.getSharedPreferences("slg_notice",Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE).getString(type, "");
		if(content == null || content.equals("")) {
			content = "";
		}
		return content;
	}
	public static void setNotice(String type,Context con, String value){
		SharedPreferences prefs = con.getSharedPreferences("slg_notice",Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(type,value);
		editor.commit();
	}


}
