/*
 * One page of the user's achievement progress. It pages the same way as
 * AchievementDefinitionArray: a true hasNextPage means nextUrl leads to the next page.
 */
package com.picovr.achievement.bean;

import java.util.List;

/**
 * One page of the user's achievement progress.
 */
public class AchievementProgressArray extends PvrMessage {
    private List<AchievementProgress> achilist;
    private boolean hasNextPage;
    /**
     * Passed to pvr_Achievements_GetAllProgressByUrl for the next page; empty on the last page.
     */
    private String nextUrl;

    public List<AchievementProgress> getAchilist() {
        return achilist;
    }

    public void setAchilist(List<AchievementProgress> achilist) {
        this.achilist = achilist;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }
}
