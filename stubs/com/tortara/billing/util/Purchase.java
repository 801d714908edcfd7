// Stand-in for the Play Store in-app billing client (billing service; no store here): it answers unpaid.
package com.tortara.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store's purchase data (JSON: orderId, productId, purchaseToken, …) gives it. */
public class Purchase {

    private final String mOriginalJson;
    private final String mOrderId;
    private final String mSku;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mOrderId = o.optString("orderId");
        mSku = o.getString("productId");
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
