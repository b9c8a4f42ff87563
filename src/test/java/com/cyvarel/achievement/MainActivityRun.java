/*
 * Starts MainActivity under Robolectric, then polls the achievement message queue until two
 * replies arrive or ten seconds pass. Each reply's type, id and error flag is printed, followed by
 * error details or the listed definitions with paging info.
 */
package com.cyvarel.achievement;

import com.picovr.achievement.bean.Achievement;
import com.picovr.achievement.bean.AchievementDefinitionArray;
import com.picovr.achievement.bean.AchievementError;
import com.picovr.achievement.bean.PvrMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Launcher of the demo in its host, Robolectric (the README's start command): starts MainActivity
 * and prints the replies it gets. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRun {
    @Test
    public void run() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        // A ten-second deadline from now, so the loop still ends if fewer than two replies arrive.
        long end = System.currentTimeMillis() + 10000;
        // seen is advanced in the body, not the header, so empty polls don't count toward the two
        // replies.
        for (int seen = 0; seen < 2 && System.currentTimeMillis() < end; ) {
            PvrMessage m = AchievementAPI.pvr_PopMessage();
            // A null poll means nothing is queued yet, so the loop waits 50 ms and polls again.
            if (m == null) {
                Thread.sleep(50);
                continue;
            }
            seen++;
            System.out.println(m.getHandleType() + " id=" + m.getId() + " error=" + m.isMessage_IsError());
            // Other message types get only the summary line.
            if (m instanceof AchievementError) {
                AchievementError e = (AchievementError) m;
                System.out.println("  code=" + e.getCode() + " httpCode=" + e.getHttpCode() + " message=" + e.getMessage());
            } else if (m instanceof AchievementDefinitionArray) {
                AchievementDefinitionArray page = (AchievementDefinitionArray) m;
                for (Achievement a : page.getAchilist())
                    System.out.println("  " + a.getName() + " " + a.getType() + " target=" + a.getTarget());
                System.out.println("  hasNextPage=" + page.isHasNextPage() + " nextUrl=" + page.getNextUrl());
            }
        }
    }
}
