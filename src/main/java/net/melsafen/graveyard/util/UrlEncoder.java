/*
 * Wraps URLEncoder so callers avoid the checked exception; every Java platform supports UTF-8, so
 * the catch is not expected to run.
 */
package net.melsafen.graveyard.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * UTF-8 URL encoding of a query value.
 */
public class UrlEncoder {

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
