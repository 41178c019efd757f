package me.lorlato.sdk.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * The parts of an HTTP request that OAuth signing reads and writes.
 */
public interface OAuthRequest
{
    /**
     * The full URL, query included.
     */
    public String getRequestUrl();
    
    /**
     * The HTTP method, e.g. "POST".
     */
    public String getMethod();
    
    public void setHeader(String name, String value);
    
    /**
     * The body's Content-Type header value, or null when there is no body or no type.
     */
    public String getContentType();
    
    /**
     * The body's content, or null when there is no body.
     */
    public InputStream getMessagePayload() throws IOException;
}
