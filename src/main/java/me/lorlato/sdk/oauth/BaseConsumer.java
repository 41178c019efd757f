package me.lorlato.sdk.oauth;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import me.lorlato.sdk.auth.RequestSigner;
import me.lorlato.sdk.exception.ClientCommunicationException;
import me.lorlato.sdk.exception.SigningException;
import me.lorlato.sdk.exception.ValidationException;
import me.lorlato.sdk.http.OAuthRequest;
import me.lorlato.sdk.http.RequestParameters;
import me.lorlato.sdk.signing.AuthHeaderWriter;
import me.lorlato.sdk.signing.OAuthSigner;

/**
 * Signs requests with OAuth 1.0 as a consumer without a token: the signature covers the URL's
 * query pairs, a form body's pairs and the oauth_ pairs, and goes into the Authorization header.
 * Subclasses adapt their HTTP library's request type.
 */
public abstract class BaseConsumer implements RequestSigner {

    private static final String FORM_ENCODED = "application/x-www-form-urlencoded";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String consumerKey;
    private final String consumerSecret;
    private OAuthSigner signer;

    public BaseConsumer(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    /**
     * Adapts the library's request to an OAuthRequest.
     */
    protected abstract OAuthRequest wrapRequest(Object request);

    /**
     * Sets the signature method and hands it the consumer secret.
     */
    public final void setSigner(OAuthSigner signer) {
        this.signer = signer;
        signer.setConsumerSecret(consumerSecret);
    }

    @Override
    public final void sign(Object request) throws ValidationException,
            ClientCommunicationException, SigningException {
        final OAuthRequest wrapped = wrapRequest(request);

        if (consumerKey == null) {
            throw new ValidationException("consumer key not set");
        }
        if (consumerSecret == null) {
            throw new ValidationException("consumer secret not set");
        }
        if (signer == null) {
            throw new ValidationException("signer not set");
        }

        final RequestParameters params = new RequestParameters();
        try {
            // Query pairs of the URL, which uses UTF-8 escapes.
            final String url = wrapped.getRequestUrl();
            final int q = url.indexOf('?');
            if (q >= 0) {
                OAuthUtil.decodeForm(url.substring(q + 1), "UTF-8", params);
            }

            // Form pairs of the body, decoded with the body's charset (UTF-8 when none is named).
            final String contentType = wrapped.getContentType();
            if (contentType != null && contentType.startsWith(FORM_ENCODED)) {
                final int at = contentType.indexOf("charset=");
                final String charset = at < 0 ? "UTF-8" : contentType.substring(at + 8).trim();
                final InputStream body = wrapped.getMessagePayload();
                if (body != null) {
                    OAuthUtil.decodeForm(OAuthUtil.readStream(body), charset, params);
                }
            }
        } catch (IOException e) {
            throw new ClientCommunicationException(e);
        }

        params.put("oauth_consumer_key", consumerKey);
        params.put("oauth_signature_method", signer.getSignatureMethod());
        params.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000L));
        params.put("oauth_nonce", Long.toString(RANDOM.nextLong()));
        params.put("oauth_version", "1.0");

        final String signature = signer.sign(wrapped, params);
        new AuthHeaderWriter().buildHeader(signature, wrapped, params);
    }
}
