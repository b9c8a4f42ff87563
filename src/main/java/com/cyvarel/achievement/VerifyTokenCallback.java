/*
 * Handles the reply to an access-token check: a true "verify_result" queues a success message and
 * then refreshes the cache with the current token under catchLock, while false queues an
 * AchievementError. Both outcomes and HTTP failures are tagged verify_access_token and carry the
 * request id.
 */
package com.cyvarel.achievement;

import com.picovr.achievement.bean.AchievementError;
import com.picovr.achievement.bean.AchievementUpdate;
import com.picovr.achievement.bean.MessageType;
import com.picovr.achievement.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class VerifyTokenCallback implements HttpUtils.HttpCallbackStringListener {
    private long requestId;

    VerifyTokenCallback(long id) {
        requestId = id;
    }

    @Override
    public final void onSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            boolean result = json.getBoolean("verify_result");
            // The success message is queued before updateCatch runs, so the receiver may see it
            // while the cache is still being updated.
            if(result) {
                AchievementUpdate update = new AchievementUpdate();
                update.setHandleType(MessageType.pvrMessage_Achievements_verify_access_token);
                update.setId(requestId);
                update.setMessage_IsError(false);
                AchievementAPI.add(update);
                // catchLock keeps this update from running at the same time as other code that
                // takes the same lock.
                AchievementAPI.catchLock.lock();
                AchievementAPI.updateCatch(AchievementAPI.accessToken);
                AchievementAPI.catchLock.unlock();
            } else {
                AchievementError errorAchi = new AchievementError();
                errorAchi.setHandleType(MessageType.pvrMessage_Achievements_verify_access_token);
                errorAchi.setId(requestId);
                errorAchi.setCode(AchievementAPI.NETWORK_OK);
                // The HTTP request itself succeeded, so the status is recorded as 200 and the
                // rejection is told apart by the fixed message text.
                errorAchi.setHttpCode(200);
                errorAchi.setMessage("access_token is error");
                errorAchi.setMessage_IsError(true);
                AchievementAPI.add(errorAchi);
            }
        } catch (JSONException e) {
            // A missing or non-boolean "verify_result" is reported as a json error.
            AchievementAPI.jsonerror(requestId, MessageType.pvrMessage_Achievements_verify_access_token);
            e.printStackTrace();
        }

    }

    /**
     * The body is not read; every HTTP failure gives the fixed message "http error" plus the
     * status.
     */
    @Override
    public final void onError(String response, int httpCode) {
        AchievementError errorAchi = new AchievementError();
        errorAchi.setHandleType(MessageType.pvrMessage_Achievements_verify_access_token);
        errorAchi.setId(requestId);
        errorAchi.setMessage_IsError(true);
        errorAchi.setCode(AchievementAPI.NETWORK_OK);
        errorAchi.setHttpCode(httpCode);
        errorAchi.setMessage("http error");
        AchievementAPI.add(errorAchi);
    }
}
