package net.melsafen.amaroidsdk.http;

import java.io.OutputStream;
import java.util.Map;

/**
 * A form request; the response body is written to the stream given to writeTo, and the status
 * and any error are kept here.
 */
public class HttpRequest {

    public enum HttpMethod {
        POST
    }

    public final String url;
    public final Map<String, FormParam> params;
    public final HttpMethod method;
    public Map<String, String> headers;
    /**
     * When false, HttpRequestTask returns before any connection or callback.
     */
    public boolean enabled = true;
    public int statusCode;
    public String errorMessage;
    /**
     * Set through writeTo before a 2xx answer arrives, because the body is copied into it.
     */
    OutputStream output;

    public HttpRequest(String url, Map<String, FormParam> params, HttpMethod method) {
        this.url = url;
        this.params = params;
        this.method = method;
    }

    public void writeTo(OutputStream os) {
        this.output = os;
    }
}
