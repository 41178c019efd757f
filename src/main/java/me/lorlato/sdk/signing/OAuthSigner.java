package me.lorlato.sdk.signing;

import java.io.Serializable;

import me.lorlato.sdk.codec.ByteCodec;
import me.lorlato.sdk.exception.SigningException;
import me.lorlato.sdk.http.OAuthRequest;
import me.lorlato.sdk.http.RequestParameters;

/**
 * Knows how to compute a signature for the given request, based on the supplied parameters.
 */
public abstract class OAuthSigner implements Serializable {

    private String consumerSecret;
    private String tokenSecret;
    /**
     * Transient field: a deserialized signer does not run this initializer, so decodeToString
     * makes the codec again.
     */
    transient ByteCodec codec = new ByteCodec((byte) 0);

    public final String getConsumerSecret() {
        return consumerSecret;
    }

    public final String getTokenSecret() {
        return tokenSecret;
    }

    public final void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    /**
     * The secret of the token the request carries; null, as for a consumer without a token,
     * signs with an empty one.
     */
    public final void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    /**
     * Signs the request.
     *
     * @param request    The request to sign
     * @param parameters The request parameters
     * @return The computed signature
     * @throws me.lorlato.sdk.exception.SigningException If an error occurs while signing the request
     */
    public abstract String sign(OAuthRequest request, RequestParameters parameters) throws SigningException;

    /**
     * Returns the signature method as required by the OAuth protocol.
     *
     * @return The OAuth signature method
     */
    public abstract String getSignatureMethod();

    /**
     * Converts the given bytes with the codec and returns them as a string.
     */
    protected final String decodeToString(byte[] bytes) {
        if (codec == null) {
            codec = new ByteCodec((byte) 0);
        }
        // The bytes are read with the platform default charset.
        return new String(codec.encode(bytes));
    }
}
