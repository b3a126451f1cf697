package net.melsafen.amaroidsdk.exception;

/**
 * A failed call, with its error code: an HTTP status, or 98 when no status was received.
 */
public class ApiException extends Exception {

    private final int errorCode;

    public ApiException(int errorCode) {
        // The message holds only the code, for example "error 503".
        super("error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
