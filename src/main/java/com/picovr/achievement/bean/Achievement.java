/*
 * Plain data holder for one achievement definition: its name, kind, target, bitfield length,
 * display texts, secrecy flag and locked and unlocked image files. It has no logic;
 * AchievementDefinitionArray carries a list of these for one page of results.
 */
package com.picovr.achievement.bean;

/**
 * One achievement definition of a game.
 */
public class Achievement {
    /**
     * Number of bit positions in a bitfield achievement; AchievementAPITest expects a "bitfield"
     * definition with bitfield_length 4 to read 4 here.
     */
    private int bitfieldLength;
    /**
     * Kind of achievement; AchievementAPITest expects the service's achievement_type "bitfield" to
     * map to BITFILED_TYPE.
     */
    private Pvr_AchievementEnum type;
    /**
     * Key used by the by-name queries and progress updates; AchievementAPITest expects it to hold
     * the service's api_name.
     */
    private String name;
    /**
     * Goal value for the achievement, such as 5 for the count definition in AchievementAPITest.
     */
    private int target;
    private String title;
    private String description;
    /**
     * Underscored field names are kept as they stand in the matching getters and setters.
     */
    private String unlocked_description_override;
    private boolean secret;
    private String unlocked_image_file;
    private String locked_image_file;

    public int getBitfieldLength() {
        return bitfieldLength;
    }

    public void setBitfieldLength(int bitfieldLength) {
        this.bitfieldLength = bitfieldLength;
    }

    public Pvr_AchievementEnum getType() {
        return type;
    }

    public void setType(Pvr_AchievementEnum type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnlocked_description_override() {
        return unlocked_description_override;
    }

    public void setUnlocked_description_override(String unlocked_description_override) {
        this.unlocked_description_override = unlocked_description_override;
    }

    public boolean isSecret() {
        return secret;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    public String getUnlocked_image_file() {
        return unlocked_image_file;
    }

    public void setUnlocked_image_file(String unlocked_image_file) {
        this.unlocked_image_file = unlocked_image_file;
    }

    public String getLocked_image_file() {
        return locked_image_file;
    }

    public void setLocked_image_file(String locked_image_file) {
        this.locked_image_file = locked_image_file;
    }
}
