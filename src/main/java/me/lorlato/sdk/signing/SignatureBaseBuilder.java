package me.lorlato.sdk.signing;

import java.net.URI;

import me.lorlato.sdk.exception.SigningException;
import me.lorlato.sdk.http.OAuthRequest;
import me.lorlato.sdk.http.RequestParameters;
import me.lorlato.sdk.oauth.OAuthUtil;

/**
 * Builds the signature base string from the specified request and request parameters.
 */
public final class SignatureBaseBuilder {

    OAuthRequest request;
    RequestParameters parameters;

    /**
     * Initializes a new instance of the <code>SignatureBaseBuilder</code> class.
     *
     * @param request    The request
     * @param parameters The request parameters
     */
    public SignatureBaseBuilder(OAuthRequest request, RequestParameters parameters) {
        this.request = request;
        this.parameters = parameters;
    }

    /**
     * Builds the signature base string from the specified URL, parameters and HTTP method.
     */
    public final String buildBaseString()
            throws SigningException {

        // Any failure is wrapped in SigningException, including a URL that cannot be parsed or one
        // without a scheme or authority (toLowerCase on null throws).
        try {
            // Step 1: Build request "base string URI"
            URI uri = new URI(request.getRequestUrl());

            String scheme = uri.getScheme().toLowerCase();
            String authority = uri.getAuthority().toLowerCase();

            // Exclude port numbers if they are implicit for the scheme
            boolean dropPort = ((scheme.equals("http") && uri.getPort() == 80)
                    || (scheme.equals("https") && uri.getPort() == 443));

            if (dropPort) {
                // The last ":" in the authority starts the port
                int portIdx = authority.lastIndexOf(":");

                if (portIdx >= 0) {
                    authority = authority.substring(0, portIdx);
                }
            }

            // ensure non-null and set to at least "/".
            String path = uri.getRawPath();

            if (null == path || path.length() <= 0) {
                path = "/";
            }

            // Query and fragment are left out; request parameters enter the base string
            // separately.
            String url = scheme + "://" + authority + path;

            // Step 2: Build request parameters
            String normalizedParameters = encodeParameters();

            // Build the signature base string
            return request.getMethod() + "&"
                    + OAuthUtil.percentEncode(url)
                    + "&"
                    + OAuthUtil.percentEncode(normalizedParameters);

        } catch (Exception e) {
            throw new SigningException(e);
        }
    }

    /**
     * Returns an empty string when there are no parameters.
     */
    private String encodeParameters() {
        if (parameters == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        int i = 0;
        // Parameters appear in the keySet's iteration order.
        for (String param : parameters.keySet()) {

            // oauth_signature and realm never take part in the base string.
            if ("oauth_signature".equals(param) || "realm".equals(param)) {
                i++;
                continue; /* Skip certain parameters */
            }

            if (i > 0) {
                sb.append("&");
            }
            sb.append(parameters.asQueryString(param));
            i++;
        }
        return sb.toString();
    }
}
