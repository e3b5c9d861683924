/*
 * Carries a status, an error code and a message to the error callbacks of SpeechAiListener; all
 * three are set only in the constructor, since the class has no setters.
 */
package com.jieli.jlAI.bean;

/**
 * 语音AI错误
 */
public class AISpeechError {
    /**
     * Has no getter; it can be seen only through toString.
     */
    private int status;
    private int errorCode;
    private String errorMessage;

    public AISpeechError(int status, int errorCode, String errorMessage) {
        this.status = status;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "AISpeechError{" +
                "status=" + status +
                ", errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
