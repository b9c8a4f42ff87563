/*
 * Converts the HTTP reply to an add-count request into one report to AchievementAPI: an
 * AchievementUpdate built from the JSON body on success, an AchievementError on HTTP failure, or a
 * jsonerror report when the body cannot be read. Each report carries the request id and the
 * message type fixed at construction.
 */
package com.cyvarel.achievement;

import android.util.Log;

import com.picovr.achievement.bean.AchievementError;
import com.picovr.achievement.bean.AchievementUpdate;
import com.picovr.achievement.bean.MessageType;
import com.picovr.achievement.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the result of adding to a count achievement as one AddCount message; AddFieldsCallback
 * reports under its own type.
 */
class AddCountCallback implements HttpUtils.HttpCallbackStringListener {
    /**
     * Copied into every message produced here so the receiver can match it to the originating
     * request.
     */
    private long requestId;
    private final MessageType messageType;

    AddCountCallback(long id) {
        this(id, MessageType.pvrMessage_Achievements_AddCount);
    }

    /**
     * The one-argument form passes AddCount; a caller reusing this parsing supplies its own type
     * here.
     */
    AddCountCallback(long id, MessageType type) {
        requestId = id;
        messageType = type;
    }

    @Override
    public final void onSuccess(String response) {
        Log.i("AchievementAPI", "addcount success");
        // an empty body cannot be parsed, report it as a json error
        if(response == null || response.trim().equals("")) {
            AchievementAPI.jsonerror(requestId, messageType);
            return;
        }
        JSONObject json = null;

        try {
            // A body that is not JSON or lacks "just_unlocked" or "api_name" is reported as a
            // json error.
            json = new JSONObject(response);
            AchievementUpdate update = new AchievementUpdate();
            update.setHandleType(messageType);
            update.setId(requestId);
            update.setMessage_IsError(false);
            update.setJustUnlocked(json.getBoolean("just_unlocked"));
            update.setName(json.getString("api_name"));
            AchievementAPI.add(update);
        } catch (JSONException e) {
            AchievementAPI.jsonerror(requestId, messageType);
            e.printStackTrace();
        }

    }

    /**
     * Always queues one error, even when the body is null or not JSON; only the optional "msg"
     * text depends on the body, so {"msg":"denied"} with status 403 yields message "denied" and
     * httpCode 403.
     */
    @Override
    public final void onError(String response, int httpCode) {
        Log.i("AchievementAPI", "addcount error" + httpCode);
        AchievementError errorAchi = new AchievementError();
        errorAchi.setHandleType(messageType);
        errorAchi.setId(requestId);
        errorAchi.setMessage_IsError(true);
        errorAchi.setCode(AchievementAPI.NETWORK_OK);
        errorAchi.setHttpCode(httpCode);

        try {
            if(response != null) {
                JSONObject errorJson = new JSONObject(response);
                if(errorJson.has("msg")) {
                    errorAchi.setMessage(errorJson.getString("msg"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AchievementAPI.add(errorAchi);
    }
}
