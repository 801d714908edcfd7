// Stand-in for Google Play services (sign-in/games service of the Play services app; none here).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * connect() answers through onConnected on the main thread; an auto-managed client connects when built.
 * An activity manages one client at a time, until stopAutoManage.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final Map<FragmentActivity, GoogleApiClient> sManaged = new WeakHashMap<FragmentActivity, GoogleApiClient>();

    private final List<ConnectionCallbacks> mCallbacks;
    private boolean mConnecting = false;
    private boolean mConnected = false;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        mCallbacks = callbacks;
    }

    public void connect() {
        if (mConnecting || mConnected)
            return;
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting)
                    return;
                mConnecting = false;
                mConnected = true;
                for (ConnectionCallbacks callbacks : mCallbacks)
                    callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public void stopAutoManage(FragmentActivity activity) {
        sManaged.remove(activity);
        disconnect();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
        private FragmentActivity mManageActivity = null;

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /** Play services are present here, so a connection does not fail. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder setViewForPopups(View view) {
            return this;
        }

        /**
         * Only the activity is kept: the listener is ignored, and the client connects once at
         * build instead of following the activity's start and stop as Play services does.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            mManageActivity = activity;
            return this;
        }

        /**
         * No API is required here, unlike Play services, whose build throws IllegalStateException
         * when addApi was never called.
         */
        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(mCallbacks);
            if (mManageActivity != null) {
                if (sManaged.containsKey(mManageActivity))
                    throw new IllegalStateException("Already managing a GoogleApiClient for this activity");
                sManaged.put(mManageActivity, client);
                client.connect();
            }
            return client;
        }
    }
}
