/*
 * Parses one page of achievement definitions from a JSON reply into an AchievementDefinitionArray
 * tagged GetAllDefinitions and hands it to AchievementAPI.add, together with paging state taken
 * from "_next_url". The whole page is built before anything is queued, so a single malformed entry
 * makes onSuccess report a jsonerror instead of a partial list. HTTP failures become an
 * AchievementError carrying the status and any "msg" text from the body.
 */
package com.cyvarel.achievement;

import com.picovr.achievement.bean.Achievement;
import com.picovr.achievement.bean.AchievementDefinitionArray;
import com.picovr.achievement.bean.AchievementError;
import com.picovr.achievement.bean.MessageType;
import com.picovr.achievement.bean.Pvr_AchievementEnum;
import com.picovr.achievement.utils.CommonUtil;
import com.picovr.achievement.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AllDefinitionsCallback implements HttpUtils.HttpCallbackStringListener {
    /**
     * Echoed into every message so the caller can pair the reply with its request.
     */
    private long requestId;

    AllDefinitionsCallback(long id) {
        requestId = id;
    }

    @Override
    public final void onSuccess(String response) {
        AchievementDefinitionArray achilist = new AchievementDefinitionArray();
        List<Achievement> listAchilist = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(response);
            JSONArray data = json.getJSONArray("data");
            achilist.setHandleType(MessageType.pvrMessage_Achievements_GetAllDefinitions);
            achilist.setId(requestId);
            achilist.setMessage_IsError(false);

            // Fields read with getString or getInt without a has() check (bitfield_length,
            // achievement_type, api_name, target) are required: if any entry lacks one,
            // JSONException leaves this loop and no definitions are queued.
            for(int i = 0; i < data.length(); ++i) {
                JSONObject obj = data.getJSONObject(i);
                Achievement achievement = new Achievement();
                achievement.setBitfieldLength(obj.getInt("bitfield_length"));
                String type = obj.getString("achievement_type");
                // Matching is exact and case-sensitive: "count" maps to COUNT_TYPE, while "Count"
                // or any unlisted value falls through to UNKNOWN rather than failing.
                if(type != null && type.equals("simple")) {
                    achievement.setType(Pvr_AchievementEnum.SIMPLE_TYPE);
                } else if(type != null && type.equals("count")) {
                    achievement.setType(Pvr_AchievementEnum.COUNT_TYPE);
                } else if(type != null && type.equals("bitfield")) {
                    achievement.setType(Pvr_AchievementEnum.BITFILED_TYPE);
                } else {
                    achievement.setType(Pvr_AchievementEnum.UNKNOWN);
                }
                achievement.setName(obj.getString("api_name"));
                achievement.setTarget(obj.getInt("target"));
                // The remaining fields are optional and keep the Achievement defaults when absent.
                if(obj.has("title")) {
                    achievement.setTitle(obj.getString("title"));
                }
                if(obj.has("description")) {
                    achievement.setDescription(obj.getString("description"));
                }
                if(obj.has("unlocked_description_override")) {
                    achievement.setUnlocked_description_override(obj.getString("unlocked_description_override"));
                }
                if(obj.has("is_secret")) {
                    achievement.setSecret(obj.getBoolean("is_secret"));
                }
                if(obj.has("unlocked_image_file")) {
                    achievement.setUnlocked_image_file(obj.getString("unlocked_image_file"));
                }
                if(obj.has("locked_image_file")) {
                    achievement.setLocked_image_file(obj.getString("locked_image_file"));
                }
                listAchilist.add(achievement);
            }

            // hasNextPage needs both the key and a value that CommonUtil.isNull rejects; an absent
            // key gives false.
            if(json.has("_next_url") && !CommonUtil.isNull(json.getString("_next_url"))) {
                achilist.setHasNextPage(true);
            } else {
                achilist.setHasNextPage(false);
            }

            // nextUrl is stored whenever the key exists, independent of the hasNextPage decision
            // above.
            if(json.has("_next_url")) {
                achilist.setNextUrl(json.getString("_next_url"));
            }

            achilist.setAchilist(listAchilist);
            AchievementAPI.add(achilist);
        } catch (JSONException e) {
            AchievementAPI.jsonerror(requestId, MessageType.pvrMessage_Achievements_GetAllDefinitions);
            e.printStackTrace();
        }

    }

    /**
     * The error is always queued; its code is NETWORK_OK with the failing status in httpCode, and
     * a body that is null or not JSON only leaves the message unset.
     */
    @Override
    public final void onError(String response, int httpCode) {
        AchievementError errorAchi = new AchievementError();
        errorAchi.setHandleType(MessageType.pvrMessage_Achievements_GetAllDefinitions);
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
