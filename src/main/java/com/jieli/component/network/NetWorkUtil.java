package com.jieli.component.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jieli.jlAI.util.CommonUtil;

/**
 * Network state of the phone (needs ACCESS_NETWORK_STATE).
 */
public class NetWorkUtil {

    /**
     * True when the active network is connected.
     */
    public static boolean checkNetworkIsAvailable() {
        ConnectivityManager manager = (ConnectivityManager) CommonUtil.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
