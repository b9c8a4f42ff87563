/*
 * Parses one page of achievement progress records into an AchievementProgressArray tagged
 * GetAllProgress and queues it with AchievementAPI.add, recording from "_next_url" whether another
 * page exists. Only "data" is required, so malformed JSON or a missing array yields a jsonerror,
 * while entries with missing fields are still kept. HTTP failures are queued as an
 * AchievementError with the status and any "msg" from the body.
 */
package com.cyvarel.achievement;

import com.picovr.achievement.bean.AchievementError;
import com.picovr.achievement.bean.AchievementProgress;
import com.picovr.achievement.bean.AchievementProgressArray;
import com.picovr.achievement.bean.MessageType;
import com.picovr.achievement.utils.CommonUtil;
import com.picovr.achievement.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AllProgressCallback implements HttpUtils.HttpCallbackStringListener {
    /**
     * Copied into the queued message, success or error, to match it with the request.
     */
    private long requestId;

    AllProgressCallback(long id) {
        requestId = id;
    }

    @Override
    public final void onSuccess(String response) {
        AchievementProgressArray achilist = new AchievementProgressArray();
        List<AchievementProgress> proList = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(response);
            JSONArray data = json.getJSONArray("data");
            achilist.setHandleType(MessageType.pvrMessage_Achievements_GetAllProgress);
            achilist.setId(requestId);
            achilist.setMessage_IsError(false);

            // Every field is guarded by has(), so an empty object {} still adds one
            // AchievementProgress with default values; only a non-object entry or a present value
            // that cannot be read as the requested type aborts the page.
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

                proList.add(pro);
            }

            // hasNextPage is true only when the key is present and CommonUtil.isNull rejects its
            // value; nextUrl below is stored whenever the key exists.
            if(json.has("_next_url") && !CommonUtil.isNull(json.getString("_next_url"))) {
                achilist.setHasNextPage(true);
            } else {
                achilist.setHasNextPage(false);
            }

            if(json.has("_next_url")) {
                achilist.setNextUrl(json.getString("_next_url"));
            }
            achilist.setAchilist(proList);
            AchievementAPI.add(achilist);
        } catch (JSONException e) {
            AchievementAPI.jsonerror(requestId, MessageType.pvrMessage_Achievements_GetAllProgress);
            e.printStackTrace();
        }

    }

    /**
     * Queues the error whether or not the body parses; a body that is null or not JSON just leaves
     * the message unset.
     */
    @Override
    public final void onError(String response, int httpCode) {
        AchievementError errorAchi = new AchievementError();
        errorAchi.setHandleType(MessageType.pvrMessage_Achievements_GetAllProgress);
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
