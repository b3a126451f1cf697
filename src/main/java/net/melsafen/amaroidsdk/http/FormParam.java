package net.melsafen.amaroidsdk.http;

/**
 * One form field's value; contentType is null for a plain field.
 */
public class FormParam {

    public final String contentType;
    /**
     * HttpRequestTask sends this URL-encoded in UTF-8; it does not send contentType.
     */
    public final String value;

    public FormParam(String contentType, String value) {
        this.contentType = contentType;
        this.value = value;
    }
}
