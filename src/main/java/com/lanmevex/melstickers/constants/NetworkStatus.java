/*
 * Reports the device's active network as NONE, WIFI or MOBILE, each value carrying its
 * ConnectivityManager type, with NONE using -1.
 */
package com.lanmevex.melstickers.constants;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public enum NetworkStatus {

    NONE(-1),
    WIFI(ConnectivityManager.TYPE_WIFI),
    MOBILE(ConnectivityManager.TYPE_MOBILE);

    private int status;

    NetworkStatus(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Starts from NONE, so no active network, or a type other than mobile or Wi-Fi such as
     * ethernet, yields NONE.
     */
    public static NetworkStatus checkNetworkStatus(Activity activity) {
        NetworkStatus networkStatus = NetworkStatus.NONE;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            int networkType = activeNetwork.getType();
            switch (networkType) {
                case (ConnectivityManager.TYPE_MOBILE):
                    networkStatus = MOBILE;
                    break;
                case (ConnectivityManager.TYPE_WIFI):
                    networkStatus = WIFI;
                    break;
            }
        }
        return networkStatus;
    }
    /**
     * These helpers compare with equals, so a null argument returns false.
     */
    public static boolean isNONE(NetworkStatus networkStatus){
        return NONE.equals(networkStatus);
    }
    public static boolean isWIFI(NetworkStatus networkStatus){
        return WIFI.equals(networkStatus);
    }
    public static boolean isMOBILE(NetworkStatus networkStatus){
        return MOBILE.equals(networkStatus);
    }
}
