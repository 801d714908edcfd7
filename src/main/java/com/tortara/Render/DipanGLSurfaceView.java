/*
 * Bridges a natively driven OpenGL ES 2.0 view with Android UI and system services. Touch, text,
 * back-key, timer, alert and memory events are wrapped in Runnables and passed to queueEvent, so
 * NdkGLRenderer receives them on the GL thread. Static entry points such as AlertBox, IMMControl
 * and the Ndk*Input methods send work the other way, onto mHandler or the activity's UI thread.
 * They rely on shared static state: the last constructed view (m_surfaceView) and a single overlay
 * EditText (et, rl, params). The view must therefore be constructed, and init called, before those
 * methods run. Alert and update handling ends in an AppAlertOK callback to the renderer, a
 * hand-off to NDKPlatform, a download thread, or app exit.
 */
package com.tortara.Render;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortara.aow.MainAct;
import com.tortara.aow.R;
import com.tortara.billing.util.HttpUrl;
import com.tortara.platform.DipanInputConnection;
import com.tortara.platform.NDKPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DipanGLSurfaceView extends GLSurfaceView {
	
	/**
	 * Native-backed renderer that receives every queued event. It is created in the constructor
	 * but not attached to the view until init.
	 */
	NdkGLRenderer mRenderer;
	/**
	 * Last constructed instance. Static methods such as IMMControl dereference it, so a view must
	 * exist before they are called.
	 */
	private static DipanGLSurfaceView m_surfaceView = null;
	private static Handler handler = new Handler(); 
	/**
	 * Gate for timerCome1. Timer ticks are dropped while it is 0, and TimerControl sets it. It is
	 * static, so it is shared by all instances.
	 */
	static private int m_nTimeControl = 0;

	/**
	 * Input type and IME action are read by onCreateInputConnection. setInputType and IMMControl
	 * change them before the IME is restarted.
	 */
	private int m_nInputType = InputType.TYPE_CLASS_TEXT;
	private int m_nimeOptions = EditorInfo.IME_ACTION_DONE;
	/**
	 * Message and button text are filled by AlertBox and then read by showAlertDialog. Because
	 * they are static, an ntype that sets neither reuses the previous call's text.
	 */
	public static String sAlertBoxTips="";
	public static String sAlertBoxButton="";
	static final Handler mHandler = new Handler();
	/**
	 * Overlay edit box state: at most one EditText lives at a time. NdkCreateInput builds it and
	 * NdkResetInput(type 1) tears it down and nulls all three fields.
	 */
	static FrameLayout.LayoutParams params = null;
	static RelativeLayout rl = null;
    static EditText et = null;
    /**
     * Hex digit table indexed by a 4-bit value (0 to 15) in str2HexStr.
     */
    private static final char[] mChars = "0123456789ABCDEF".toCharArray();

	/**
	 * Event codes passed as the first argument of mRenderer.handleTouchEvent. The back key reuses
	 * the same call with DE_LISTEN_PLATFORM_button.
	 */
	private int DE_LISTEN_TOUCH_BEGIN = 0x00000002;
	private int DE_LISTEN_TOUCH_MOVE =  0x00002000;
	private int DE_LISTEN_TOUCH_END =   0x00000004;
	private int DE_LISTEN_PLATFORM_button = 0x00100000;
	
	public DipanGLSurfaceView(Context context) {
		super(context);
		// Tell EGL to use a ES 2.0 context.
		setEGLContextClientVersion(2);
		// setRenderer is deferred to init, so the renderer can receive its pack path and size
		// before the GL thread starts.
		mRenderer = new NdkGLRenderer();

		// Publishing the instance here lets static callbacks reach the view. A later construction
		// replaces it.
		m_surfaceView = this;
		m_surfaceView.getViewTreeObserver().addOnGlobalLayoutListener( 
				new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override 
		    public void onGlobalLayout() { 
		         
		        Rect r = new Rect(); 
		        // The visible frame shrinks when the soft keyboard or system bars cover part of
		        // the window. That is why the root size minus the frame size gives the covered
		        // amount. Example: root height 1920 with r.top 0 and r.bottom 1100 gives a
		        // heightDifference of 820.
		        m_surfaceView.getWindowVisibleDisplayFrame(r); 
		        int screenHeight = m_surfaceView.getRootView().getHeight(); 
		        int  screenWidth = m_surfaceView.getRootView().getWidth(); 
		        // r.bottom is the position above soft keypad or device button.  
		        //r.top is the position below status bar.  
		        int heightDifference = screenHeight - (r.bottom - r.top);  
		        int widthDifference =  screenWidth - (r.right - r.left);
		    } 
		});
	}
	
	/**
	 * Builds the update server list for the given mode. ntest 1 selects the test server and 0 the
	 * official one. Any other value leaves the list empty and returns "". Entries are joined with
	 * '^', so one entry yields just that URL with no separator.
	 */
	static public String  getUpdateUrl(int ntest)
	{
		String downurl = ""; 
		List<String> listUrl=new ArrayList<String>(); 
		if(ntest == 1)
		{
			listUrl.add(NDKPlatform.testSvrUpdate);	
			
		}
		else if(ntest == 0)
		{
			listUrl.add(NDKPlatform.offiSvrUpdate);
		}
	    //拼接url
	    for (int i=0;i<listUrl.size();i++) {
	            if (i>0) {
	                downurl+="^";
	            }
	            downurl+=listUrl.get(i);
	        }
	        
		return downurl;
	}
	
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    	
    	// The IME reads these values each time the connection is created. IMMControl calls
    	// restartInput after changing them so the new values take effect.
    	outAttrs.inputType = m_nInputType;
    	outAttrs.imeOptions=m_nimeOptions;

        return new DipanInputConnection(this, false);
    }
    
    
	/**
	 * Must run once before rendering. The pack path and size are handed over before setRenderer
	 * starts the GL thread. setRenderMode is called after setRenderer because it needs the
	 * renderer's thread, and WHEN_DIRTY means frames are drawn only when render/requestRender
	 * asks.
	 */
	public void init(int x,int y,String packpath,String packname,String szmac,String sUserAgent)
	{
		mRenderer.SetPackPath( packpath, packname,szmac,sUserAgent);
		mRenderer.SetWH(x,y);
		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}	
    
   public void timerCome1()
   {
	   // Ticks are ignored until TimerControl enables them with a non-zero value.
	   if(m_nTimeControl == 0)return;
	    queueEvent(new Runnable()
       	{
       		public void run()
       		{
       			NdkGLRenderer.timerCome();
       		}
       	}); 
   }
   
	public void  render()
	{
		// The render request is queued, so it is issued only after the events already waiting in
		// the GL queue.
		queueEvent(new Runnable()
       	{
       		public void run()
       		{
       			requestRender();
       		}
       	});
	}
	
	/**
	 * Static entry point that goes through MainAct.surface, not m_surfaceView. The activity's
	 * surface field must already be set.
	 */
	static public void renderscreen()
	{
		MainAct.surface.render();
	}
	
	static public void TimerControl(int bControl)
	{
		m_nTimeControl = bControl;
	}
	
	 /**
	  * Clearing happens on the GL thread because GL calls are valid only where the context is
	  * current.
	  */
	 public void OpenglClear()
	  	{
	  		queueEvent(new Runnable()
	       	{
	       		public void run()
	       		{
	       			mRenderer.OpenglClear();
	       		}
	       	});
	  	}
	
	 native static public void callJNIByte(byte[] bi);
	 
	 /**
	  * Text is forwarded to the renderer on the GL thread. The str and nType values are captured
	  * as finals for the deferred Runnable.
	  */
	 public void insertText(final String str, final int nType)
	 {
		 queueEvent(new Runnable()
	       	{
	       		public void run()
	       		{
	       			mRenderer.InsertText(str,nType);
	       		}
	       	});
	 }
	 
	 /**
	  * Convenience overload that sends an empty datapath. Most alert and update paths in this
	  * class answer through it.
	  */
	 public void AppAlertOK(int nType,final int num,final String str)
	 {
		 AppAlertOKReal( nType, num, str, "");
	 }
	 
	 public void AppAlertOKReal(final int nType,final int num,final String str,final String datapath)
		{
			queueEvent(new Runnable()
		   	{
		   		public void run()
		   		{
		   			mRenderer.AppAlertOK(nType, num, str,datapath);
		   		}
		   	});
		}
	 
	  /**
	   * Unlike the other forwarding methods, these call the renderer directly on the caller's
	   * thread instead of queueing.
	   */
	  public void setScreenshotOn(){
			mRenderer.setScreenshotOn();
		}
	  
	  public Bitmap getScreenshot(){
			return mRenderer.getScreenshot();
		}
	  
	  /**
	   * Runs on mHandler's thread because it touches view focus and the IME. Order matters: set
	   * the type, optionally force password text, take focus, then restartInput so the IME
	   * re-reads onCreateInputConnection before the keyboard is shown.
	   */
	  static public void IMMControl(final int nKeyType,final int nRetType,final int bsecureTextEntry)
	  {
		  mHandler.post(new Runnable() {
			  public void run() {
				  m_surfaceView.setInputType(nKeyType, nRetType);
				  // The password override replaces whatever nKeyType mapped to. A later call with
				  // an unknown nKeyType keeps the password type, because setInputType leaves
				  // unknown codes unchanged.
				  if(bsecureTextEntry == 1)
					  m_surfaceView.m_nInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				  m_surfaceView.requestFocus();
				  InputMethodManager imm = (InputMethodManager) m_surfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				  imm.restartInput(m_surfaceView);
				  imm.showSoftInput(m_surfaceView, 0);
			  }});
	  }
	
	 public void MemoryWarning(final int ntype)
    	{
    		queueEvent(new Runnable()
    		{
    			public void run()
    		   	{
    				mRenderer.MemoryWarning( ntype );  
    		   	}
    		});
    	}

	/**
	 * The back key reaches the renderer as a pseudo touch event with pointer id 0 at (0, 0).
	 */
	public void onBackClick() {
		queueEvent(new Runnable()
		{
			public void run()
			{
				mRenderer.handleTouchEvent(DE_LISTEN_PLATFORM_button, 0, 0.0f, 0.0f);
			}
		});
	}

	 @Override
	 public boolean onTouchEvent(MotionEvent event) {//当手指对应的点触碰事件发生时首先将会执行到这里
	   boolean bIsValid = true;
	 
	   // Coordinates and ids are copied into finals because the Runnables run later on the GL
	   // thread. The MotionEvent must not be read there.
	   int pointerNumber = event.getPointerCount();
	   float[] xs = new float[pointerNumber];
	   float[] ys = new float[pointerNumber];
	   // 每个触点分别上报给渲染线程
	   for (int i = 0; i < pointerNumber; i++)
	   {
		   xs[i] = event.getX(i);
		   ys[i] = event.getY(i);
		   if (pointerNumber <= 0)
			   return false;
		   final int nid = event.getPointerId(i);
		   final float xDown = xs[i];
		   final float yDown = ys[i];

		   switch (event.getAction()&MotionEvent.ACTION_MASK)
		   {
			   case MotionEvent.ACTION_DOWN:
			   case MotionEvent.ACTION_POINTER_DOWN:
				   // DOWN and POINTER_DOWN report only the pointer that changed, which is the one
				   // at getActionIndex. The other pointers in the same event are skipped.
				   if(i != event.getActionIndex())
					   break;
				   queueEvent(new Runnable()
				   {
					   public void run()
					   {
						   mRenderer.handleTouchEvent(DE_LISTEN_TOUCH_BEGIN,nid,xDown,yDown);
					   }
				   });
				   break;
			   case MotionEvent.ACTION_UP:
			   case MotionEvent.ACTION_POINTER_UP:
				   if(i != event.getActionIndex())
					   break;
				   queueEvent(new Runnable()
				   {
					   public void run()
					   {
						   mRenderer.handleTouchEvent(DE_LISTEN_TOUCH_END,nid,xDown,yDown);
					   }
				   });            
				   break;
			   // MOVE has no single changing pointer, so every active pointer's current position
			   // is reported.
			   case MotionEvent.ACTION_MOVE:    
				   queueEvent(new Runnable()
				   {
					   public void run()
					   {
						   mRenderer.handleTouchEvent(DE_LISTEN_TOUCH_MOVE,nid,xDown,yDown);
					   }
				   });
				   break;
			   // A cancelled gesture is reported as an end for every pointer, so the renderer can
			   // release all touches.
			   case MotionEvent.ACTION_CANCEL:
			   queueEvent(new Runnable()
			   {
			   public void run()
			   {
			   mRenderer.handleTouchEvent(DE_LISTEN_TOUCH_END,nid,xDown,yDown);
			   }
			   });
			   break; 	  
			   default:
				   break;
		   }
	   }
	   
	   // Returning true keeps the view as the gesture's target, so later MOVE and UP events keep
	   // arriving.
	   if(bIsValid)
		   return true;
	   else
		   return super.onTouchEvent(event);
    }

	 /**
	  * Translates engine codes into Android input settings. nrt picks the IME action and any
	  * unknown code falls back to DONE. Example: nrt 3 maps to NEXT, nt 7 maps to an email text
	  * field. These values are applied only at the next onCreateInputConnection.
	  */
	 public void setInputType(int nt,int nrt)
	  {
		  int nreturn = 0;
		  // 引擎返回键类型转换为IME动作
		  switch(nrt)
		  {
			  case 0:
				  nreturn =  EditorInfo.IME_ACTION_DONE;
				  break;
			  case 1:
				  nreturn = EditorInfo.IME_ACTION_SEARCH;
				  break;
			  case 2:
				  nreturn =  EditorInfo.IME_ACTION_DONE;
				  break;
			  case 3:
				  nreturn =  EditorInfo.IME_ACTION_NEXT;
				  break;
			  case 4:
				  nreturn =  EditorInfo.IME_ACTION_DONE;
				  break;
			  case 5:
				  nreturn =  EditorInfo.IME_ACTION_SEARCH;
				  break;
			  case 6:
				  nreturn =  EditorInfo.IME_ACTION_SEND;
				  break;
			  case 7:
				  nreturn  = EditorInfo.IME_ACTION_SEND;
				  break;
			case 8:
				nreturn  = EditorInfo.IME_ACTION_DONE;
				break;
			case 9:
				nreturn  = EditorInfo.IME_ACTION_DONE;
				break;
			default:
				nreturn = EditorInfo.IME_ACTION_DONE;
				break;
		  }
		  m_nimeOptions = nreturn;
		  
		  // 引擎键盘类型转换为输入类型，未知类型保持不变
		  switch(nt)
		  {
			  case 0:
					m_nInputType = InputType.TYPE_CLASS_TEXT;
				  break;
			  case 1:
					m_nInputType = InputType.TYPE_CLASS_TEXT;
				  break;
			  case 2:
					m_nInputType = InputType.TYPE_CLASS_NUMBER;
				  break;
			  case 3:
					m_nInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
				  break;
			  case 4:
				  	m_nInputType = InputType.TYPE_CLASS_NUMBER;
				  break;
			  case 5:
				  	m_nInputType = InputType.TYPE_CLASS_PHONE;
				  break;
			  case 6:
				  	m_nInputType = InputType.TYPE_CLASS_TEXT;
				  break;
			  case 7:
				  	m_nInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				  break;
			  default:
				  break;
		  }
	  }
	 
	    /**
	     * Returns the total PSS in megabytes for the first running process whose name contains the
	     * app's package name. getTotalPss is in kilobytes, so 204800 becomes 200.0. Returns 0 if
	     * no matching process is listed.
	     */
	    static public double GetMemory(int nflag)
	    {
	    	ActivityManager am = (ActivityManager) MainAct.dipanMainAct.getSystemService(Context.ACTIVITY_SERVICE); 
    	  List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();  
    	  for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfo)
    	  {  
    		  if(runningAppProcessInfo.processName.indexOf(MainAct.dipanMainAct.getPackageName()) == -1)
    			  continue;
    		  int[] pids = new int[]{runningAppProcessInfo.pid};  
    		  Debug.MemoryInfo[] self_mi =am.getProcessMemoryInfo (pids);
    		  int memory = self_mi[0].getTotalPss();
    		  double memoryValue = memory /1024d;
    			return memoryValue;
    	  }
    	  return 0;
		}
	
	    /**
	     * Dispatches on ntype. Type 1 shows a network-error retry dialog, type 2 asks before a
	     * large download, type 3 runs the version check, type 4 ends the game, and type 5 shows a
	     * download error. Types 3 and 4 return without a dialog from this method. Types 1, 2 and
	     * 5, and any unlisted ntype, fall through to showAlertDialog with pszstr as the download
	     * URL.
	     */
	    static public void AlertBox(int ntype,int nnum1,int nnum2,int nnum3,String pszstr) /* alert box */
	    {
	    	Log.d("nixiangbudaode","AlertBox ntype"+ntype+" str:"+pszstr);
	    	 if(ntype == 1)
	         {
	    		 sAlertBoxTips = MainAct.dipanMainAct.getString(R.string.NetworkError);
	    		 sAlertBoxButton = MainAct.dipanMainAct.getString(R.string.TryAgain);
	         }
	         else if(ntype == 2)
	         {
	        	 // nnum1 is treated as bytes and shown in KB or MB. Example: 800000 gives 781 KB,
	        	 // which needs confirmation off Wi-Fi. 2097152 gives 2048 KB, which becomes "2MB".
	        	 // Anything under 500 KB, or any size on Wi-Fi, is confirmed immediately without a
	        	 // dialog.
	        	 int nSize = nnum1/1024;
					if(isWifiEnabled() || nSize<500){
						MainAct.surface.AppAlertOK(ntype, 0, "");
						return;
					}else{
						if(nSize > 1024)
						{
							nSize = nSize/1024;
							sAlertBoxTips = MainAct.dipanMainAct.getString(R.string.NeedDownload)+ nSize+"MB";
						}
						else
						{
							sAlertBoxTips = MainAct.dipanMainAct.getString(R.string.NeedDownload)+ nSize+"KB";
						}
						sAlertBoxButton = MainAct.dipanMainAct.getString(R.string.Download);
						Log.d("nixiangbudaode","AlertBox to sure down......................");
					}     
	         }
	         else if(ntype == 3)
	         {
	        	 Log.d("nixiangbudaode","ntype=3 nnum2="+nnum2+" str:"+pszstr);
	        	 if(pszstr!=null&&!pszstr.equals(""))
	        	 {
	        		 // Expects at least three '*'-separated fields: latest version, forced version
	        		 // and download URL. Each field must have a '^' with the value after it, since
	        		 // index 1 is read. Fewer than three fields skips the check and just answers
	        		 // the renderer.
	        		 String[] temp = pszstr.split("\\*");
	        		 if(temp.length<3)
	        		 {
		        		 MainAct.surface.AppAlertOK(ntype, 0, "");
		        		 return;
	        		 }
	        		 String[] version = temp[0].split("\\^");
	        		 String[] forceVersion = temp[1].split("\\^");
	        		 String[] androidurl = temp[2].split("\\^"); 
	        		 ApplicationInfo info;
	        		 float appVersion;
					try 
					{
						info = MainAct.dipanMainAct.getPackageManager().getApplicationInfo(MainAct.dipanMainAct.getPackageName(),PackageManager.GET_META_DATA);
						// The installed version comes from the float meta-data "updateCode", not
						// from versionCode.
						appVersion = info.metaData.getFloat("updateCode");
					} catch (PackageManager.NameNotFoundException e)
					{
						Log.d("nixiangbudaode","NameNotFoundException:"+e.getMessage());
						MainAct.surface.AppAlertOK(ntype, 0, "");
						return;
					}
					Log.i("nixiangbudaode", "updateCode:"+appVersion);
					
				 // The forced version is checked first. Example: updateCode 1.8, forced version
				 // 1.5 and latest 2.0 gives no forced update, but an optional update ("1|"). With
				 // 1.4 the "0|" forced message is sent. Equal or newer versions just answer the
				 // renderer.
				 if(appVersion < Float.parseFloat(forceVersion[1])){
					 Log.i("slg:", "forceUpdate");
					NDKPlatform.CallConentToSocial(8,"0|"+androidurl[1]+"|Update|Please download the latest game installation package.");
					return;
				 }else if(appVersion < Float.parseFloat(version[1])){
					 Log.i("slg:", "canUpdate");
					 NDKPlatform.CallConentToSocial(8,"1|"+androidurl[1]+"|Update|Please download the latest game installation package.");
					return;
				 }else if(appVersion > Float.parseFloat(version[1])){
					 Log.i("not update","true");
					
					MainAct.surface.AppAlertOK(ntype, 0, "");
					return;
				 }else{
					MainAct.surface.AppAlertOK(ntype, 0, "");
					return;
				 }
	        	 }
        		 MainAct.surface.AppAlertOK(ntype, 0, "");//必须要回调
        		 return;
	         }
	         else if(ntype == 4)
	         {
	        	 // nnum1 of 1 calls GameOver and any other value calls GameExit. Neither path
	        	 // shows a dialog here.
	        	 if(nnum1 == 1)
	        	 {
	        		 MainAct.dipanMainAct.GameOver();
	        	 }
	        	 else
	        	 {
	        		 MainAct.dipanMainAct.GameExit();
	        	 }
	        	 return;
	         }
	         else if(ntype == 5)
	         {
	        	 sAlertBoxTips = "Download files error";
	    		 sAlertBoxButton = "close";
	         }
	    	showAlertDialog(ntype, sAlertBoxTips,sAlertBoxButton,pszstr);
	    }
	    
	    /**
	     * Returns true only when the active network is Wi-Fi and connected. No active network,
	     * mobile data, or a RuntimeException from the lookup all yield false.
	     */
	    static public boolean isWifiEnabled(){
			boolean bRet = false;
			try
			{
				ConnectivityManager connManager = (ConnectivityManager)MainAct.dipanMainAct.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNet = connManager.getActiveNetworkInfo();
				if(mNet!=null){
					if(mNet.getType()==ConnectivityManager.TYPE_WIFI &&
							mNet.isConnected())
						bRet = true;
					else if(mNet.getType()==ConnectivityManager.TYPE_MOBILE
							&& mNet.isConnected())
						bRet = false;
				}
			}catch(RuntimeException ex)
			{
				Log.d("DIPANGL", "Get Wifi Enable Exception = "+ex.getMessage());
			}

			return bRet; 
		}
		
		static public void showAlertDialog(int ntype,String content,String btnTxt,String downUrl){
			showAlertDialog(ntype, content, btnTxt, downUrl, false);
		}

		/** bLater adds a "Later" button that answers AppAlertOK(ntype, 0, "") without a download. */
		static public void showAlertDialog(final int ntype,final String content,final String btnTxt,final String downUrl,final boolean bLater){
			// The dialog must be built on the UI thread, so the whole body is posted with
			// runOnUiThread.
			MainAct.dipanMainAct.runOnUiThread(new Runnable(){  
	            public void run() {  
	                AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.dipanMainAct).setTitle("tips"); 
	                builder.setMessage(content);
	                builder.setPositiveButton(btnTxt,new DialogInterface.OnClickListener()
	        		{
	        			 public void onClick(DialogInterface dialog, int which)
	        			 {
	        				 if(ntype == 1 )
	        				 {
	        					 MainAct.surface.AppAlertOK(ntype, 0, "");
	        					 Log.d("nixiangbudaode","AppAlertOK type"+ntype);
	        				 }
	        				 else if(ntype == 2)
	        				 {	
	        					 MainAct.surface.AppAlertOK(ntype, 0, "");
	        					 Log.d("nixiangbudaode","AppAlertOK type"+ntype);
	        				 }
	        				 else if(ntype == 3)
	        				 {
	        					// For type 3 an empty or "0" URL means there is nothing to fetch,
	        					// so the renderer gets the callback instead of a download
	        					// starting.
	        					if("".equals(downUrl)||"0".equals(downUrl)){
	        						MainAct.surface.AppAlertOK(ntype, 0, ""); 
	        					}else{
	        						beginDownload(downUrl);				
	        					}
	        					Log.d("nixiangbudaode","AppAlertOK type"+ntype);
	        					
	        				 }
	        				 else if(ntype == 4||ntype ==5)//game over
	        				 {
	        					  
	        					  // Exit order: clear GL state on the GL thread, finish the
	        					  // activity, then end the process.
	        					  MainAct.surface.OpenglClear();
	        					  MainAct.dipanMainAct.finish();
	        					  System.exit(0);//正常退出App
	        					  android.os.Process.killProcess(android.os.Process.myPid()); 
	        					  Log.d("nixiangbudaode","AppAlertOK type"+ntype);
	        				 }
	        			 }
	        		});
	                
	        		// Only type 4 can be dismissed, by back or its negative button, and that sends
	        		// no callback. Every other type is non-cancelable, so the positive button (or
	        		// "Later") must be pressed and the renderer gets its answer.
	        		if(ntype == 4)
	        		{
	        			builder.setCancelable(true);
	        			builder.setNegativeButton("\u9359\u6828\u79f7", null);
	        		}
	        		else
	        		{
	        			builder.setCancelable(false);
	        			if(bLater)
	        				builder.setNegativeButton("Later", new DialogInterface.OnClickListener()
	        				{
	        					public void onClick(DialogInterface dialog, int which)
	        					{
	        						MainAct.surface.AppAlertOK(ntype, 0, "");
	        					}
	        				});
	        		}
	         
	        		builder.show();
	            }});
		}
		
		
		/**
		 * The download runs on a new thread because network I/O is not allowed on the main thread.
		 * An IOException is only printed, so no callback reaches the renderer.
		 */
		static public void beginDownload(final String url){
			if(url != ""){
				new Thread(){
					public void run(){
						try {
						downloadApktoappDir(url,"NewSGCard.apk");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
		
		/**
		 * Logs the version code and name through NDKPlatform and returns versionCode plus 7.
		 * Example: versionCode 12 returns 19. Returns 0 if the package lookup fails.
		 */
		static public int getVersionCode(Context context){
			int versionCode=0;
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				String sversion = String.format("version code %d name=%s",pi.versionCode,pi.versionName);
			    
				NDKPlatform.NDKPlatformLogs(sversion);
				versionCode = pi.versionCode+7;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return versionCode;
		}
		
		static public void downloadApktoappDir(String path,String apkname) throws IOException{
			// The file goes to the public Downloads directory under the given name. mkdirs creates
			// the directory if it is missing.
			File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkname);
			apk.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			// try-with-resources closes both streams and finally disconnects even when the copy
			// throws. In that case the exception propagates and installation is not reached.
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
				HttpUrl.copy(in, out);
			} finally {
				conn.disconnect();
			}
			installApkFromLocalPath(apkname);
		}
		
		
	 static public void installApkFromLocalPath(String apkname){
		 Intent intent = new Intent();
		 intent.setAction(Intent.ACTION_VIEW);  
		 String uparse = "file:///sdcard/Download/"+apkname;
	     try {  
	            String command = "chmod 777 "+uparse;  
	            Runtime runtime = Runtime.getRuntime();  
	            runtime.exec(command);
	        } catch (IOException e) {
	            e.printStackTrace();  
	        }
	     Log.i("install----", uparse);
	     // ACTION_VIEW with the APK MIME type passes the downloaded file to the system package
	     // installer.
	     intent.setDataAndType(Uri.parse(uparse), "application/vnd.android.package-archive");  
	     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     MainAct.dipanMainAct.startActivity(intent);
	 }
	
    /**   
     * 字符串的字节转换为十六进制字符串,每个字节以空格隔开   
     **/    	
    public static String str2HexStr(String str) 
    { 
        StringBuilder sb = new StringBuilder(); 
        // getBytes uses the platform default charset, so non-ASCII text yields multi-byte output.
        // Example: "AB" gives "41 42", and trim drops the trailing space. An empty string gives
        // "".
        byte[] bs = str.getBytes();
        int bit; 
        
        for (int i = 0; i < bs.length; i++) 
        { 
            // The mask keeps the signed byte's high nibble in the range 0 to 15. Example: byte
            // 0xE4 (-28) & 0xF0 is 0xE0, and shifting right by 4 gives 14, which is 'E'. Shifting
            // -28 directly would give a negative index.
            bit = (bs[i] & 0x0f0) >> 4; 
            sb.append(mChars[bit]); 
            bit = bs[i] & 0x0f; 
            sb.append(mChars[bit]); 
            sb.append(' '); 
        } 
        return sb.toString().trim(); 
    }

    /**
     * Creates the overlay edit box at pixel position (x, y) with size w by h. Any previous box is
     * removed first. Both the removal and this creation are posted to mHandler, so the removal,
     * posted first, runs first.
     */
    public static void NdkCreateInput(final int id,final int type,final int inputType, final String font,final int fontSize,final int color,final int isLine,
	  final int x,final int y,final int w,final int h,final String text,final String hint,final int num,final int isEnter )
	{		
    	Log.i("nixiangbudaode", "NdkCreateInput="+type+","+inputType+","+font+","+fontSize+","+color+","+isLine+","+x+","+y+","+w+","+h+","+text+","+hint+","+num+","+isEnter);
    	NdkResetInput(0,1,0,0,0,0,"");
    	mHandler.post(new Runnable() { 
			public void run() { 
				params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);//这里仅仅设置width和HEIGHT
				params.topMargin=y;
				params.leftMargin=x;
				params.gravity = Gravity.LEFT|Gravity.TOP;
				rl = new RelativeLayout(MainAct.dipanMainAct); 
			    et = new EditText(MainAct.dipanMainAct);  
			    et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			    et.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
			    et.setTextColor(color);
			    et.setWidth(w);
			    et.setHeight(h);
			    // A transparent background and zero padding let the engine draw the box's frame
			    // while the text sits at the exact given position.
			    et.getBackground().setAlpha(0); //设置透明
			    et.setPadding(0, 0, 0, 0);

			    // num greater than 0 caps the length. Zero or a negative value leaves it
			    // unlimited.
			    if(num>0)
			    et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(num)});

			    if(!font.equals(""))
			    {
				    Typeface type = Typeface.createFromAsset(MainAct.dipanMainAct.getAssets(), font);
				    et.setTypeface(type);
                }

			    et.setGravity(Gravity.LEFT|Gravity.TOP);
			    // type 2 is a single-line password field and type 1 maps inputType like
			    // setInputType. Any other type keeps the EditText defaults. For text types, isLine
			    // 1 allows several lines, 0 forces one line, and other values keep the default.
			    if(type == 2)
			    {
			    	et.setSingleLine(true);
			    	et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			    }
			    else if(type == 1)
			    {
			    		    	
			    	if(inputType == 7)
			    	et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			    	else if(inputType == 2|| inputType == 4 || inputType == 5 || inputType == 6)
			    	et.setInputType(InputType.TYPE_CLASS_NUMBER);			    	
			    	else if(inputType == 0 || inputType == 1)
			    	{
				    	  if(isLine == 1)
				    	  {				    		  
				    		  et.setSingleLine(false);
				    		  et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);//多行输入
				    	  }
				    	  else
				    	  {				    		  
				    		  if(isLine == 0)
				    		  et.setSingleLine(true);
				    	  }
			    	}
			    }
			    rl.addView(et);   
			    // Each text change reports the box size and full text to the renderer as inputRect
			    // type 1. setText below fires this listener too, so initial text is reported as
			    // well.
			    et.addTextChangedListener(new TextWatcher()   
			        { 
			            //在文本被改变时的操作  
			            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			            { 
			                    if(et != null)
			                    {
			                        Log.i("onTextChanged:",et.getWidth()+","+et.getHeight());
			                        String str = "";
			                        if( arg0 != null)
			                        str = arg0.toString(); 
			                        MainAct.surface.inputRect(1, et.getWidth(),et.getHeight(),str);
			                        					                    	
			                     }
			            }
			
			            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) 
			            {
			
			            }
			
			            public void afterTextChanged(Editable arg0)
			            {

			            }
			
			         });
			    et.setOnEditorActionListener(new TextView.OnEditorActionListener() {   
			        @Override   
			        public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {  
			            // With isEnter 0 a hardware or IME Enter key event is consumed, so it has
			            // no effect. Editor actions that arrive without a KeyEvent (arg2 null) are
			            // not consumed.
			            if (isEnter == 0&&arg2 != null && arg2.getKeyCode() == KeyEvent.KEYCODE_ENTER) {  
			               
			               return true;   
			            }  
			            return false;   
			        }   
			    }); 
			    et.setOnFocusChangeListener(new View.OnFocusChangeListener()
			    {
					
					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						if(arg1)
						{
							Log.i("focus:","true");
						}
						else
						{
							Log.i("focus:","false");
							// Losing focus reports the final text as inputRect type 2.
							MainAct.surface.inputRect(2, et.getWidth(),et.getHeight(),et.getText().toString());//失去焦点
						}
					}
				});
			    MainAct.dipanMainAct.addContentView(rl, params);
			    if(!hint.equals("")) 
			    et.setHint(hint);
			    if(!text.equals("")) 
			    et.setText(text);
			    
			    et.setFocusable(true);
			    et.requestFocus();

				// Shows the keyboard if the request succeeded in focusing the box, otherwise hides
				// it.
				onFocusChange(et.isFocused());
		}});
	}
    
    /**
     * Runs 100 ms later on the calling thread's looper. et is re-checked because the box may have
     * been removed in the meantime.
     */
    static private void onFocusChange(final boolean hasFocus){  
        new Handler().postDelayed(new Runnable(){  
            @Override  
            public void run() {  
	            if (et != null) {  
	                InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	                if (hasFocus) {
	                    imm.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
	                }else { 
	                    imm.hideSoftInputFromWindow(et .getWindowToken(), 0); 
	                }  
	            }  
        }},100);
    }  
    
    /**
     * Reads the box on the caller's thread, so a box must exist (et non-null). parm "0" clears the
     * box after reading. That clear fires onTextChanged, which sends an empty inputRect type 1.
     */
    public static String NdkGetInput(int id,int type,String parm)
	{		
    	   String str = et.getText().toString();
    	   if(parm.equals("0"))
    	   {
    		   et.setText("");
    	   }
    	   Log.i("NdkGetInput:","length "+str.length());
    	   return str;
	}
    
    
    /**
     * type 1 removes the box, type 2 moves and resizes it, and type 3 does the same and also
     * replaces its text. Other types do nothing. The null checks are repeated inside each Runnable
     * because the fields may be cleared between posting and running.
     */
    public static void NdkResetInput(int id,final int type,final int x,final int y,final int w,final int h,final String stext)
	{		
       Log.i("nixiangbudaode", "type:"+type+" y="+y+" h="+h+" text="+stext);
       if(type == 1)
       {
    	   	if(et != null&&rl != null&&params != null)
           	{
    	   		mHandler.post(new Runnable() { 
    				public void run() { 
    					if(et != null&&rl != null&&params != null)
    					{                  			    		                		
                    		// The overlay was added to the activity's content frame by
                    		// addContentView, so it is removed from that same frame.
                    		FrameLayout mainFrameLayout = (FrameLayout) MainAct.dipanMainAct.getWindow().getDecorView().findViewById(android.R.id.content);
                    		mainFrameLayout.removeView(rl);
    		                rl = null;
    		                params = null;
    		        		et.removeTextChangedListener(null);
    	                	et = null;
    	                	
    	                	InputMethodManager imm = (InputMethodManager) MainAct.dipanMainAct.getSystemService(Context.INPUT_METHOD_SERVICE);
    	                	// The keyboard is hidden using the GL view's window token, since et no
    	                	// longer exists at this point.
    	                	imm.hideSoftInputFromWindow(MainAct.surface.getWindowToken(), 0);
    					}

    			}});
           }
       }
       else if(type == 2||type == 3)
       {
    	 //若只是再次点击appear同一个编辑框布局则不需要再AddView创建了 
			if(et != null&&params != null)
			{
				mHandler.post(new Runnable() { 
					public void run() { 
						
						if(params != null)
						{
							// The margins are changed on the same params object the overlay was
							// added with.
							params.topMargin=y;
	                        params.leftMargin=x;
						}
						if(et != null)
						{
							et.setWidth(w);
						    et.setHeight(h);
						    
	                        if(type == 3)
	                        {
	                        	et.setText(stext);
	                        }
						}

				}});
		    }
       }
	}
	    
	    /**
	     * Forwards the box size and text to the renderer on the GL thread. Type 1 means the text
	     * changed and type 2 means focus was lost.
	     */
	    public void inputRect(final int type,final int w,final int h ,final String text)
	    {
			queueEvent(new Runnable()
	  		{
	  			public void run()
	  			{
	          		NDKPlatform.NDKPlatformLogs("inputRect "+type+" length "+text.length());
	  				mRenderer.inputRect(type,w,h,text);  				
	  			}
	    	});
	    	
	    }
}
