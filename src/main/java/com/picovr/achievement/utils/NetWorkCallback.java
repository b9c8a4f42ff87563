package com.picovr.achievement.utils;

/**
 * Told by NetWorkStateReceiver of each connectivity change.
 */
public interface NetWorkCallback {
    /**
     * Called for every change, including losses, because the receiver does not check the network
     * state.
     */
    void networkStateChanged();
}
