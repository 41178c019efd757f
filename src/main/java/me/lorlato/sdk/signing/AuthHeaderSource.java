package me.lorlato.sdk.signing;

import java.io.Serializable;

import me.lorlato.sdk.http.OAuthRequest;
import me.lorlato.sdk.http.RequestParameters;

/**
 * Builds an OAuth Authorization header.
 */
public interface AuthHeaderSource extends Serializable {

    /**
     * Get an OAuth authorization header.
     *
     * @param signature The computed signature
     * @param request   The request
     * @param params    The request parameters
     * @return A key/value pair ready to be inserted to an HTTP Authorization header
     */
    String buildHeader(String signature, OAuthRequest request, RequestParameters params);
}
