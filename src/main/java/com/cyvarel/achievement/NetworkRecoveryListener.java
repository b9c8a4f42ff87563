/*
 * Connectivity callback registered by registerNetwork; holding catchLock, it replays cached
 * offline operations through updateCatch with the stored accessToken.
 */
package com.cyvarel.achievement;

import android.util.Log;

import com.picovr.achievement.utils.NetWorkCallback;

final class NetworkRecoveryListener implements NetWorkCallback {
    @Override
    public final void networkStateChanged() {
        Log.i("AchievementAPI", "networkStateChanged");
        AchievementAPI.catchLock.lock();
        AchievementAPI.updateCatch(AchievementAPI.accessToken);
        AchievementAPI.catchLock.unlock();
    }
}
