/*
 * Turns the reply to an unlock request into one report to AchievementAPI: an AchievementUpdate
 * with "just_unlocked" and "api_name" on success, a jsonerror when the body is empty or
 * unreadable, or an AchievementError on HTTP failure. Each report is tagged Unlock and carries the
 * request id.
 */
package com.cyvarel.achievement;

import com.picovr.achievement.bean.AchievementError;
import com.picovr.achievement.bean.AchievementUpdate;
import com.picovr.achievement.bean.MessageType;
import com.picovr.achievement.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class UnlockCallback implements HttpUtils.HttpCallbackStringListener {
    /**
     * Request id echoed into whichever message is queued.
     */
    private long requestId;

    UnlockCallback(long id) {
        requestId = id;
    }

    @Override
    public final void onSuccess(String response) {
        // an empty body cannot be parsed, report it as a json error
        if(response == null || response.trim().equals("")) {
            AchievementAPI.jsonerror(requestId, MessageType.pvrMessage_Achievements_Unlock);
            return;
        }
        try {
            // A body that is not JSON or lacks "just_unlocked" or "api_name" is reported as a
            // json error.
            JSONObject json = new JSONObject(response);
            // The update is queued only after both required fields are read, so a body missing
            // either never produces a partial update.
            AchievementUpdate update = new AchievementUpdate();
            update.setHandleType(MessageType.pvrMessage_Achievements_Unlock);
            update.setId(requestId);
            update.setMessage_IsError(false);
            update.setJustUnlocked(json.getBoolean("just_unlocked"));
            update.setName(json.getString("api_name"));
            AchievementAPI.add(update);
        } catch (JSONException e) {
            AchievementAPI.jsonerror(requestId, MessageType.pvrMessage_Achievements_Unlock);
            e.printStackTrace();
        }

    }

    /**
     * Always queues an error; "msg" is copied only when the body parses as JSON and has that key,
     * e.g. status 500 with a plain-text body gives httpCode 500 and no message.
     */
    @Override
    public final void onError(String response, int httpCode) {
        AchievementError errorAchi = new AchievementError();
        errorAchi.setHandleType(MessageType.pvrMessage_Achievements_Unlock);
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
