/*
 * Wraps the Play Billing client for in-app products and reports results to the native engine
 * through NDKPlatform. initGoogleBillingSDK parses the product IDs, loads the stored canceled
 * order IDs and connects, and onBillingSetupFinished reports the connection result. queryInventory
 * fills a SkuDetails cache and refreshes owned purchases. IABBuy checks state, stores a caller
 * string in SharedPreferences and launches the flow. A purchase that arrives later is posted to a
 * verify server and consumed only on "succ"; order IDs the server reports as canceled are
 * persisted and skipped. Messages for the user go through a Handler that shows Toasts.
 */
package com.tortara.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tortara.aow.MainAct;
import com.tortara.billing.util.HttpUrl;
import com.tortara.platform.NDKPlatform;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Registers itself as the purchase, connection and SKU-details listener, so all three kinds of
 * callback land on this instance.
 */
public class GoogleBillingSDK implements
        PurchasesUpdatedListener,
        BillingClientStateListener,
        SkuDetailsResponseListener {
	
	// Debugging
	static private final String TAG = "GoogleBillingSDK";
	
	private BillingClient billingClient;
	/**
	 * Product IDs parsed from the config string in initGoogleBillingSDK; every SKU that comes back
	 * from Play is filtered against this list.
	 */
	private List<String> IAP_IDs = new ArrayList<String>() ;     // product ID
	
	/**
	 * Static, so once any instance has initialized, initGoogleBillingSDK on another instance also
	 * returns early.
	 */
	private static boolean mSDKInited = false;
	
	/**
	 * Created lazily by checkHandler on the looper of the thread that first calls it; showTips
	 * posts to it.
	 */
	private Handler mHandler = null;
	
	/**
	 * SkuDetails cache keyed by SKU, filled by onSkuDetailsResponse and read by launchBillingFlow;
	 * entries are added or replaced, never removed.
	 */
	private Map<String, SkuDetails> listSkuDetails = new HashMap<String, SkuDetails>();;
	
	/**
	 * True only between an OK onBillingSetupFinished and a disconnect; it gates both IABBuy and
	 * resume.
	 */
	private boolean billingSetupComplete = false;
	/**
	 * Set when a flow launches successfully; resume skips refreshing purchases while it is true.
	 */
	private boolean billingFlowInProcess = false;
	
	/**
	 * Order IDs the verify server reported as canceled, persisted as one caret-joined string under
	 * the Invalid_order preferences.
	 */
	private List<String> listInvalidOrderId = new ArrayList<String>();
	
	public List<String> getCfgSkuList() {
		return this.IAP_IDs;
	}
	
	/**
	 * Linear scan with equals; an ID that is not configured, including null, returns false.
	 */
	public boolean isCfgSkuExist(String strSkuId) {
		boolean exist = false;
		for (String strTmp : this.IAP_IDs) {
			if (strTmp.equals(strSkuId)) {
				exist = true;
				break;
			}
		}
		return exist;
	}
	
	/**
	 * The context given to init; it is used for SharedPreferences and is cast to Activity when
	 * IABBuy launches a flow.
	 */
	private Context mainActive = null;
	
	/**
	 * GoogleBilling初始化
	 *
	 * @param strConfig 商品配置，以"|"分隔，每项为 productId^xxx，只取恰好两段的项的 productId
	 */
	public void initGoogleBillingSDK(Context main, String strConfig) {
		// A repeat call reports code 130 with status 0 to the engine instead of reconnecting.
		if (mSDKInited) {
			Log.i(TAG, "GoogleBillingSDK initGoogleBillingSDK return");
			// 发消息给引擎side
			NDKPlatform.SendToEngineSocialtoLua(130, 0, "mSDKInited==ture", 1);
			return;
		} else {
			Log.i(TAG, "GoogleBillingSDK sdkInitialize");
		}
		// For "a^1|b|c^2^3|d^4" only a and d are kept, because b has one part and c^2^3 has three.
		String[] IDs = strConfig.split("\\|");
		for (int i = 0; i < IDs.length; i++) {
			if (!IDs[i].equals("")) {
				String[] strItem = IDs[i].split("\\^");
				if (strItem.length == 2) {
					this.IAP_IDs.add(strItem[0]);
				}
			}
		}
		Log.i(TAG, "GoogleBillingSDK sdkInitialize IAP_IDs:" + this.IAP_IDs.toString());
		
		mSDKInited = true;
		mainActive = main;
		billingFlowInProcess = false;
		// Must run after mainActive is set, because it reads SharedPreferences through it.
		this.invalidOrderIdInit();
		
		// Purchase results arrive in onPurchasesUpdated and the connection outcome arrives in
		// onBillingSetupFinished, both on this instance.
		billingClient = BillingClient.newBuilder(main).setListener(this).enablePendingPurchases().build();
		billingClient.startConnection(this);
		checkHandler();
	}
	
	private void checkHandler(){
		// 创建主线程消息对象
		// Create a handler associated to current thread
		if (mHandler == null) {
			Log.i(TAG, "checkHandler this.mHandler init.");
			// Binds to the calling thread's looper, so the Toasts run on whichever thread first
			// reached checkHandler.
			mHandler = new Handler(Looper.myLooper()) {
				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					String str = msg.getData().getString("msg");
					Log.i(TAG, "msg:" + str);
					// Uses MainAct.dipanMainAct as the Toast context, not mainActive.
					Toast.makeText(MainAct.dipanMainAct, str, Toast.LENGTH_LONG).show();
				}
			};
		}
	}
	
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// Only an OK result that carries a non-null list returns early; every other path clears
		// billingFlowInProcess.
		switch (billingResult.getResponseCode()) {
			case BillingClient.BillingResponseCode.OK:
				if (purchases != null) {
					this.processPurchaseList(purchases);
					// the billing flow stays marked as in process after a delivered purchase list
					return;
				} else {
					Log.d(TAG, "Null Purchase List Returned from OK response!");
				}
				break;
			case BillingClient.BillingResponseCode.USER_CANCELED:
				Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
				break;
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
				Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
				break;
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
				Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
						"does not recognize the configuration. If you are just getting started, " +
						"make sure you have configured the application correctly in the " +
						"Google Play Console. The SKU product ID must match and the APK you " +
						"are using must be signed with release keys."
				);
				break;
			default:
				Log.d(TAG, "BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
				break;
		}
		this.billingFlowInProcess = false;
	}
	
	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		// Reports code 130 to the engine: status 1 with "succ" on OK, and status 0 with "failed"
		// otherwise.
		int responseC = billingResult.getResponseCode();
		Log.d(TAG, "onBillingSetupFinished: " + responseC + " " + billingResult.getDebugMessage());
		if (responseC != BillingClient.BillingResponseCode.OK) {
			this.billingSetupComplete = false;
			// 发消息给引擎side
			NDKPlatform.SendToEngineSocialtoLua(130, 0, "failed", 1);
		} else {
			this.billingSetupComplete = true;
			// 发消息给引擎side
			NDKPlatform.SendToEngineSocialtoLua(130, 1, "succ", 1);
		}
	}
	
	@Override
	public void onBillingServiceDisconnected() {
		// Only clears the flag; a new connection is started the next time IABBuy finds setup
		// incomplete.
		this.billingSetupComplete = false;
	}
	
	
	/**
	 * Requests INAPP details for all configured IDs; the answer arrives in onSkuDetailsResponse.
	 */
	private void querySkuDetailsAsync() {
		List<String> inappSkuList = this.getCfgSkuList();
		SkuDetailsParams params = SkuDetailsParams.newBuilder()
				.setType(BillingClient.SkuType.INAPP)
				.setSkusList(inappSkuList)
				.build();
		this.billingClient.querySkuDetailsAsync(params, this);
	}
	
	@Override
	public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
		int responseC = billingResult.getResponseCode();
		String debugMsg = billingResult.getDebugMessage();
		boolean isError = false;
		// Every outcome reports code 131: status 1 only when OK brings a non-empty list, and
		// status 0 with a message otherwise.
		switch (responseC) {
			case BillingClient.BillingResponseCode.OK:
				Log.i(TAG, "onSkuDetailsResponse: " + responseC + " " + debugMsg);
				if (skuDetailsList == null || skuDetailsList.isEmpty()) {
					Log.e(TAG, "onSkuDetailsResponse: " +
							"Found null or empty SkuDetails. " +
							"Check to see if the SKUs you requested are correctly published " +
							"in the Google Play Console."
					);
					// 发消息给引擎side
					NDKPlatform.SendToEngineSocialtoLua(131, 0, "SkuDetails list is empty", 1);
				} else {
					Log.i(TAG, "onSkuDetailsResponse skuDetailsList.size(): " + skuDetailsList.size());
					for (SkuDetails details : skuDetailsList) {
						String sku = details.getSku();
						// Details for IDs that are not in the config are logged and dropped, so
						// the cache holds configured IDs only.
						if (this.isCfgSkuExist(sku)) {
							this.listSkuDetails.put(sku, details);
						} else {
							Log.e(TAG, "Unknown sku: " + sku);
						}
					}
					// Sent even when every returned SKU was unknown and nothing was cached.
					NDKPlatform.SendToEngineSocialtoLua(131, 1, "", 1);
				}
				break;
			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
			case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
			case BillingClient.BillingResponseCode.ERROR:
				Log.e(TAG, "onSkuDetailsResponse: " + responseC + " " + debugMsg);
				isError = true;// true，回到引擎side处理
				break;
			case BillingClient.BillingResponseCode.USER_CANCELED:
				Log.i(TAG, "onSkuDetailsResponse: " + responseC + " " + debugMsg);
				isError = true;// true，回到引擎side处理
				break;
			// These response codes are not expected.
			case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
			default:
				Log.wtf(TAG, "onSkuDetailsResponse: " + responseC + " " + debugMsg);
				isError = true;// true，回到引擎side处理
		}
		if (isError) {
			NDKPlatform.SendToEngineSocialtoLua(131, 0, "onSkuDetailsResponse: " + responseC + " " + debugMsg, 1);
		}
	}
	
	/**
	 * Results go through the same processPurchaseList path that onPurchasesUpdated uses.
	 */
	public void refreshPurchasesAsync() {
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,(billingResult, purchases) -> {
			if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
			} else {
				Log.d(TAG, "refreshPurchasesAsync list.size():" + purchases.size());
				this.processPurchaseList(purchases);
				// When Play returns no purchases, the stored canceled order IDs are cleared as
				// well.
				if (purchases.size() <= 0){
					this.invalidOrderIdClear();
				}
			}
		});
		Log.d(TAG, "Refreshing purchases started.");
	}

	/**
	 * A missing cache entry triggers a fresh SKU-details query, and the caller must retry the
	 * purchase after it completes.
	 */
	public void launchBillingFlow(Activity activity, String productId, String strIAP) {
		// 取SkuDetails
		SkuDetails details = this.listSkuDetails.get(productId);
		if (details == null) {
			Log.e(TAG, "SkuDetails not found for: " + productId);
			this.showTips("Google Billing Service can not get details.Please try again later.");
			this.querySkuDetailsAsync();
			return;
		}
		
		// 记录对应的info
		SharedPreferences sharedata = this.mainActive.getSharedPreferences("IAB_Info", 0);
		// commit writes synchronously, so the string is stored before the flow starts;
		// isSignatureValid later reads it back into the verify request.
		sharedata.edit().putString("IABString", strIAP).commit();
		
		BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
		builder.setSkuDetails(details);
		BillingResult result = billingClient.launchBillingFlow(activity, builder.build());
		// Only the launch result is checked here; the purchase outcome comes later through
		// onPurchasesUpdated.
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			this.billingFlowInProcess = true;
		} else {
			Log.e(TAG, "Billing failed: + " + result.getDebugMessage());
			this.showTips("Google Billing failed:" + result.getDebugMessage());
		}
	}
	/**
	 * 支付请求
	 *
	 * @param productId 产品id，必须在配置的商品列表中
	 * @param strIAP    自定义参数，保存后在验证订单时附带提交
	 */
	public void IABBuy(String productId, String strIAP) {
		// The checks run in order and stop at the first failure, each showing a Toast; the flow
		// launches only when all of them pass.
		Log.i(TAG, "productId:" + productId + ",parm:" + strIAP);
		// 判断有没有初始化
		if (!GoogleBillingSDK.this.mSDKInited) {
			this.showTips("Google Billing SDK is not initialized.");
		} else if (!this.billingSetupComplete) {
			this.showTips("Google Billing Service is Disconnected.Please try again later.");
			// 一般会再触发 onBillingSetupFinished
			billingClient.startConnection(GoogleBillingSDK.this);
		} else if (!this.isCfgSkuExist(productId)) {
			this.showTips("Google Billing Service error msg:Illegal product ID");
		} else if (strIAP.length() <= 0){
			this.showTips("Google Billing Service error msg:Illegal param");
		} else {
			// 先更新出checkout：BillingFlowParams,用于 launchBillingFlow
			this.launchBillingFlow((Activity)mainActive, productId, strIAP);
		}
	}
	
	/**
	 * SKUs are only logged here; verification and consumption are decided once per purchase, and
	 * only for the PURCHASED state.
	 */
	private void processPurchaseList(List<Purchase> purchases) {
		if (purchases != null) {
			for (Purchase purchase : purchases) {
				for (String sku : purchase.getSkus()) {
					if (this.isCfgSkuExist(sku)) {
						int PurchaseState = purchase.getPurchaseState();
						String signature = purchase.getSignature();
						Log.d(TAG, "processPurchaseList sku:" + sku);
						Log.d(TAG, "processPurchaseList Purchase:" + purchase.toString());
					} else {
						Log.e(TAG, "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS " +
								"in the Play developer console."
						);
					}
				}
				// Pending and unspecified purchases are left untouched until a later update or
				// refresh.
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					if (!this.isSignatureValid(purchase)) {
						Log.e(TAG, "Invalid signature on purchase. Check to "
								+ "make sure your public key is correct.");
						// Since nothing was granted, acknowledging or forwarding an invalid
						// purchase to the server both may cause problems. Instead wait until a
						// valid update is confirmed.
						continue;
					} else {
						// Consumption follows only a "succ" reply from the verify server.
						this.consumePurchase(purchase);
					}
				}
			}
		} else {
			Log.d(TAG, "Empty purchase list.");
		}
	}
	
	/**
	 * Consuming lets the same product be bought again; the listener only logs the result.
	 */
	private void consumePurchase(Purchase purchase) {
		// Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
		Log.d(TAG, "consumePurchase start,purchase:" + purchase);
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
		
		ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				Log.d(TAG, "Consumption successful. Delivering entitlement.");
			} else {
				Log.e(TAG, "Error while consuming: " + billingResult.getDebugMessage());
			}
			Log.d(TAG, "End consumption flow.");
		};
		
		billingClient.consumeAsync(consumeParams, listener);
	}
	
	private void showTips(String str) {
		// Makes sure mHandler exists before a Message is obtained from it.
		this.checkHandler();
		// 准备好要传递的数据和显示的信息
		String msgStr = new String(str);
		// 将要发送的消息传入
		// Define a message
		Message msg = this.mHandler.obtainMessage();
		// 使用Bundle传递数据
		// Use bundle to pass data
		Bundle bundles = new Bundle();
		bundles.putString("msg", msgStr);
		// 将数据加入到消息中并发送消息
		// Add data to message
		msg.setData(bundles);
		// 将消息发送给主线程mHandler
		// Send message to the handler
		this.mHandler.sendMessage(msg);
	}
	
	private static String stringToMD5(String str) {
		byte[] digest;
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			digest = md.digest(str.getBytes());
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
		String md5 = new BigInteger(1, digest).toString(16);
		// 补齐位数,32位MD5，SHA256为64位，SHA512为128位
		int addCount = 32 - md5.length();
		for (int i = 0; i < addCount; i++) {
			md5 = "0" + md5;
		}
		return md5;
	}
	
	
	/**
	 * The purchase is checked by the server rather than by a local signature check. A known
	 * canceled order ID fails at once; otherwise the purchase fields and the stored IABString are
	 * posted, and the caller waits for the reply.
	 */
	private boolean isSignatureValid(final Purchase purchase) {
		try {
			if (this.isInvalidOrderIdExist(purchase.getOrderId())) {
				Log.d(TAG, "isSignatureValid isInvalidOrderIdExist == true, OrderId:" + purchase.getOrderId());
				return false;
			}
			SharedPreferences sharedata = mainActive.getSharedPreferences("IAB_Info", 0);
			String info = sharedata.getString("IABString", "");
			ExecutorService pool = Executors.newFixedThreadPool(3);
			Future<String> future = pool.submit(new Callable<String>() {
				@Override
				public String call() throws Exception {
					String url = NDKPlatform.PurchasingVerifyUrl;
					String str = "orderId=" + purchase.getOrderId();
					str = str + "&packageName=" + purchase.getPackageName();
					ArrayList<String> skus = purchase.getSkus();
					// Only the first SKU is sent as productId; when the list is empty the field is
					// omitted.
					if (skus.size() > 0) {
						str = str + "&productId=" + skus.get(0);
					}
					str = str + "&purchaseState=" + purchase.getPurchaseState();
					str = str + "&purchaseToken=" + purchase.getPurchaseToken();
					str = str + "&googlev4=1";
					str = str + "&gameid=3";
					
					// The stored string is appended as extra form fields; when none is stored,
					// nopid=1 is sent instead.
					if (info.length() > 0) {
						str = str + "&" + info;
					} else {
						str = str + "&" + "nopid=1";
					}

					Log.d(TAG, "isSignatureValid url=" + url);
					
					// 回傳,成功后返回 succ
					String ret = HttpUrl.executeHttpPost(url, str);
					return ret;
					
				}
			});
			
			// Blocks the calling thread until the HTTP post returns; an exception thrown inside
			// call arrives here wrapped and is caught below.
			String ret = future.get();
			pool.shutdown();
			
			Log.d(TAG, "isSignatureValid result:" + ret);
			// A reply of "succ" verifies the purchase, "Purchase Already Canceled" records the
			// order ID so later checks skip the network, and any other reply is shown in a Toast;
			// the last two return false.
			if ((ret != null) && (ret.equals("succ"))) {
				return true;
			} else if ((ret != null) && (ret.equals("Purchase Already Canceled"))) {
				this.invalidOrderIdAdd(purchase.getOrderId());
			} else {
				String str = "ret:" + ret + ",purchase:" + purchase.toString() + ",param:" + info;
				this.showTips("Google Billing verify error:" + str);
			}
		} catch (Exception e) {
			// Any failure returns false, so the purchase stays unconsumed and can be checked again
			// on a later refresh.
			Log.d(TAG, "ServerCheckSecurityBack:" + e.getMessage());
			this.showTips("Google Billing verify failed:" + e.getMessage());
		}
		return false;
	}
	
	public void queryInventory() {
		// Both requests are asynchronous, and their results arrive independently in either order.
		this.querySkuDetailsAsync();
		this.refreshPurchasesAsync();
	}
	
	public void resume() {
		// Refreshes only when the client is connected and no flow is marked in process.
		if ((this.billingSetupComplete == true) && (this.billingFlowInProcess == false)) {
			this.refreshPurchasesAsync();
		}
	}
	
	// 啟動時先取出
	public void invalidOrderIdInit(){
		SharedPreferences sharedata = this.mainActive.getSharedPreferences("Invalid_order", 0);
		String info = sharedata.getString("Invalid_order_string", "");
		Log.d(TAG, "invalidOrderIdInit info:" + info);
		// "A^B" yields A and B; an empty stored value splits to a single empty string, which is
		// added as an entry.
		String[] arrInfo = info.split("\\^");
		for (String str : arrInfo) {
			this.listInvalidOrderId.add(str);
			Log.d(TAG, "listInvalidOrderId id:" + str);
		}
		Log.d(TAG, "listInvalidOrderId istCancedOrderId.size():" + listInvalidOrderId.size());
	}
	
	// 判断是否存在
	public boolean isInvalidOrderIdExist(String orderId){
		boolean bExist = false;
		for (String str: this.listInvalidOrderId){
			if (str.equals(orderId)){
				bExist = true;
				break;
			}
		}
		return bExist;
	}
	
	// 添加
	public void invalidOrderIdAdd(String str){
		Log.d(TAG, "invalidOrderIdAdd orderId:" + str);
		boolean bExist = false;
		for (String item: this.listInvalidOrderId){
			if (item.equals(str)){
				bExist = true;
				break;
			}
		}
		if (bExist == false){
			this.listInvalidOrderId.add(str);
			this.invalidOrderIdSave();
		}
	}
	
	// 清空
	public void invalidOrderIdClear(){
		Log.d(TAG, "invalidOrderIdClear listInvalidOrderId.size():" + listInvalidOrderId.size());
		if (listInvalidOrderId.size() > 0){
			this.listInvalidOrderId.clear();
			this.invalidOrderIdSave();
		}
	}
	
	// 保存
	public void invalidOrderIdSave(){
		// Joins with ^, the separator invalidOrderIdInit splits on; for example, [A, B] becomes
		// "A^B".
		String info = "";
		Iterator it = this.listInvalidOrderId.iterator();
		while (it.hasNext()){
			String str = (String)it.next();
			if (info.length() > 0){
				info = info + "^";
			}
			info = info + str;
		}
		Log.d(TAG, "invalidOrderIdSave str:" + info);
		SharedPreferences sharedata = this.mainActive.getSharedPreferences("Invalid_order", 0);
		sharedata.edit().putString("Invalid_order_string", info).commit();
	}
}
