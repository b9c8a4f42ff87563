package com.cyvarel.achievement;

import android.util.Log;

import com.picovr.achievement.utils.HttpUtils;

import org.json.JSONArray;

/**
 * Continues the cached add-count handling once a replay succeeds, handing the same array and key
 * to getCatch; AddFieldsCatchCallback does the same for its own cache type.
 */
class AddCountCatchCallback implements HttpUtils.HttpCallbackStringListener {
    private JSONArray cachedArray;
    private String cacheKey;
    private final String cacheType;

    AddCountCatchCallback(JSONArray cachedArray, String cacheKey) {
        this(cachedArray, cacheKey, "AddCount");
    }

    AddCountCatchCallback(JSONArray cachedArray, String cacheKey, String cacheType) {
        this.cachedArray = cachedArray;
        this.cacheKey = cacheKey;
        this.cacheType = cacheType;
    }

    @Override
    public final void onSuccess(String response) {
        Log.i("AchievementAPI", "add catch count success");
        // Uses the current AchievementAPI.openId at callback time, not the value when the request
        // was made.
        AchievementAPI.getCatch(cachedArray, AchievementAPI.openId, cacheKey, cacheType);
    }

    @Override
    public final void onError(String response, int httpCode) {
        Log.i("AchievementAPI", "add catch count failed");
    }
}
