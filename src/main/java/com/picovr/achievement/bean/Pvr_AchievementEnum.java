package com.picovr.achievement.bean;

/**
 * Kind of an achievement definition, from the service's "achievement_type".
 */
public enum Pvr_AchievementEnum {
    /**
     * The service's "bitfield" maps to BITFILED_TYPE.
     */
    SIMPLE_TYPE,
    COUNT_TYPE,
    BITFILED_TYPE,
    UNKNOWN
}
