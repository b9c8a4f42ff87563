/*
 * Common header of every queued result: the id returned by the call, the call type and an error
 * flag. Subclasses add the payload.
 */
package com.picovr.achievement.bean;

/**
 * Base of every result that AchievementAPI queues for pvr_PopMessage.
 */
public class PvrMessage {
    /**
     * Equal to the value the API call returned, so a caller can pair a popped message with its
     * request.
     */
    private long id;
    private MessageType handleType;
    private boolean message_IsError;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public MessageType getHandleType() {
        return handleType;
    }

    public void setHandleType(MessageType handleType) {
        this.handleType = handleType;
    }

    public boolean isMessage_IsError() {
        return message_IsError;
    }

    public void setMessage_IsError(boolean message_IsError) {
        this.message_IsError = message_IsError;
    }
}
