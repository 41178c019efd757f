/*
 * Tests the SDK's HTTP layer: HttpTask GETs with added params, PostTask form bodies,
 * SignedPostTask headers checked by recomputing the OAuth HMAC-SHA1 signature independently,
 * IconFetcher decoding, OAuthUtil percent-encoding, and the base string, signer and header writer
 * on a fixed request. The run helper attaches a listener that writes the callback thread and
 * outcome into the shared result field, then waits until it is set. Tests then compare what
 * LocalServer recorded against what the client should have sent.
 */
package me.lorlato.sdk.http;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import java.io.*;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import me.lorlato.sdk.consumer.*;
import me.lorlato.sdk.exception.ValidationException;
import me.lorlato.sdk.notify.IconFetcher;
import me.lorlato.sdk.oauth.OAuthUtil;
import me.lorlato.sdk.signing.*;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import support.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SdkHttpTest {
    LocalServer server;
    String result;
    final List<Drawable> icons = new ArrayList<>();

    /**
     * Each test that starts a server stores it in the field so the server is stopped even when an
     * assertion fails.
     */
    @After public void stop() { if (server != null) server.stop(); }

    HttpTask run(HttpTask task) throws Exception {
        task.setListener(new HttpTask.ResultListener() {
            public void onSuccess(HttpTask t) {
                // Prefixing whether the callback ran on the main looper makes "true 200 hi" prove
                // thread, status and whole body at once; the "\\A" delimiter reads the stream as
                // one token.
                result = main() + " " + t.getStatusCode() + " " + new Scanner(t.getContent(), "UTF-8").useDelimiter("\\A").next();
            }
            public void onFailure(HttpTask t) { result = main() + " failed"; }
        }).execute();
        LocalServer.awaitMain(() -> result != null);
        // Returning the task lets tests read its error or call execute again.
        return task;
    }

    static boolean main() { return Looper.myLooper() == Looper.getMainLooper(); }

    void icon(String url) {
        new IconFetcher().fetchIcon(url, new IconFetcher.IconCallback() {
            public void onLoaded(Drawable d) { icons.add(d); }
        });
    }

    static String enc(String s) throws Exception {
        // Turns URLEncoder's form encoding into RFC 3986 percent-encoding: "a b*~" becomes
        // "a+b*%7E", then "a%20b%2A~".
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    static String dec(String s) throws Exception { return URLDecoder.decode(s, "UTF-8"); }

    @Test public void getReportsOnMainThread() throws Exception {
        server = new LocalServer(200, "hi".getBytes());
        run(new HttpTask(new DefaultHttpClient(), server.url("/g?x=1")).addParam("who", "Zo\u00eb K").addParam("n", "3"));
        assertEquals("true 200 hi", result);
        LocalServer.Request r = server.requests.take();
        // The added params follow the URL's own x=1, and the assertion pins their order as n
        // before who, not insertion order; ë becomes %C3%AB.
        assertEquals("GET /g?x=1&n=3&who=Zo%C3%AB+K", r.method + " " + r.uri);
    }

    @Test public void postSendsFormPairsInOrder() throws Exception {
        server = new LocalServer(200, "ok".getBytes());
        run(new PostTask(new DefaultHttpClient(), server.url("/p")).addPostParam("b", "x y").addPostParam("a", "1").addPostParam("b", "2"));
        LocalServer.Request r = server.requests.take();
        // The repeated key b stays as two separate pairs, in call order.
        assertEquals("POST b=x+y&a=1&b=2", r.method + " " + r.body);
    }

    @Test public void signedPostVerifiesOnServer() throws Exception {
        verifySigned(new HmacSha1Signer(), "");
    }

    @Test public void deserializedSignerUsesTokenSecret() throws Exception {
        HmacSha1Signer signer = new HmacSha1Signer();
        // The token secret contains "&", so it must be escaped inside the HMAC key, and it has to
        // survive the serialization round trip below.
        signer.setTokenSecret("t&s");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ObjectOutputStream o = new ObjectOutputStream(b)) { o.writeObject(signer); }
        verifySigned((HmacSha1Signer) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject(), "t&s");
    }

    void verifySigned(HmacSha1Signer signer, String tokenSecret) throws Exception {
        server = new LocalServer(200, "ok".getBytes());
        // The query value "a%20b" is already encoded; the loop below decodes and re-encodes it
        // like the body pairs.
        String url = server.url("/s?q=a%20b"), sig = null;
        run(new SignedPostTask(new DefaultHttpClient(), url, "key", "s&cret!", signer)
                .addPostParam("b", "x y").addPostParam("a", "~*").addPostParam("b", "1"));
        LocalServer.Request r = server.requests.take();
        String auth = r.headers.getFirst("Authorization");
        assertTrue(auth.startsWith("OAuth "));
        List<String> pairs = new ArrayList<>();
        // Each query and body pair is decoded, then re-encoded in RFC 3986 form, so the client's
        // "x+y" becomes "x%20y" and "%7E*" becomes "~%2A".
        for (String s : (r.uri.substring(r.uri.indexOf('?') + 1) + "&" + r.body).split("&")) {
            String[] kv = s.split("=");
            pairs.add(enc(dec(kv[0])) + "=" + enc(dec(kv[1])));
        }
        // The header after "OAuth " is key="value" entries separated by ", "; each is decoded, and
        // every one except oauth_signature joins the parameter list, since the signature is not
        // part of its own base string.
        for (String e : auth.substring(6).split(", ")) {
            String[] kv = e.split("=\"");
            String k = dec(kv[0]), v = dec(kv[1].substring(0, kv[1].length() - 1));
            if (k.equals("oauth_signature")) sig = v; else pairs.add(enc(k) + "=" + enc(v));
        }
        // Sorting the encoded "k=v" strings orders by name, then value, e.g. "b=1" before
        // "b=x%20y".
        Collections.sort(pairs);
        // Method, encoded URL without its query, and the encoded parameter string, joined by "&".
        String base = "POST&" + enc(url.substring(0, url.indexOf('?'))) + "&" + enc(String.join("&", pairs));
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key is the encoded consumer secret, "&", and the encoded token secret, so an empty
        // token secret leaves the key ending in "&".
        mac.init(new SecretKeySpec((enc("s&cret!") + "&" + enc(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))), sig);
    }

    @Test public void iconFetcherGivesDrawable() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server = new LocalServer(200, png.toByteArray());
        icon(server.url("/i.png"));
        LocalServer.awaitMain(() -> !icons.isEmpty());
        // An intrinsic width of 3 shows the PNG bytes were decoded into a drawable of the original
        // size.
        assertEquals(3, icons.get(0).getIntrinsicWidth());
    }

    @Test public void refusedConnectionFailsAndIconsGiveNull() throws Exception {
        LocalServer s = new LocalServer(200, new byte[0]);
        String url = s.url("/x");
        s.stop();
        // The server is stopped first, so the connection is refused.
        HttpTask t = run(new HttpTask(new DefaultHttpClient(), url));
        assertEquals("true failed", result);
        assertNotNull(t.getError());
        // A task runs once; a second execute throws instead of sending again.
        assertThrows(IllegalStateException.class, t::execute);
        result = null;
        // The quotes make the URL invalid, yet the failure still arrives through onFailure on the
        // main thread rather than as a throw.
        run(new HttpTask(new DefaultHttpClient(), url + "\"bad\""));
        assertEquals("true failed", result);
        icon("");
        // The empty URL gives its null at once, before any waiting.
        assertEquals(1, icons.size());
        assertNull(icons.get(0));
        // A refused connection also ends in a null drawable, but asynchronously.
        icon(url);
        LocalServer.awaitMain(() -> icons.size() == 2);
        assertNull(icons.get(1));
    }

    @Test public void percentEncode() {
        // Unreserved "-._~" stay as they are; space, "*" and "+" are escaped, and ü becomes two
        // UTF-8 bytes.
        assertEquals("a%20b~%2A%2B%C3%BC-._", OAuthUtil.percentEncode("a b~*+\u00fc-._"));
        assertEquals("", OAuthUtil.percentEncode(null));
    }

    @Test public void baseStringSignatureAndHeader() throws Exception {
        // In the base URL the host is lowercased, the default https port 443 dropped, and the
        // query and fragment cut off.
        HttpPost post = new HttpPost("https://API.example.com:443/1/reward?z=9#f");
        HttpRequestAdapter req = new HttpRequestAdapter(post);
        RequestParameters p = new RequestParameters();
        String[] kv = {"oauth_version", "1.0", "c", "Z\u00fcrich", "oauth_nonce", "abc", "b", "x y", "realm", "r",
                "oauth_timestamp", "1300000000", "a", "1", "oauth_signature_method", "HMAC-SHA1",
                "oauth_signature", "x", "oauth_consumer_key", "key"};
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        // The base string takes its parameters from p alone, so z=9 is absent; realm and
        // oauth_signature are left out. "x y" is encoded twice, once as a value and again inside
        // the whole parameter string, giving x%2520y.
        assertEquals("POST&https%3A%2F%2Fapi.example.com%2F1%2Freward&a%3D1%26b%3Dx%2520y%26c%3DZ%25C3%25BCrich"
                + "%26oauth_consumer_key%3Dkey%26oauth_nonce%3Dabc%26oauth_signature_method%3DHMAC-SHA1"
                + "%26oauth_timestamp%3D1300000000%26oauth_version%3D1.0", new SignatureBaseBuilder(req, p).buildBaseString());
        HmacSha1Signer s = new HmacSha1Signer();
        s.setConsumerSecret("s&cret!");
        // No token secret is set, so the key is the encoded consumer secret followed by "&".
        assertEquals("XSldybL/ORivuccsnUlXt0YNOlU=", s.sign(req, p));
        new AuthHeaderWriter().buildHeader("a+b=", req, p);
        // Only realm and oauth_ entries appear, in this fixed order rather than insertion order;
        // the signature is percent-encoded, "a+b=" becoming "a%2Bb%3D".
        assertEquals("OAuth realm=\"r\", oauth_consumer_key=\"key\", oauth_version=\"1.0\", oauth_signature_method=\"HMAC-SHA1\", "
                + "oauth_timestamp=\"1300000000\", oauth_nonce=\"abc\", oauth_signature=\"a%2Bb%3D\"",
                post.getFirstHeader("Authorization").getValue());
    }

    @Test public void missingConsumerKeyIsValidationError() {
        // A null consumer key makes sign fail validation.
        HttpRequestConsumer c = new HttpRequestConsumer(null, "s");
        c.setSigner(new HmacSha1Signer());
        assertThrows(ValidationException.class, () -> c.sign(new HttpPost("http://127.0.0.1/")));
    }
}
