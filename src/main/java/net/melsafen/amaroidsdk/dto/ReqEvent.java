package net.melsafen.amaroidsdk.dto;

/**
 * An event of a session, such as a page view.
 */
public class ReqEvent {

    /**
     * The name of the event kind; the test expects "PageView" for a page view.
     */
    private String type;
    private Long sessionId;
    private String pageName;

    public void setType(String type) {
        this.type = type;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
