package com.picovr.achievement.bean;

/**
 * A failed request: the library's code, the HTTP status (or a library marker) and a message.
 */
public class AchievementError extends PvrMessage {
    /**
     * PARAM_INVALIDE when the arguments are refused before any request is sent.
     */
    private int code;
    /**
     * -1 when no connection was made, 10000 when a 2xx reply lacks the expected data, otherwise
     * the HTTP status.
     */
    private int httpCode;
    /**
     * For an HTTP error this is the reply's msg field.
     */
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
