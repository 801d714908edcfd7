/*
 * Drives in-app purchases through an IabHelper and reports each step to the engine with
 * NDKPlatform.SendToEngineSocialtoLua, using numeric codes with status 1 for success and 0 for
 * failure. initPurchasing loads a sku-to-price table and calls init, which creates the helper,
 * starts its setup and registers a receiver for purchase-update broadcasts. buyByProductId caches
 * a per-sku parameter and launches the purchase flow; a finished purchase is consumed, and the
 * consume listener clears that cache and may record revenue with Adjust. ServerCheckSecurityBack
 * posts purchase data to a verify URL and marks the sku as verified, which the consume listener
 * requires before tracking revenue. Shared static state (mHelper, helpisok, three preference
 * caches) links these calls, so buying and querying only proceed after setup has succeeded.
 */
package com.tortara.platform;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.tortara.aow.MainAct;
import com.tortara.billing.util.HttpUrl;
import com.tortara.billing.util.IabBroadcastReceiver;
import com.tortara.billing.util.IabHelper;
import com.tortara.billing.util.IabResult;
import com.tortara.billing.util.Inventory;
import com.tortara.billing.util.Purchase;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Purchasing {

	static final int RC_REQUEST=10001; // arbitrary code, must be >=0
	private static IabBroadcastReceiver mBroadcastReceiver=null;
	private static IabHelper mHelper=null;
	private static String TAG="purchasing";
	static final Handler mHandler = new Handler();
	public static boolean helpisok=false;
	/**
	 * Maps sku to a price string; filled by initPurchasing and read in mConsumeFinishedListener to
	 * decide whether and how much revenue to report.
	 */
	private static Map<String,String> m_Adjustproduct = new HashMap<String,String>();
	/**
	 * On failure reports code 131 with status 0 and returns; on success reports 131 with status 1,
	 * logs each owned purchase under code 136, then starts a consume for each one.
	 */
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (result.isFailure()) {
				NDKPlatform.SendToEngineSocialtoLua(131, 0, result.getMessage(), 1);
				return;
			}
			Log.d(TAG, "Query inventory was successful.");
			String SKU_PREMIUM="premium";
			inventory.getPurchase(SKU_PREMIUM);
			List<Purchase> aMissingPurchase = inventory.getAllPurchases();
			String msg="";
			NDKPlatform.SendToEngineSocialtoLua(131, 1, msg, 1);
			NDKPlatform.SendToEngineSocialtoLua(136, 1, "aMissingPurchase.size():"+aMissingPurchase.size(), 1);
			if(aMissingPurchase.size()>0){
				for(int i=0;i<aMissingPurchase.size();i++){
					NDKPlatform.SendToEngineSocialtoLua(136, 1, "aMissingPurchase:"+aMissingPurchase.get(i).getSku(), 1);
				}
				// The catch sits outside the loop, so an in-progress exception ends this pass and
				// the remaining purchases are not consumed until the next query.
				try{
					for(int i=0;i<aMissingPurchase.size();i++){
						mHelper.consumeAsync(aMissingPurchase.get(i), mConsumeFinishedListener);
					}
				}
				catch (IabHelper.IabAsyncInProgressException e) {
					
				}
			}
		}
	};
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);   
			if(mHelper!=null){
				if(result.isSuccess()){
					// A successful consume clears the type-0 cache entry that buyByProductId
					// stored for this sku.
					setCacheData(MainAct.dipanMainAct,0,purchase.getSku(),"");   
				}
				NDKPlatform.SendToEngineSocialtoLua(136, 1, "finished: Purchase: " + purchase.toString() + ", result: " + result.toString(), 1);
				Log.d(TAG, "MultiConsumption finished. Purchase: " + purchase.toString() + ", result: " + result.toString());
				if(m_Adjustproduct.containsKey(purchase.getSku()))
				{

					String price=m_Adjustproduct.get(purchase.getSku());
					double dprice=0;
					int nvalue=0;
					// The price must be a whole number string: "5" becomes 5.0 below, while "4.99"
					// throws, reports code 136 and returns without tracking and without clearing
					// the verification flag.
					try {
						nvalue=Integer.parseInt(price);
					}
					catch (NumberFormatException e) {
						NDKPlatform.SendToEngineSocialtoLua(136, 1, "trackRevenue NumberFormatException:" + purchase.getSku()+" prive:"+price, 1);
						return;
					}
					String scheck=getCacheData(MainAct.dipanMainAct,1,purchase.getSku());
					String slastorderid=getCacheData(MainAct.dipanMainAct,2,purchase.getSku());
					// The verification flag is cleared whether or not revenue is tracked, so one
					// server check covers at most one consumption.
					setCacheData(MainAct.dipanMainAct,1,purchase.getSku(),"");
					// Revenue is tracked only when ServerCheckSecurityBack stored "succ" and this
					// order differs from the last one tracked for the sku; consuming order "A"
					// twice records it once.
					if(scheck.equals("succ")&&!slastorderid.equals(purchase.getOrderId()))
					{
							dprice=nvalue;
							NDKPlatform.SendToEngineSocialtoLua(136, 1, "trackRevenue:"+String.valueOf(dprice), 1);
							AdjustEvent event = new AdjustEvent("recharge");
							event.setRevenue(dprice, "USD");
							Adjust.trackEvent(event);
							// Remembering the order id under type 2 is what blocks a repeat report
							// for the same order.
							setCacheData(MainAct.dipanMainAct,2,purchase.getSku(),purchase.getOrderId());
					}
				}
				else{
					NDKPlatform.SendToEngineSocialtoLua(136, 1, "trackRevenue not find:" + purchase.getSku(), 1);
				}
			}
		}
	};
	/**
	 * Failure reports code 132 with status 0; success reports 132 with "succ" and then consumes
	 * the purchase so it can be bought again.
	 */
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				NDKPlatform.SendToEngineSocialtoLua(132, 0, result.getMessage(), 1);
				return;
			}
			else{
				NDKPlatform.SendToEngineSocialtoLua(132, 1, "succ", 1);
				Log.d(TAG, "Purchase successful.");
				try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
				catch (IabHelper.IabAsyncInProgressException e) {

				}
			}   
		}
	};
	/**
	 * Parses entries like "gold^5|gems^10|" into {gold:"5", gems:"10"}; empty segments and
	 * segments without exactly one "^" are skipped, and a repeated sku keeps the later price.
	 */
	public static void initPurchasing(String mRechageParm)
	{
		String[] sArray = mRechageParm.split("\\|");
		for(int i=0;i<sArray.length;i++)
		{
			if(!sArray[i].equals(""))
			{
				String[] _Array = sArray[i].split("\\^");
				if(_Array.length==2)
				{
					m_Adjustproduct.put(_Array[0], _Array[1]);
				}
				
			}
			
		}
		if(MainAct.checkPlayServices())
		  init(MainAct.dipanMainAct);
		else
			NDKPlatform.SendToEngineSocialtoLua(130, 0, "Can't find GooglePlayServices", 1);
	}
	/**
	 * When a helper already exists no new setup runs: it reports failure while setup is still
	 * pending (helpisok false) and success once it finished.
	 */
	public static void init(Context ctx) {
		try{
		if(mHelper!=null){
			if(!helpisok){
				NDKPlatform.SendToEngineSocialtoLua(130, 0, "mHelper==null", 1);
				return;
			}
			else{
				NDKPlatform.SendToEngineSocialtoLua(130, 1, "succ", 1);
			}
		}
		else{
			mHelper = new IabHelper(ctx, NDKPlatform.GooglePlayPublicKey);
			mHelper.enableDebugLogging(true);
			Log.d(TAG, "Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setupfinished."+result);
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						mHelper=null;
						NDKPlatform.SendToEngineSocialtoLua(130, 0, result.getMessage(), 1);
						return;
					}
					helpisok=true;
					// Important: Dynamically register for
					// broadcast messages from IabHelper. if
					// we don't
					// then no broadcast messages will be received.
					mBroadcastReceiver = new IabBroadcastReceiver(
							MainAct.dipanMainAct);
					// Purchase-update broadcasts from the store are routed to mBroadcastReceiver
					// once setup succeeds.
					IntentFilter broadcastFilter = new IntentFilter(
							"com.android.vending.billing.PURCHASES_UPDATED");
					MainAct.dipanMainAct.registerReceiver(mBroadcastReceiver,
							broadcastFilter);
					NDKPlatform.SendToEngineSocialtoLua(130, 1, "succ", 1);					
					Log.d(TAG, "Setup successful. Queryinginventory.");
				}
			});
		}
		}
		catch(NullPointerException e){
			
		}
	}
	public static void receivedBroadcast() {
		Log.d(TAG, "Received broadcast notification. Querying inventory.");   
		try {
			// If a query is already running the call is ignored and no result is reported.
			mHelper.queryInventoryAsync(mGotInventoryListener);   
		}
		catch (IabHelper.IabAsyncInProgressException e) {
			
		}
	}
	public static void onResume()
	{
		
		
	}
	public static void  onPause()
	{
		
		
	}
	public static void onDestroy() {
		if(mHelper != null){
			// Lets a running async operation finish before the helper is released; nulling it
			// makes buy and query calls report failure afterwards.
			mHelper.disposeWhenFinished();
			mHelper=null;
		}
	}

	public static void queryInventory(String content) {
		// Requires play services, an existing helper and completed setup; both helper checks
		// report the same "mHelper==null" message under code 131.
		if(MainAct.checkPlayServices()==false)
			return;
		if(mHelper == null){
			NDKPlatform.SendToEngineSocialtoLua(131, 0, "mHelper==null", 1);
			return;
		}
		if(helpisok==false)
		{
			NDKPlatform.SendToEngineSocialtoLua(131, 0, "mHelper==null", 1);
			return;
		}
		List<String> aMissingPurchase = new ArrayList<String>();
		String[] sArray = content.split("\\|");
		for(int i=0;i<sArray.length;i++){
			if(!sArray[i].equals("")){
				aMissingPurchase.add(sArray[i]);
			}
		}
		try {
			// The query returns all owned purchases and mGotInventoryListener consumes every one
			// of them.
			mHelper.queryInventoryAsync(mGotInventoryListener);
			   
		} catch (IabHelper.IabAsyncInProgressException e) {
			NDKPlatform.SendToEngineSocialtoLua(131, 0, e.getMessage(), 1);
		}
	}
	/**
	 * Builds a form body such as "data=<encoded json>&signature=<sig>&gameid=3&nopid=1", using the
	 * cached buy parameter for pid in place of "nopid=1" when one exists; returns 1 only for an
	 * exact "succ" response and 0 otherwise or on any exception.
	 */
	public static int ServerCheckSecurityBack(String pid,String sjson,String Signature)
	{
		int nret=1;
		String reslut="";
		try{
			String postData="data="+URLEncoder.encode(sjson,"utf-8");
			postData+="&signature="+Signature;
			postData+="&gameid=3";
			String sparm=getCacheData(MainAct.dipanMainAct,0,pid);
			if(sparm.equals(""))
			   sparm="nopid=1";
			postData+="&"+sparm;

			NDKPlatform.SendToEngineSocialtoLua(136, 1, "ServerCheckSecurityBack:"+postData, 1);
			NDKPlatform.SendToEngineSocialtoLua(136, 1, "http:"+NDKPlatform.PurchasingVerifyUrl, 1);
			reslut=HttpUrl.executeHttpPost(NDKPlatform.PurchasingVerifyUrl, postData);
			NDKPlatform.SendToEngineSocialtoLua(136, 1, "reslut:"+reslut, 1);
		
			if(reslut!=null&&reslut.equals("succ"))
			{
				// This flag is what mConsumeFinishedListener checks before reporting revenue for
				// pid.
				setCacheData(MainAct.dipanMainAct,1,pid,"succ");
				nret=1;
			}
			else{
				nret=0;
			}
		}
		catch(Exception e){
			Log.d(TAG,"ServerCheckSecurityBack:"+e.getMessage());
			nret=0;
		}
		return nret;
	}
	/**
	 * Returns 1 when the billing helper handled the activity result and 0 when it did not or no
	 * helper exists.
	 */
	public static int onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (mHelper == null) return 0;
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the billing helper
			return 0;
		}
		else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
			return 1;
		}

	}
	public static void buyByProductId(String pid,String parm) {
		if(mHelper == null || helpisok==false){
			NDKPlatform.SendToEngineSocialtoLua(132, 0, "no google", 1);
			return;
		}
		if(MainAct.checkPlayServices()==false)
			return;
		try{	 
			// The parameter is stored before launching so ServerCheckSecurityBack can send it, and
			// it stays until a consume of this sku succeeds.
			setCacheData(MainAct.dipanMainAct,0,pid,parm);
			if(!(mHelper == null)){
				try {
					mHelper.launchPurchaseFlow(MainAct.dipanMainAct, pid, RC_REQUEST,mPurchaseFinishedListener);
				} 
				catch (IabHelper.IabAsyncInProgressException e) {

				}
			}	   
		}
		catch(IllegalStateException e){

			NDKPlatform.SendToEngineSocialtoLua(132, 0, e.getMessage(), 1);
		}
	}
	/**
	 * npruchastype picks the preferences file: 1 is "purchasingchecksucc", 2 is "lastorderid", any
	 * other value "purchasing"; a missing key yields "".
	 */
	public static String getCacheData(Context con, int npruchastype, String pid) {
		int _sdkLevel = Build.VERSION.SDK_INT; 
		String content = "";
		String stype="purchasing";
		if(npruchastype==1)
			stype="purchasingchecksucc";
		else if(npruchastype==2)
			stype="lastorderid";
		content = con.getSharedPreferences(stype,_sdkLevel>8 ? Context.MODE_MULTI_PROCESS:0).getString(pid, "");
		if(content == null || content.equals("")) {
			content = "";
		}
		else 
			Log.d(TAG,"getcache: " +pid+", con: " + content);
		return content;
	}

	/**
	 * Stores a value for pid in the cache selected by npruchastype.
	 */
	public static void setCacheData(Context con, int npruchastype, String pid, String context) {
		int _sdkLevel = Build.VERSION.SDK_INT; 
		String stype="purchasing";
		if(npruchastype==1)
			stype="purchasingchecksucc";
		else if(npruchastype==2)
			stype="lastorderid";
		SharedPreferences prefs = con.getSharedPreferences(stype,_sdkLevel>8 ? Context.MODE_MULTI_PROCESS:0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(pid, context);
		// commit writes synchronously, so a following getCacheData call sees the new value.
		editor.commit();
		Log.d(TAG,"setcache: " +pid+", con: " + context);
	}
}
