/*
 * One page of achievement definitions plus its paging state. When hasNextPage is true, nextUrl is
 * the address AchievementAPITest passes to pvr_Achievements_GetAllDefinitionsByUrl to fetch the
 * next page.
 */
package com.picovr.achievement.bean;

import java.util.List;

/**
 * One page of achievement definitions.
 */
public class AchievementDefinitionArray extends PvrMessage {
    private List<Achievement> achilist;
    /**
     * AchievementAPITest expects a non-empty _next_url to set this true and an empty one to leave
     * it false.
     */
    private boolean hasNextPage;
    private String nextUrl;

    public List<Achievement> getAchilist() {
        return achilist;
    }

    public void setAchilist(List<Achievement> achilist) {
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
