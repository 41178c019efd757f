/*
 * Signs an OAuth request with HMAC-SHA1 over the base string built by SignatureBaseBuilder. The
 * key comes from the consumer and token secrets held in OAuthSigner. The MAC bytes are returned
 * after conversion by the inherited decodeToString, then trimmed.
 */
package me.lorlato.sdk.signing;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import me.lorlato.sdk.exception.SigningException;
import me.lorlato.sdk.http.OAuthRequest;
import me.lorlato.sdk.http.RequestParameters;
import me.lorlato.sdk.oauth.OAuthUtil;

/**
 * Implements OAuth HMAC-SHA1 signing.
 */
public final class HmacSha1Signer extends OAuthSigner {

    @Override
    public final String getSignatureMethod() {
        return "HMAC-SHA1";
    }

    @Override
    public final String sign(OAuthRequest request, RequestParameters parameters)
            throws SigningException {

        try {
            final String consumerSecret = OAuthUtil.percentEncode(getConsumerSecret());
            final String tokenSecret = OAuthUtil.percentEncode(getTokenSecret());

            // the signing key is the encoded consumer secret and token secret joined by "&"
            String keyString = consumerSecret + "&" + tokenSecret;
            // The MAC key and the message are both the UTF-8 bytes of their strings.
            byte[] keyBytes = keyString.getBytes("UTF-8");

            SecretKey key = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);

            final String sbs = new SignatureBaseBuilder(request, parameters).buildBaseString();
            OAuthUtil.debugOut("SBS", sbs);
            byte[] text = sbs.getBytes("UTF-8");

            // trim removes any whitespace around the converted text.
            return decodeToString(mac.doFinal(text)).trim();
        } catch (GeneralSecurityException e) {
            throw new SigningException(e);
        } catch (UnsupportedEncodingException ex) {
            throw new SigningException(ex);
        }
    }
}
