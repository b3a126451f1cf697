package net.melsafen.http;

import java.io.ByteArrayOutputStream;

/**
 * One request of the app's HTTP client; HttpTask keeps the body received so far in it.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET
    }

    public final String url;
    public HttpMethod method;
    /**
     * Package-private so that HttpTask can append to it. ByteArrayOutputStream synchronizes writes
     * and reads, so getData can run while data arrives.
     */
    final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public HttpRequest(String url) {
        this(url, HttpMethod.GET);
    }

    public HttpRequest(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    /**
     * The body received so far.
     */
    public byte[] getData() {
        // Returns a copy, so later arrivals don't change the returned array.
        return data.toByteArray();
    }
}
