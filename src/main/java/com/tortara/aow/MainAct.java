/*
 * Runs a game whose engine lives in the native library loaded by the static block, drawn on a
 * DipanGLSurfaceView that fills the screen. onCreate makes the window fullscreen and keeps the
 * screen on, installs the crash handler, and turns on GCM when allowed. It then builds the surface
 * from the screen size and APK path, starts the native platform and the third-party SDKs, may show
 * a server-choice dialog, and sets up billing last. Later lifecycle callbacks pass each event to
 * those SDKs and pause or resume the native game. Static fields hold the live activity and SDK
 * objects, so the static helpers work only after onCreate has run.
 */
package com.tortara.aow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.avos.avoscloud.AVOSCloud;
import com.chartboost.sdk.Chartboost;
import com.facebook.appevents.AppEventsLogger;
import com.tortara.Render.DipanGLSurfaceView;
import com.tortara.billing.util.IabBroadcastReceiver;
import com.tortara.platform.CrashHandler;
import com.tortara.platform.FAQ;
import com.tortara.platform.FAQCS30;
import com.tortara.platform.FaceBookSDK;
import com.tortara.platform.GUserSDKGames;
import com.tortara.platform.GUserSDKSignIn;
import com.tortara.platform.NDKPlatform;
import com.tortara.platform.NdkToJava;
import com.tortara.platform.Purchasing;
import com.tortara.platform.RepeatTaskScheduler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;

public class MainAct extends FragmentActivity implements IabBroadcastReceiver.IabBroadcastListener {
	/**
	 * Assigned in onCreate and used afterwards by the server dialog, back handling and teardown,
	 * so it is null before the first onCreate.
	 */
	public static DipanGLSurfaceView surface = null;
	protected static final String TAG = "chartboost";
	/**
	 * Set first thing in onCreate; every static helper below dereferences it.
	 */
	public 		 static MainAct dipanMainAct;
	public 		 static NdkToJava	m_tojava;
	private      static NDKPlatform m_ndk;
	public	     static FaceBookSDK fbsdk;

	public static GUserSDKSignIn sGuserSignIn=null;
	public static GUserSDKGames  sGuserGames =null;

	private ServiceConnection mSc;
	/**
	 * Set to 1 on the first onPause and not reset in this class, so the first onResume after
	 * launch does not send a resume to the native side.
	 */
	private int m_nGameStop=0;

	public String GetResourceString(@StringRes int nID)
	{
		// Resolves through the static instance, not this, so it uses whichever activity most
		// recently ran onCreate.
		return MainAct.dipanMainAct.getResources().getString(nID);
	}
	
	public static String getPrivateDataPath()
	{
		String strPath = "";
		// Any exception, such as dipanMainAct still being null, is swallowed and the method
		// returns the empty string.
		try{
			strPath = dipanMainAct.getFilesDir().getPath();
		}catch(Exception e)
		{
		}
		return strPath;
	}//end getPrivateDataPath()
	
	private static String getSDCardPath()
	{
		String strPath = "";
		// Only MEDIA_MOUNTED counts, so read-only or absent media yields "".
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if(sdcardExist)
		{
			strPath = Environment.getExternalStorageDirectory().getPath();
		}
		return strPath;
	}//end getSDCardPath()


	/**
	 * Uses private storage unless write permission is granted and external storage is mounted. For
	 * package a.b it gives "<external root>/gametrendlogs/a.b/", with a trailing slash.
	 */
	public static String getCurDataSavePath() {
		String SavePath;
		String sdcardPath = getSDCardPath();
		// Either a missing grant or an unmounted card selects the private directory, which gets no
		// "/" appended, unlike the external branch.
		if (!MainAct.dipanMainAct.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) || sdcardPath.equals("")) {
			SavePath = getPrivateDataPath();
		} else {
			SavePath = sdcardPath + "/gametrendlogs/" + dipanMainAct.getPackageName() + "/";
		}


		return SavePath;
	}

	/**
	 * Below API 23 permissions are granted at install time, so the check is skipped and true is
	 * returned.
	 */
	public boolean isGranted(String permission) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
				ContextCompat.checkSelfPermission(this,permission)== PackageManager.PERMISSION_GRANTED;
	}





	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Published before anything else so that calls made later in this method, such as
		// checkPlayServices, can reach this instance.
		MainAct.dipanMainAct=this;
		// requestWindowFeature must come before setContentView, which happens further down, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		try {
			final PackageManager pm = getPackageManager();

			// GCM is enabled only when this package holds the RECEIVE permission and Play services
			// report SUCCESS; a NullPointerException or SecurityException is logged and startup
			// continues without it.
			int hasPerm = pm.checkPermission("com.google.android.c2dm.permission.RECEIVE",
					getApplication().getPackageName());
			boolean gpFlag = (hasPerm == PackageManager.PERMISSION_GRANTED);
			if(gpFlag){
				int resultCode = GoogleApiAvailability.getInstance().
						isGooglePlayServicesAvailable(MainAct.dipanMainAct);
				if (resultCode == ConnectionResult.SUCCESS) {
					Log.d(TAG, "GCM supported.enable gcm service!");
					AVOSCloud.setGcmOpen(true);
				}
			}
		} catch (NullPointerException n) {
			Log.w(TAG, "GCM is not Available @NullPointerException! " + n.getLocalizedMessage());
			n.printStackTrace();

		}
		catch (SecurityException s) {
			Log.w(TAG, "GCM is not Available @SecurityException! " + s.getLocalizedMessage());
			s.printStackTrace();
		}

		// The surface is initialised with the screen size in pixels, the APK path (empty if lookup
		// fails), the package name and two empty strings before it becomes the content view.
		surface = new DipanGLSurfaceView(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		String packageName = getApplication().getPackageName();

		surface.init(dm.widthPixels, dm.heightPixels, getApkPath(packageName),
				packageName,
				"", "");

		setContentView(surface);
		m_tojava = new NdkToJava();
		m_tojava.InitRender(packageName);


		// NDK Init()
		NDKPlatform.NDKPlatformInit();
		
		NDKPlatform.NDKPlatformLogs("start CloseNotifi");
		// CloseNotifi receives 1 here and in onResume, and 0 in onPause and DestroyApp.
		RepeatTaskScheduler.CloseNotifi(this,1);

		NDKPlatform.NDKPlatformLogs("start facebook new");
		fbsdk =new FaceBookSDK();

		AppEventsLogger.activateApp(this.getApplication());
		NDKPlatform.NDKPlatformLogs("start facebook init");
		fbsdk.initFacebookSDK();


		NDKPlatform.NDKPlatformLogs("start GUserSDK new");
		sGuserGames = 	new GUserSDKGames();
		sGuserSignIn=	new GUserSDKSignIn();
		FAQCS30.initFAQ();
		FAQ.initFAQ();



		Intent intent = getIntent();
		// Hands the launch intent's data URI, which may be null, to Adjust.
		Adjust.appWillOpenUrl(intent.getData());

		NDKPlatform.NDKPlatformLogs("start Helpshift new");

		// Chartboost is started with the ids held by NDKPlatform before its onCreate hook is
		// called.
		Chartboost.startWithAppId(this,NDKPlatform.ChartboostappId, NDKPlatform.ChartboostappSignature);
		NDKPlatform.NDKPlatformLogs("start Chartboost new");
		Chartboost.onCreate(this);
		NDKPlatform.NDKPlatformLogs("start Chartboost new");
		//检查是否改变了服务器
		isAdminGoTestServer();
		NDKPlatform.NDKPlatformLogs("start isAdminGoTestServer");
		// if we are able to connect to Google Play services then set up in-app billing.
		if (checkPlayServices()){
			Purchasing.init(this);
		}
	}//end onCreate()

	/**
	 * Static, so it depends on dipanMainAct having been set by onCreate.
	 */
	public static boolean checkPlayServices() {
		// Returns whether Google Play services are available on this device.
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(dipanMainAct);
		return result == ConnectionResult.SUCCESS;
	}

	private void isAdminGoTestServer(){
		//选择与所有渠道的来源
		File oldfile = new File("/mnt/sdcard/gametrendlogs/test.txt");
		if(oldfile.exists()){
			// The flag on NDKPlatform is raised before the dialog appears and is not cleared in
			// this class.
			NDKPlatform.m_nIsNeedWaitChooseServer = 1;
			// Item order drives the click handler: indexes 0 and 2 pick the test environment, 1
			// and 3 the official one, and indexes 2 and 3 also disable updating.
			final CharSequence[] items = {GetResourceString(R.string.test_server),GetResourceString(R.string.of_server),
					                      GetResourceString(R.string.test_server_no),GetResourceString(R.string.of_server_no)};

			// 弹出的选择 Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(GetResourceString(R.string.select_server));
			// Not cancelable, so the user must pick one of the four items.
			builder.setCancelable(false);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// 弹出展示
					Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();

					int ntest = 0;
					int noupdate = 0;
					String datapath = "";
					// Example: item 2 gives datapath "__test_yt_", ntest 1, noupdate 1; item 1
					// gives "", 0, 0.
					if(item==0||item==2) {
						datapath = "__test_yt_";//测试环境
						ntest = 1;
					}
					else{
						datapath = "";//正式环境
						ntest = 0;
					}

					if(item >= 2)
						noupdate = 1;


					// The update URL is looked up from ntest, then passed with the data path and
					// noupdate to the surface, always with 1 as the first argument.
					String downurl = DipanGLSurfaceView.getUpdateUrl(ntest);
					surface.AppAlertOKReal(1, noupdate, downurl, datapath);

				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}


	@Override
	public void receivedBroadcast() {
		Log.d(TAG, "Received broadcast notification. Querying inventory.");
		Purchasing.receivedBroadcast();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result is offered to every handler in turn; the Google objects are null-checked,
		// while Purchasing and fbsdk are called unconditionally.
		if(sGuserSignIn !=null)
			sGuserSignIn.onActivityResult(requestCode,resultCode,data);
		if(sGuserGames !=null)
			sGuserGames.onActivityResult(requestCode,resultCode,data);
		Purchasing.onActivityResult(requestCode, resultCode, data);
		fbsdk.onActivityResult(requestCode,resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {

		super.onResume();

		Chartboost.onResume(this);	
		Log.i("nixiangbudaode", "onResume");
	
		Adjust.onResume();

		Purchasing.onResume();

		NdkToJava.uploadnoluaLogs();

		ParseGCMReceiver.PushOpenedHash(this);
		
		// Resumes the native game only after an earlier onPause has paused it.
		if(m_nGameStop==1)//NDKPlatformAppOnPause  = 0 游戏继续，等于1游戏停止
		{
			NDKPlatform.NDKPlatformAppOnPause(0);
			Log.i("onResume","NDKPlatformAppOnPause=0");
		}
		RepeatTaskScheduler.CloseNotifi(this,1);
	}//end onResume()
	
	
	
	@Override
	public void onPause() {
		Log.i("nixiangbudaode", "onPause");
		
		// Records the pause before telling the native side, so the next onResume knows to send the
		// resume.
		m_nGameStop = 1;
		NDKPlatform.NDKPlatformAppOnPause(1);
		Log.i("onPause","NDKPlatformAppOnPause=1");
		RepeatTaskScheduler.CloseNotifi(this,0);

		super.onPause();

		Adjust.onPause();
		Chartboost.onPause(this);
		Purchasing.onPause();


	}//end onPause()
	

	@Override
  public void onDestroy() {
	  Log.i("nixiangbudaode", "onDestroy");
	  // DestroyApp ends the process, so super.onDestroy has to run first.
	  super.onDestroy();
	  DestroyApp();
	}

	/**
	 * Shared by onDestroy, GameOver and the exit dialog: it cancels notifications, disconnects the
	 * Google clients, shuts down billing and Chartboost, clears GL state and ends the process;
	 * killProcess runs only if System.exit returns.
	 */
	private void DestroyApp(){
		RepeatTaskScheduler.CloseNotifi(this, 0);

		if (sGuserSignIn !=null)
			sGuserSignIn.Disconnect();
		if (sGuserGames !=null)
			sGuserGames.Disconnect();
		Purchasing.onDestroy();
		Chartboost.onDestroy(this);
		surface.OpenglClear();

		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Returns the APK sourceDir, or "" if the package is not found.
	 */
	private String getApkPath(String packageName)
	{
		PackageManager packageManager = getApplication().getPackageManager();
		String apkFilePath = "";
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package yields "" rather than an exception.
			return apkFilePath;
		}
		apkFilePath = applicationInfo.sourceDir;
		Log.i("apk path------",apkFilePath);
		return apkFilePath;
	}
	
	 /**
	  * new Handler() binds to the Looper of the thread that initialises this class, so GameOver
	  * and GameExit run their work on that thread whatever thread calls them.
	  */
	 static final Handler mHandler = new Handler();
	 public void GameOver()
     {
		 mHandler.post(new Runnable(){
				@Override
				public void run()
				{
					DestroyApp();
				}});
     }

	 public void GameExit()
	 {
		 mHandler.post(new Runnable(){
				@Override
				public void run()
				{
					//对话框
					AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.dipanMainAct);
					// The negative button, labelled "Yes", ends the app; the positive button,
					// labelled "No", only closes the dialog.
					builder.setTitle("Title").setMessage("Quit the game?").setNegativeButton("Yes", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							DestroyApp();
						}
						
					}).setPositiveButton("No", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							
						}
						
					}).show();
				}});
	 }
	 @Override
	 public void onBackPressed()
     {
		 // Chartboost gets first chance at the back key; if it does not consume it, an empty
		 // notice sends the key to the surface and any other notice shows the exit dialog.
		 if(!Chartboost.onBackPressed()) {
			 String intoLuaNotice = RepeatTaskScheduler.getNotice(RepeatTaskScheduler.SIntoLuaType, dipanMainAct);
			 if (intoLuaNotice.equals("")) {
				 surface.onBackClick();
			 } else {
				 GameExit();
			 }
		 }
     }

	@Override
	public void onStop(){
		super.onStop();
		Chartboost.onStop(this);
		if (sGuserSignIn !=null)
			sGuserSignIn.onStop();
		if (sGuserGames !=null)
			sGuserGames.onStop();

	}//end onStop()
 
	 @Override  
	 public void onStart() {
		super.onStart();  
	    Chartboost.onStart( this ); 
		if (sGuserGames !=null)
			sGuserGames.onStart();
	}//end onStart() 

	 /**
	  * Runs when the class is initialised, so the native library is loaded before onCreate or any
	  * native call.
	  */
	 static
	 {
			System.loadLibrary("YTEngine");
	 }
}
