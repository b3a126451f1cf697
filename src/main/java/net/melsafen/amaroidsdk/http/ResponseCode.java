/*
 * The two outcomes passed to a ResponseListener.
 */
package net.melsafen.amaroidsdk.http;

public enum ResponseCode {
    SUCCESS,
    ERROR
}
