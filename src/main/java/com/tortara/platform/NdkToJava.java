/*
 * Java side of the bridge with the native engine. InitRender gathers the device id, locale, model
 * and storage permission, then starts the native renderer. uploadnoluaLogs records install details
 * and uploads an engine log on a background thread. The other static methods forward engine calls
 * to DipanGLSurfaceView and NDKPlatform. InitRender and uploadnoluaLogs share sIntoLua, so whether
 * the log is uploaded depends on what InitRender read.
 */
package com.tortara.platform;

import android.content.pm.PackageManager;
import android.util.Log;

import com.avos.avoscloud.AVInstallation;
import com.tortara.Render.DipanGLSurfaceView;
import com.tortara.aow.MainAct;
import com.tortara.billing.util.HttpUrl;

import java.util.Locale;

public class NdkToJava {

    public native void nativeInitRender(String packagename,int zip,String updateurl,String uploadfile,String stdourpath,String sparm);
    /**
     * Holds the notice value that InitRender reads before overwriting it with "1". uploadnoluaLogs
     * uploads the log only when this is non-empty, then clears it.
     */
    private static String sIntoLua = "";
    private static final char[]	mChars = "0123456789ABCDEF".toCharArray();
	public void InitRender(String packagename) 
	{
		String  deviceID	=  YTUUID.getUUID(MainAct.dipanMainAct);
		// Example: device id "abc", country "FR" and model "M1" give
		// "zip=1&account=abc&parm=FR_M1"; the parts are joined with no URL encoding.
		String sparm = "zip=1&account="+deviceID+"&parm="+Locale.getDefault().getCountry()+"_"+android.os.Build.MODEL;
		sIntoLua = RepeatTaskScheduler.getNotice(RepeatTaskScheduler.SIntoLuaType, MainAct.dipanMainAct);
		RepeatTaskScheduler.setNotice(RepeatTaskScheduler.SIntoLuaType, MainAct.dipanMainAct,"1");
		int nNeedUpdateLog = 0;
		// Passed as the native zip argument: 1 only when external storage may be written,
		// otherwise 0.
		if (MainAct.dipanMainAct.isGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			nNeedUpdateLog = 1;
		}
        nativeInitRender(packagename,nNeedUpdateLog,NDKPlatform.LogsUploadUrl,"stdout/engine.txt","crash_app.txt",sparm);
	}

	public static void uploadnoluaLogs()
	{
		final String  deviceID	=  YTUUID.getUUID(MainAct.dipanMainAct);
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the caller's thread. Country, device model and app version are put
					// on the current installation record, whose save is itself asynchronous.
					AVInstallation installation = AVInstallation.getCurrentInstallation();
					installation.put("Country", Locale.getDefault().toString());
					installation.put("phonemodel",android.os.Build.MODEL);
					try {
						PackageManager manager = MainAct.dipanMainAct.getPackageManager();
						String appName = MainAct.dipanMainAct.getApplication().getPackageName();
						installation.put("appVersion", manager.getPackageInfo(appName, 0).versionName);
					} catch (PackageManager.NameNotFoundException e) {
						Log.d("NdkToJava","appVersion package not found");
					}catch (NullPointerException e){
						Log.d("NdkToJava","NullPointerException : "+e.getMessage());
					}
					installation.saveInBackground();

					if(!sIntoLua.equals("")){
                        String sparm = Locale.getDefault().getCountry() + "_" + android.os.Build.MODEL;
                        Log.e("InitRender","sparm:" + sparm);
                        Log.e("InitRender","saccount:" + deviceID);
                        HttpUrl.uploadFile(MainAct.dipanMainAct.getPackageName(), NDKPlatform.LogsUploadUrl, "stdout/engine_up.txt", "nolua_engine.txt", deviceID, sparm, 1);
                    }
					// The log file is deleted whether or not it was uploaded, and sIntoLua is
					// cleared so later calls skip the upload unless InitRender sets it again.
					String newpath = HttpUrl.getLogsPath("stdout/engine_up.txt");
					HttpUrl.delFile(newpath);
					sIntoLua = "";
				}
			}).start();
		}catch (ExceptionInInitializerError e){}
	}

	public static void renderscreen()
	{ 
		DipanGLSurfaceView.renderscreen();
	}
	public static void CallConentToSocial(int ntype,String conent)
	{ 
		NDKPlatform.CallConentToSocial(ntype,conent);
	}
	
	public static String ByteToString(byte[] bytes){
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<bytes.length;i++)
	    {
	    	if(bytes[i]!=0)
	    	{
	    		sb.append((char)bytes[i]);
	        }else{
	        	break;
	        }
	    }
		return sb.toString();
	}
	public static void NdkCreateInput(int id, int nAlign, int nTitleAlign, String pszFont, int nFontSize, int nColor,
			int color, int x, int y, int nWidth, int nHeight, byte[] stextbyte, String szHintText, int nMaxNum,
			int bEnableClipboard) 
	{
		// Decodes the whole array with the platform default charset, UTF-8 on Android, and does
		// not stop at a zero byte as ByteToString does.
		String s = new String(stextbyte);
		DipanGLSurfaceView.NdkCreateInput(id, nAlign, nTitleAlign, pszFont, nFontSize, nColor, color, x, y, nWidth, nHeight, s,
				szHintText, nMaxNum, bEnableClipboard);
	}

	public static void NdkResetInput(int id, int nAlign, int x, int y, int nWidth, int nHeight, byte[] stextbyte) 
	{
		String s = new String(stextbyte);
		DipanGLSurfaceView.NdkResetInput(id, nAlign, x, y, nWidth, nHeight, s);

	}

	public static void AlertBox(int ntype, int nnum1, int nnum2, int nnum3, String pszstr) 
	{
		DipanGLSurfaceView.AlertBox(ntype, nnum1, nnum2, nnum3, pszstr);
	}

	public static double GetMemory(int ntype) 
	{
		return DipanGLSurfaceView.GetMemory(ntype);
	}
	public static void NDKPlatformPayment(String payID,String payIndex,String spacecard,String strurl,String sbyemoneq,String sbyemoneq2){
		NDKPlatform.NDKPlatformPayment(payID,payIndex,spacecard,strurl,sbyemoneq,sbyemoneq2);
	}
	public static void NDKPlatformInit(){
		NDKPlatform.NDKPlatformInit();
	}
	public static void NDKPlatformLogin(){
		NDKPlatform.NDKPlatformLogin();
	}
	public static void NDKPlatformChangeUser(){
		NDKPlatform.NDKPlatformChangeUser();
	}
	public static void NDKPlatformLogout()
	{
		NDKPlatform.NDKPlatformLogout();
	}

}
