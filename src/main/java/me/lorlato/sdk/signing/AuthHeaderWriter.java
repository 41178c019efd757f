package me.lorlato.sdk.signing;

import me.lorlato.sdk.http.OAuthRequest;
import me.lorlato.sdk.http.RequestParameters;
import me.lorlato.sdk.oauth.OAuthUtil;

/**
 * Builds the Authorization: header
 */
public final class AuthHeaderWriter implements AuthHeaderProvider {

    /**
     * Get an OAuth authorization header
     *
     * @param signature The computed signature
     * @param request   The request
     * @param params    The request parameters
     * @return A key/value pair ready to be inserted to an HTTP Authorization header
     */
    @Override
    public final String buildHeader(String signature, OAuthRequest request, RequestParameters params) {

        // The header starts with the "OAuth " scheme, then comma-separated elements.
        StringBuilder sb = new StringBuilder();

        // OAuth-specified arguments
        sb.append("OAuth ");

        // Optional elements are written only when present. Each one is followed by a separator
        // because required elements always come after it.
        if (params.containsKey("realm")) {
            sb.append(params.asHeaderElement("realm"));
            sb.append(", ");
        }

        if (params.containsKey("oauth_token")) {
            sb.append(params.asHeaderElement("oauth_token"));
            sb.append(", ");
        }

        if (params.containsKey("oauth_callback")) {
            sb.append(params.asHeaderElement("oauth_callback"));
            sb.append(", ");
        }

        if (params.containsKey("oauth_verifier")) {
            sb.append(params.asHeaderElement("oauth_verifier"));
            sb.append(", ");
        }

        // Required elements are always written, in this fixed order.
        sb.append(params.asHeaderElement("oauth_consumer_key")).append(", ");
        sb.append(params.asHeaderElement("oauth_version")).append(", ");
        sb.append(params.asHeaderElement("oauth_signature_method")).append(", ");
        sb.append(params.asHeaderElement("oauth_timestamp")).append(", ");
        sb.append(params.asHeaderElement("oauth_nonce")).append(", ");
        // The signature comes from the argument, not from params. It is last, so the header has no
        // trailing separator.
        sb.append(OAuthUtil.toHeaderElement("oauth_signature", signature));

        String authorizationHeader = sb.toString();
        // Sets the header on the request and also returns it.
        request.setHeader("Authorization", authorizationHeader);
        return authorizationHeader;
    }
}
