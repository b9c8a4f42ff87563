/*
 * Runnable that waits 10 ms and then appends its message to AchievementAPI.handleList; if the
 * sleep is interrupted the message is never added.
 */
package com.cyvarel.achievement;

import com.picovr.achievement.bean.PvrMessage;

final class DelayedMessageEnqueueTask implements Runnable {
    private PvrMessage message;

    DelayedMessageEnqueueTask(PvrMessage theMessage) {
        message = theMessage;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(10L);
            AchievementAPI.handleList.add(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
