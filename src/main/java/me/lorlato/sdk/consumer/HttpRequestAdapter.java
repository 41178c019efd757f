/*
 * Lets BaseConsumer sign an Apache HttpClient request through OAuthRequest. It reads the URL and
 * method from the request, and the content type and body from its entity. The Authorization header
 * is written back onto the wrapped request.
 */
package me.lorlato.sdk.consumer;

import java.io.IOException;
import java.io.InputStream;

import me.lorlato.sdk.http.OAuthRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Presents an Apache HttpClient request as an OAuthRequest. The header is set on the wrapped
 * request itself.
 */
public final class HttpRequestAdapter implements OAuthRequest {

    private final HttpUriRequest request;
    /**
     * The request's body, or null when it has none.
     */
    private final HttpEntity entity;

    public HttpRequestAdapter(HttpUriRequest request) {
        this.request = request;
        // The entity is read once here, so a body set on the request after wrapping is not seen.
        // Requests that cannot carry a body get null.
        this.entity = request instanceof HttpEntityEnclosingRequest
                ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
    }

    @Override
    public final String getRequestUrl() {
        // The URI string keeps its query, which the signer parses into parameters.
        return request.getURI().toString();
    }

    @Override
    public final String getMethod() {
        return request.getRequestLine().getMethod();
    }

    @Override
    public final void setHeader(String name, String value) {
        request.setHeader(name, value);
    }

    @Override
    public final String getContentType() {
        // No body, or a body with no Content-Type, gives null, so the signer skips form decoding.
        if (entity == null) {
            return null;
        }
        final Header type = entity.getContentType();
        return type == null ? null : type.getValue();
    }

    @Override
    public final InputStream getMessagePayload() throws IOException {
        return entity == null ? null : entity.getContent();
    }
}
