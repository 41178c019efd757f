/*
 * Turns a task into a POST whose body is a form-encoded list of key/value pairs, added in order by
 * addPostParam and encoded when the worker thread builds the request.
 */
package me.lorlato.sdk.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public class PostTask extends HttpTask
{
    List<NameValuePair> postParams = new ArrayList<NameValuePair>();
    
    public PostTask(HttpClient client, String url)
    {
        super(client, url);
    }
    
    public final PostTask addPostParam(String key, String value)
    {
        // A list rather than a map, so repeated keys are all sent and insertion order is kept.
        postParams.add(new BasicNameValuePair(key, value));
        return this;
    }
    
    @Override
    protected HttpRequestBase createRequest()
    {
        // Uses the bare url, so params from addParam are not appended to a POST.
        final HttpPost post = new HttpPost(getUrl());
        
        // With no post params the POST is sent without a body.
        if(postParams != null && postParams.size() != 0)
        {
            // If encoding fails the exception is dropped and the POST goes out without a body.
            try
            {
                post.setEntity(new UrlEncodedFormEntity(postParams));
            }
            catch(UnsupportedEncodingException e)
            {
            }
        }
        
        return post;
    }
}
