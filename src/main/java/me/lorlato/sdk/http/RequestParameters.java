package me.lorlato.sdk.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import me.lorlato.sdk.oauth.OAuthUtil;

/**
 * The request's parameters as OAuth 1.0 normalizes them: names and values are held
 * percent-encoded, sorted by name, and a name's values sorted among themselves. A name may hold
 * several values. Lookups take a name in its encoded form (OAuth's own names read the same).
 */
public final class RequestParameters
{
    private final TreeMap<String, List<String>> params = new TreeMap<String, List<String>>();
    
    /**
     * Adds the pair, percent-encoding both. A repeated pair is kept twice.
     */
    public final void put(String key, String value)
    {
        final String name = OAuthUtil.percentEncode(key);
        List<String> values = params.get(name);
        if(values == null)
        {
            values = new ArrayList<String>();
            params.put(name, values);
        }
        values.add(OAuthUtil.percentEncode(value));
        Collections.sort(values);
    }
    
    public final boolean containsKey(String key)
    {
        return params.containsKey(key);
    }
    
    /**
     * The encoded names, in sorted order.
     */
    public final Set<String> keySet()
    {
        return params.keySet();
    }
    
    /**
     * Returns key=value for each of the name's values, joined by {@code &}.
     */
    public final String asQueryString(String key)
    {
        final StringBuilder sb = new StringBuilder();
        for(String value : params.get(key))
        {
            if(sb.length() > 0)
            {
                sb.append('&');
            }
            sb.append(key).append('=').append(value);
        }
        return sb.toString();
    }
    
    /**
     * Returns key="value" for the name's first value.
     */
    public final String asHeaderElement(String key)
    {
        return key + "=\"" + params.get(key).get(0) + "\"";
    }
}
