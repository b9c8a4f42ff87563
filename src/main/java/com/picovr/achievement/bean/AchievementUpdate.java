package com.picovr.achievement.bean;

/**
 * The answer to a token check, an unlock or a progress update.
 */
public class AchievementUpdate extends PvrMessage {
    /**
     * Filled from just_unlocked. It is true only for the call that completed the achievement.
     */
    private boolean justUnlocked;
    /**
     * Filled from api_name.
     */
    private String name;

    public boolean isJustUnlocked() {
        return justUnlocked;
    }

    public void setJustUnlocked(boolean justUnlocked) {
        this.justUnlocked = justUnlocked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
