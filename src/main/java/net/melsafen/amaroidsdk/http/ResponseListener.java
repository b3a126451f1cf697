/*
 * HttpRequestTask calls it on the thread that ran execute.
 */
package net.melsafen.amaroidsdk.http;

public interface ResponseListener {

    void onResponse(HttpRequest request, ResponseCode responseCode);
}
