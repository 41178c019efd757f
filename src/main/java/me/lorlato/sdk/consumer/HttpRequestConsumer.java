package me.lorlato.sdk.consumer;

import me.lorlato.sdk.http.OAuthRequest;
import me.lorlato.sdk.oauth.BaseConsumer;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * OAuth consumer for Apache HttpClient requests.
 */
public final class HttpRequestConsumer extends BaseConsumer {

    public HttpRequestConsumer(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }

    @Override
    protected final OAuthRequest wrapRequest(Object request) {
        // Anything that is not an HttpUriRequest, including null, fails here with
        // IllegalArgumentException instead of failing later.
        if (!(request instanceof HttpUriRequest)) {
            throw new IllegalArgumentException("This consumer expects requests of type "
                    + HttpUriRequest.class.getCanonicalName());
        }
        return new HttpRequestAdapter((HttpUriRequest) request);
    }
}
