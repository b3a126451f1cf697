package net.melsafen.http;

/**
 * What HttpTask reports; progress is the percentage received, set with each PROGRESS report.
 */
public enum HttpResult {
    STARTED,
    PROGRESS,
    COMPLETED,
    FAILED,
    STOPPED;

    /**
     * Enum constants are single instances, so every HttpTask shares this field.
     */
    public volatile int progress;
}
