package net.melsafen.http;

/**
 * Receives the events of a request, on the request's own thread.
 */
public interface HttpListener {

    /**
     * HttpTask calls this from its own thread, but reports STOPPED on the thread that called
     * cancel.
     */
    void onRequestEvent(HttpRequest request, HttpResult result);
}
