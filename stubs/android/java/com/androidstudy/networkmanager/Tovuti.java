/*
 * A small working replacement of the Tovuti network monitor library
 * (com.androidstudy.networkmanager), which no registry serves: reports the connection state at
 * once, then on every connectivity change, until stop(). Only the members the app calls.
 */
package com.androidstudy.networkmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Tovuti {

    private static Tovuti sInstance;

    private final Context mContext;
    private BroadcastReceiver mReceiver;

    private Tovuti(Context applicationContext) {
        mContext = applicationContext;
    }

    /** One shared instance per application, so stop() ends what monitor() started. */
    public static Tovuti from(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != applicationContext) {
            sInstance = new Tovuti(applicationContext);
        }
        return sInstance;
    }

    /**
     * Reports the current state to the listener right here, then each change (on the main thread)
     * until stop(). A second call replaces the first listener.
     */
    public Tovuti monitor(final Monitor.ConnectivityListener listener) {
        stop();
        report(listener);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky broadcast delivered on registering repeats the state just reported.
                if (!isInitialStickyBroadcast()) {
                    report(listener);
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return this;
    }

    public void stop() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void report(Monitor.ConnectivityListener listener) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = info != null && info.isConnected();
        int type = info != null ? info.getType() : -1;
        listener.onConnectivityChanged(type, isConnected, isConnected && isFast(info));
    }

    /** Every connection counts as fast except 2G mobile data. */
    private static boolean isFast(NetworkInfo info) {
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
