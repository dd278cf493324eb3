/*
 * Broadcast receiver that reacts to connectivity-change broadcasts by asking NetworkUtils whether
 * a network is available and passing the result to a single NetworkStateListener. It logs every
 * action it receives but handles only the connectivity action.
 */
package com.telbevel.makelove.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telbevel.makelove.util.NetworkUtils;

public class NetworkStateBroadcastReciver extends BroadcastReceiver {
    /**
     * Does nothing while no listener is held.
     */
    public void notifyListener(boolean isNetConnected) {
        if (listener != null) {
            listener.onNetworkStateChanged(isNetConnected);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.log("action:" + action);
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean isNetConnected = NetworkUtils.isNetworkAvailable(context);
            Logger.log("状态改变");
            notifyListener(isNetConnected);
        }
    }

    private NetworkStateListener listener;

    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean isNetworkConnected);
    }
}
