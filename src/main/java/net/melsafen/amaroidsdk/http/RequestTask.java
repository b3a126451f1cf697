/*
 * One unit of request work, run by calling execute.
 */
package net.melsafen.amaroidsdk.http;

public interface RequestTask {

    void execute();
}
