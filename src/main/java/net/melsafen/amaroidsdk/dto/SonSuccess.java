package net.melsafen.amaroidsdk.dto;

/**
 * A server answer; error code 0 is success.
 */
public class SonSuccess {

    /**
     * Defaults to 0, so an answer that never sets it reads as success.
     */
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
