/*
 * Parses a reply to a progress-by-name request into an AchievementProgressArray tagged
 * GetProgressByName and queues it with AchievementAPI.add, without paging state. Only the "data"
 * array is required; unparsable JSON or a missing array reports a jsonerror. HTTP failures are
 * queued as an AchievementError with the status and any "msg" text.
 */
package com.cyvarel.achievement;

import com.picovr.achievement.bean.AchievementError;
import com.picovr.achievement.bean.AchievementProgress;
import com.picovr.achievement.bean.AchievementProgressArray;
import com.picovr.achievement.bean.MessageType;
import com.picovr.achievement.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ProgressByNameCallback implements HttpUtils.HttpCallbackStringListener {
    /**
     * Request id placed on each message this callback queues.
     */
    private long requestId;

    ProgressByNameCallback(long id) {
        requestId = id;
    }

    @Override
    public final void onSuccess(String response) {
        // Header fields are set up front, yet nothing is queued unless the whole body parses.
        AchievementProgressArray achilist = new AchievementProgressArray();
        achilist.setHandleType(MessageType.pvrMessage_Achievements_GetProgressByName);
        achilist.setId(requestId);
        achilist.setMessage_IsError(false);
        List<AchievementProgress> listAchilist = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(response);
            JSONArray data = json.getJSONArray("data");

            // Each entry yields one record in reply order; absent keys leave defaults, so
            // {"api_name":"x"} adds a record with only the name set, while a non-object entry
            // aborts the reply.
            for(int i = 0; i < data.length(); ++i) {
                JSONObject obj = data.getJSONObject(i);
                AchievementProgress pro = new AchievementProgress();
                if(obj.has("count_progress")) {
                    pro.setCount_progress(obj.getInt("count_progress"));
                }

                if(obj.has("api_name")) {
                    pro.setName(obj.getString("api_name"));
                }

                if(obj.has("is_unlocked")) {
                    pro.setIsUnlocked(obj.getBoolean("is_unlocked"));
                }

                if(obj.has("unlock_time")) {
                    pro.setUnlockTime(obj.getString("unlock_time"));
                }

                if(obj.has("bitfield_progress")) {
                    pro.setBitfield_progress(obj.getString("bitfield_progress"));
                }

                listAchilist.add(pro);
            }

            // An empty "data" array still queues a message, with an empty list.
            achilist.setAchilist(listAchilist);
            AchievementAPI.add(achilist);
        } catch (JSONException e) {
            AchievementAPI.jsonerror(requestId, MessageType.pvrMessage_Achievements_GetProgressByName);
            e.printStackTrace();
        }

    }

    /**
     * Queues the error regardless of the body; a null or non-JSON body only leaves the message
     * unset.
     */
    @Override
    public final void onError(String response, int httpCode) {
        AchievementError errorAchi = new AchievementError();
        errorAchi.setHandleType(MessageType.pvrMessage_Achievements_GetProgressByName);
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
