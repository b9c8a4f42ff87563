/*
 * Parses a reply to a definitions-by-name request into an AchievementDefinitionArray tagged
 * GetDefinitionsByName and queues it with AchievementAPI.add; unlike the all-definitions callback
 * it records no paging state. Parsing is all or nothing: any JSONException drops the list built so
 * far and reports a jsonerror instead. HTTP failures become an AchievementError with the status
 * and any "msg" from the body.
 */
package com.cyvarel.achievement;

import com.picovr.achievement.bean.Achievement;
import com.picovr.achievement.bean.AchievementDefinitionArray;
import com.picovr.achievement.bean.AchievementError;
import com.picovr.achievement.bean.MessageType;
import com.picovr.achievement.bean.Pvr_AchievementEnum;
import com.picovr.achievement.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DefinitionsByNameCallback implements HttpUtils.HttpCallbackStringListener {
    /**
     * Request id copied into the success, json-error or HTTP-error message.
     */
    private long requestId;

    DefinitionsByNameCallback(long id) {
        requestId = id;
    }

    @Override
    public final void onSuccess(String response) {
        // The header is filled before parsing, but the object is only queued if the whole body
        // parses.
        AchievementDefinitionArray achilist = new AchievementDefinitionArray();
        achilist.setHandleType(MessageType.pvrMessage_Achievements_GetDefinitionsByName);
        achilist.setId(requestId);
        achilist.setMessage_IsError(false);
        List<Achievement> listAchilist = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(response);
            JSONArray data = json.getJSONArray("data");

            for(int i = 0; i < data.length(); ++i) {
                JSONObject obj = data.getJSONObject(i);
                Achievement achievement = new Achievement();
                // bitfield_length, achievement_type, api_name and target are read without has(),
                // so an entry missing any of them aborts the whole reply.
                achievement.setBitfieldLength(obj.getInt("bitfield_length"));
                String type = obj.getString("achievement_type");
                // Exact, case-sensitive match: "bitfield" gives BITFILED_TYPE, while "BITFIELD",
                // "" or any other value becomes UNKNOWN.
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
                // Optional fields are set only when present; a present is_secret that cannot be
                // read as a boolean still throws and aborts the reply.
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

            // Entries keep the order of the "data" array, and an empty array queues a message with
            // an empty list.
            achilist.setAchilist(listAchilist);
            AchievementAPI.add(achilist);
        } catch (JSONException e) {
            AchievementAPI.jsonerror(requestId, MessageType.pvrMessage_Achievements_GetDefinitionsByName);
            e.printStackTrace();
        }

    }

    /**
     * Always queues one error; a body that is null or not JSON only means the message text stays
     * unset.
     */
    @Override
    public final void onError(String response, int httpCode) {
        AchievementError errorAchi = new AchievementError();
        errorAchi.setHandleType(MessageType.pvrMessage_Achievements_GetDefinitionsByName);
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
