/*
 * Walks a host app through three SDK pieces under Robolectric and prints what each produces. An
 * AdWallController is bound to a WebView whose loadUrl prints instead of loading, is given a
 * package list and shows the coin count, and is then unregistered. A ViewQueue shows one
 * notification resource and is reset. Finally a SignedPostTask posts to a LocalServer, and the
 * Authorization header the server recorded is printed. Idling the main looper after each part runs
 * posted UI work before the next step.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.jalladex.adwall.AdWallController;

import me.lorlato.api.KPManager;
import me.lorlato.api.KPResource;
import me.lorlato.sdk.http.HttpTask;
import me.lorlato.sdk.http.SignedPostTask;
import me.lorlato.sdk.notify.PendingView;
import me.lorlato.sdk.notify.ViewQueue;
import me.lorlato.sdk.signing.HmacSha1Signer;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.LocalServer;

/** A host app's part, run under Robolectric: mvn -B test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The ad wall: the page's WebView gets the controller as its JavaScript interface.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game";
        // Version 3 against the 4 sent below is the outdated case, which AdWallControllerTest maps
        // to state 3; "com.example.other" is not installed and gets no change call there.
        installed.versionCode = 3;
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // With the source "fromFloating", showCoin reads the "coins" key of these preferences, so
        // the page gets coin('120').
        activity.getSharedPreferences("ad", 0).edit().putInt("coins", 120).commit();
        // Overriding loadUrl records each javascript: call the controller makes, so the output
        // shows what the page would run.
        WebView page = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                System.out.println("page got: " + url);
            }
        };
        AdWallController wall = new AdWallController(activity, page, "fromFloating");
        // Page scripts reach the same methods as the direct calls below under the name "wall".
        page.addJavascriptInterface(wall, "wall");
        wall.send("com.example.game,com.example.other", "4,1");
        wall.showCoin();
        // The controller posts its page calls to the main looper, so they run here, before the
        // receiver is dropped.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the state-change broadcast receiver the controller registered, so later broadcasts
        // reach nothing.
        wall.unregisterReceiver();

        // The rewards SDK: one notification through the queue.
        ViewQueue queue = new ViewQueue(activity, new Handler(Looper.getMainLooper()), new ViewQueue.ViewEvents() {
            public void onLoaded(PendingView view) { System.out.println("app heard: loaded " + view.getResource().title); }
            public void onClosed(PendingView view, boolean expanded) { System.out.println("app heard: closed, expanded " + expanded); }
            public void onClicked(PendingView view) { System.out.println("app heard: clicked"); }
            public void onRewarded(PendingView view) { System.out.println("app heard: rewarded"); }
            public void onDismissed(PendingView view) { System.out.println("app heard: dismissed"); }
            public void onFailed(PendingView view) { System.out.println("app heard: failed"); }
            public void onExpired(PendingView view) { System.out.println("app heard: expired"); }
        });
        // The resource's id comes from enqueue; the queue's tests show push refuses a resource
        // whose id it never issued.
        KPResource reward = new KPResource(queue.enqueue(new PendingView(3000)));
        reward.position = KPManager.KPPosition.NOTIFICATION_TOP_CENTER;
        reward.title = "Level up!";
        reward.message = "You earned a reward";
        queue.push(reward);
        // push shows the top-center notification; idling delivers the posted callbacks such as
        // onLoaded.
        shadowOf(Looper.getMainLooper()).idle();
        queue.reset();

        // A signed POST to a local server.
        LocalServer server = new LocalServer(200, "ok".getBytes("UTF-8"));
        // A one-element array, so the anonymous listener can set the flag the wait below polls.
        final boolean[] done = new boolean[1];
        // The "level=2" query and the "points" body pair both feed the signature, and "secret"
        // forms the HMAC key, as SdkHttpTest checks.
        new SignedPostTask(new DefaultHttpClient(), server.url("/reward?level=2"), "key", "secret", new HmacSha1Signer())
                .addPostParam("points", "50")
                .setListener(new HttpTask.ResultListener() {
                    public void onSuccess(HttpTask task) { done[0] = true; }
                    public void onFailure(HttpTask task) { done[0] = true; }
                })
                .execute();
        // Both callbacks set the flag, so the wait also ends when the request fails.
        LocalServer.awaitMain(() -> done[0]);
        server.stop();
        // The server queues each request it handled, so take still returns it after stop; the
        // header begins "OAuth ".
        System.out.println("server got Authorization: " + server.requests.take().headers.getFirst("Authorization"));
    }
}
