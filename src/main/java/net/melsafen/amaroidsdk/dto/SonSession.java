package net.melsafen.amaroidsdk.dto;

/**
 * The answer to a session report, with the session id the server gave.
 */
public class SonSession extends SonSuccess {

    /**
     * Boxed, so it stays null unless the answer sets it; init reads it only after error code 0.
     */
    private Long sessionId;

    public Long getSessionId() {
        return sessionId;
    }
}
