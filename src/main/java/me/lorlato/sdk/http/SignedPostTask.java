/*
 * A POST task whose built request is passed to a HttpRequestConsumer, set up with the consumer
 * key, secret and given OAuthSigner, to be signed before it is sent.
 */
package me.lorlato.sdk.http;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

import me.lorlato.sdk.auth.RequestSigner;
import me.lorlato.sdk.consumer.HttpRequestConsumer;
import me.lorlato.sdk.signing.OAuthSigner;

public final class SignedPostTask extends PostTask
{
    final RequestSigner signer;
    
    public SignedPostTask(HttpClient client, String url, String consumerKey, String consumerSecret, OAuthSigner oauthSigner)
    {
        super(client, url);
        
        final HttpRequestConsumer signer = new HttpRequestConsumer(consumerKey, consumerSecret);
        signer.setSigner(oauthSigner);
        this.signer = signer;
    }

    @Override
    protected final HttpRequestBase createRequest()
    {
        // Signs after the form body is set, so the body is in place when sign sees the request; if
        // signing throws, the request is sent unsigned.
        final HttpRequestBase request = super.createRequest();
        
        try
        {
            signer.sign(request);
        }
        catch(Exception e)
        {
        }
        
        return request;
    }
}
