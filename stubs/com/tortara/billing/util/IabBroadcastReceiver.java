// Stand-in for the Play Store in-app billing client (billing service; no store here): it answers unpaid.
package com.tortara.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands the store's com.android.vending.billing.PURCHASES_UPDATED to its listener. */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.receivedBroadcast();
    }
}
