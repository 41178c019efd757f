package me.lorlato.sdk.oauth;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import me.lorlato.sdk.http.RequestParameters;

/**
 * Encoding helpers for OAuth 1.0.
 */
public final class OAuthUtil {

    private OAuthUtil() {
    }

    /**
     * RFC 3986 percent-encoding of the UTF-8 bytes: only A-Z a-z 0-9 - . _ ~ stay as they are.
     * Null gives an empty string.
     */
    public static String percentEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            // URLEncoder does form encoding; these three replacements turn it into RFC 3986.
            return URLEncoder.encode(s, "UTF-8")
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns <code>name="value"</code>, both percent-encoded.
     */
    public static String toHeaderElement(String name, String value) {
        return percentEncode(name) + "=\"" + percentEncode(value) + "\"";
    }

    /**
     * Logs "key: value" at debug level.
     */
    public static void debugOut(String key, String value) {
        Log.d("OAuth", key + ": " + value);
    }

    /**
     * Adds the pairs of a form-encoded string ({@code a=1&b=x+y}) to the parameters, decoded with
     * the given charset. A pair without "=" has an empty value. Null adds nothing.
     */
    public static void decodeForm(String form, String charset, RequestParameters out)
            throws UnsupportedEncodingException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            final int eq = pair.indexOf('=');
            final String name = eq < 0 ? pair : pair.substring(0, eq);
            final String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
        }
    }

    /**
     * Reads the stream to its end and closes it. The bytes are taken as ISO-8859-1, which keeps
     * a form-encoded body's characters as they are.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("ISO-8859-1");
        } finally {
            in.close();
        }
    }
}
