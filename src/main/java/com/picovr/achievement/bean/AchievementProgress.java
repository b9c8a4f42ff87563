/*
 * The user's state on one achievement: a running count for count kinds, a bit string for bitfield
 * kinds, and an unlocked flag with its time. Pages of these arrive in AchievementProgressArray.
 */
package com.picovr.achievement.bean;

/**
 * The user's progress on one achievement.
 */
public class AchievementProgress {
    /**
     * Count reached so far; AchievementAPITest expects count_progress 3 to read 3 here.
     */
    private int count_progress;
    private String name;
    /**
     * Read through isUnlocked and written through setIsUnlocked.
     */
    private boolean isUnlocked;
    private String unlockTime;
    /**
     * One '0' or '1' per field, for example "0101" in AchievementAPITest.
     */
    private String bitfield_progress;

    public int getCount_progress() {
        return count_progress;
    }

    public void setCount_progress(int count_progress) {
        this.count_progress = count_progress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public void setIsUnlocked(boolean isUnlocked) {
        this.isUnlocked = isUnlocked;
    }

    public String getUnlockTime() {
        return unlockTime;
    }

    public void setUnlockTime(String unlockTime) {
        this.unlockTime = unlockTime;
    }

    public String getBitfield_progress() {
        return bitfield_progress;
    }

    public void setBitfield_progress(String bitfield_progress) {
        this.bitfield_progress = bitfield_progress;
    }
}
