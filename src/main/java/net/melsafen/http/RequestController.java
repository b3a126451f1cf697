package net.melsafen.http;

/**
 * Starts a request, or stops it while it runs.
 */
public interface RequestController {

    void start();

    /**
     * For HttpTask, this reports STOPPED unless the task has already ended.
     */
    void cancel();
}
