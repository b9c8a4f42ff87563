package com.picovr.achievement.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives connectivity broadcasts and hands each one to the registered callback.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    /**
     * With no callback registered, broadcasts are dropped.
     */
    private NetWorkCallback callback;

    /** Keeps one callback; a later call replaces it. */
    public void registerNetworkCallback(NetWorkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on the main thread for a receiver registered without a handler.
        if (callback != null)
            callback.networkStateChanged();
    }
}
