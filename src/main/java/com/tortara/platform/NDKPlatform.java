package com.tortara.platform;

import android.util.Log;

import com.tortara.Render.DipanGLSurfaceView;

/**
 * The engine's side of the platform: settings it reads, its native entry points, and the requests
 * it makes through NdkToJava.
 */
public class NDKPlatform {

	private static final String TAG = "NDKPlatform";

	// Settings; a run or test points the URLs at this machine.
	public static String ChartboostappId = "YOUR_CHARTBOOST_APP_ID";
	public static String ChartboostappSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
	public static String GooglePlayPublicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	public static String PurchasingVerifyUrl = "http://pay.example:14000/verify.php";
	public static String testSvrUpdate = "http://update-test.example:14000/";
	public static String offiSvrUpdate = "http://update.example:14000/";
	/** Where the engine and NdkToJava upload their logs. */
	public static String LogsUploadUrl = "http://logs.example:14000/upload.php";
	/** 1 while the server chooser waits for a choice; the engine reads it. */
	public static int m_nIsNeedWaitChooseServer = 0;

	/** Hands an SDK wrapper's result to the engine. */
	public static native void SendToEngineSocialtoLua(int ntype, int nstatus, String str, int nflag);
	public static native void nativePlatLogs(String str);
	/** 1: the app is paused, 0: it goes on. */
	public static native void NDKPlatformAppOnPause(int npause);

	public static void NDKPlatformLogs(String str)
	{
		Log.i(TAG, str);
	}

	/** MainAct.onCreate has already started every SDK of this build, so nothing is left to start. */
	public static void NDKPlatformInit()
	{
		NDKPlatformLogs("NDKPlatformInit");
	}

	/** Type 8 is the update prompt, "flag|url|button|message": flag 0 forced, 1 optional. */
	public static void CallConentToSocial(int ntype, String conent)
	{
		if (ntype == 8) {
			String[] sArray = conent.split("\\|", 4);
			if (sArray.length == 4)
				DipanGLSurfaceView.showAlertDialog(3, sArray[3], sArray[2], sArray[1], "1".equals(sArray[0]));
		}
	}

	public static void NDKPlatformPayment(String payID, String payIndex, String spacecard, String strurl, String sbyemoneq, String sbyemoneq2)
	{
		Purchasing.buyByProductId(payID, payIndex);
	}

	public static void NDKPlatformLogin()
	{
		GUserSDKSignIn.Login();
	}

	public static void NDKPlatformChangeUser()
	{
		GUserSDKSignIn.Logout();
		GUserSDKSignIn.Login();
	}

	public static void NDKPlatformLogout()
	{
		GUserSDKSignIn.Logout();
	}
}
