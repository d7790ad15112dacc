package com.raldavex.yoclem.addnow;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityChecker {
    static Context appContext = null;
    private static ConnectivityChecker instance = new ConnectivityChecker();
    boolean connected = false;
    ConnectivityManager connectivityManager;

    // Make singleton.
    public static ConnectivityChecker getInstance(Context ctx) {
        // Only the application context is kept, so the static field never holds an activity; each
        // call replaces it. isConnected needs at least one getInstance call first.
        appContext = ctx.getApplicationContext();
        return instance;
    }

    /**
     * check network connection.
     *
     * @return true if internet connected otherwise false
     */
    public boolean isConnected() {
        try {
            connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected();
            return connected;


        } catch (Exception e) {
            // Any failure, including a missing context, falls through to return the last stored
            // result, which is false until a check succeeds.
            System.out
                    .println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connected;
    }
}
