/*
 * Tags each queued result with the kind of call that produced it. The ByUrl paging calls reuse the
 * GetAll types, so callers match results on id as well as type.
 */
package com.picovr.achievement.bean;

/**
 * Which request a queued PvrMessage answers.
 */
public enum MessageType {
    pvrMessage_Achievements_verify_access_token,
    pvrMessage_Achievements_GetDefinitionsByName,
    pvrMessage_Achievements_GetProgressByName,
    pvrMessage_Achievements_AddCount,
    pvrMessage_Achievements_AddFields,
    pvrMessage_Achievements_GetAllDefinitions,
    pvrMessage_Achievements_GetAllProgress,
    pvrMessage_Achievements_Unlock
}
