/*
 * After a cached unlock is replayed successfully, hands the same array and key back to
 * AchievementAPI.getCatch under the Unlock type; a failed replay is only logged and goes no
 * further.
 */
package com.cyvarel.achievement;

import android.util.Log;

import com.picovr.achievement.utils.HttpUtils;

import org.json.JSONArray;

final class UnlockCatchCallback implements HttpUtils.HttpCallbackStringListener {
    private JSONArray cachedArray;
    private String cacheKey;

    UnlockCatchCallback(JSONArray cachedArray, String cacheKey) {
        this.cachedArray = cachedArray;
        this.cacheKey = cacheKey;
    }

    @Override
    public final void onSuccess(String response) {
        Log.i("AchievementAPI", "unlockCatch success");
        AchievementAPI.getCatch(cachedArray, AchievementAPI.openId, cacheKey,"Unlock");
    }

    @Override
    public final void onError(String response, int httpCode) {
        Log.i("AchievementAPI", "unlockCatch failed");
    }
}
