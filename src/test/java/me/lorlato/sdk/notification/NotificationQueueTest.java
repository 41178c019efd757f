/*
 * Drives ViewQueue and its NotificationView on Robolectric's paused main looper: resources take
 * ids from enqueue, push shows a notification or a modal dialog, and idleFor advances looper time
 * to fire timeouts and delayed steps. Queue events are captured by a dynamic proxy as method name,
 * resource id and any second argument, so a whole event sequence compares as one string. Other
 * tests cover TextStyle parsing, notification layout from cached JSON, a layout resource or
 * defaults, WebView settings, and the dialog web client's page, destroy and SSL handling. The
 * @After method undoes the singleton state tests change.
 */
package me.lorlato.sdk.notification;

import static me.lorlato.api.KPManager.KPPosition.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import me.lorlato.api.KPManager;
import me.lorlato.api.KPResource;
import me.lorlato.sdk.R;
import me.lorlato.sdk.content.ContentCache;
import me.lorlato.sdk.notify.PendingView;
import me.lorlato.sdk.notify.ViewQueue;
import me.lorlato.sdk.webview.LegacyWebView;
import me.lorlato.sdk.webview.SecureWebView;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationQueueTest {
    /**
     * Field initializers run for each test instance, so every test gets a fresh activity, event
     * list, queue and notification view.
     */
    final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> ev = new ArrayList<>();
    final ViewQueue q = queue();
    final NotificationView n = q.getNotificationView();

    ViewQueue queue() {
        return new ViewQueue(a, new Handler(Looper.getMainLooper()), (ViewQueue.ViewEvents) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ViewQueue.ViewEvents.class}, (p, m, x) -> {
                    // onClosed for id 0 with expanded false records "onClosed0false";
                    // single-argument events record just name and id.
                    ev.add(m.getName() + ((PendingView) x[0]).getResource().getId() + (x.length > 1 ? x[1] : ""));
                    return null;
                }));
    }

    @After
    public void clean() {
        // KPManager and ContentCache are singletons, so a layout resource or cached file left
        // behind would change the next queue's notification view.
        KPManager.getInstance().setNotificationResource(0);
        ContentCache.getInstance().remove("notification_layout.json");
        ContentCache.getInstance().remove("notification_bg.png");
    }

    static KPResource res(ViewQueue q, KPManager.KPPosition p) {
        // Ids come from enqueue in call order, starting at 0 in each new queue, which is why
        // titles read "T0", "T1" and URLs end in the id.
        KPResource r = new KPResource(q.enqueue(new PendingView(5000)));
        r.position = p;
        r.title = "T" + r.getId();
        r.message = "M";
        r.url = "http://127.0.0.1/" + r.getId();
        return r;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static AlertDialog dlg() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static View part(int i) {
        // The dialog's view is a FrameLayout: child 0 is the WebView, child 1 the loading label.
        return ((FrameLayout) shadowOf(dlg()).getView()).getChildAt(i);
    }

    static WebViewClient client() {
        return shadowOf((WebView) part(0)).getWebViewClient();
    }

    static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void queueShowsViewsInTurn() {
        q.push(res(q, NOTIFICATION_TOP_CENTER));
        q.push(res(q, MODAL));
        // The modal waits while the first notification is showing, so no dialog exists yet.
        assertEquals("T0", text(n.titleView));
        assertNull(dlg());
        // 6000 ms passes the notification's timeout: it is removed, closed with expanded false,
        // and the modal for id 1 opens with its URL loaded. A modal's onLoaded waits for its page
        // to finish, so no onLoaded1 is logged.
        idle(6000);
        assertNull(n.container.getParent());
        assertTrue(dlg().isShowing());
        assertEquals("http://127.0.0.1/1", shadowOf((WebView) part(0)).getLastLoadedUrl());
        assertEquals("[onLoaded0, onClosed0false]", ev.toString());
    }

    @Test
    public void notificationShowsAndTapExpands() {
        KPResource r = res(q, NOTIFICATION_BOTTOM_CENTER);
        r.image = new ColorDrawable(Color.RED);
        q.push(r);
        assertNotNull(n.container.getParent());
        assertEquals("T0M", text(n.titleView) + text(n.messageView));
        assertSame(r.image, n.iconView.getDrawable());
        // A touch-down holds the notification, so it is still attached after the same 6000 ms that
        // closed it in the previous test.
        n.notificationView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(6000);
        assertNotNull(n.container.getParent());
        // A click expands it into the modal dialog, and the close is reported with expanded true.
        n.notificationView.performClick();
        idle(1000);
        assertNull(n.container.getParent());
        assertTrue(dlg().isShowing());
        assertEquals("[onLoaded0, onClosed0true]", ev.toString());
    }

    @Test
    public void toastLoadsPageAndDestroyviewClosesIt() {
        q.push(res(q, MODAL));
        // This notification waits behind the showing modal.
        q.push(res(q, NOTIFICATION_TOP_CENTER));
        WebView w = (WebView) part(0);
        TextView p = (TextView) part(1);
        assertEquals("http://127.0.0.1/0", shadowOf(w).getLastLoadedUrl());
        idle(1000);
        assertEquals("Loading...", text(p));
        client().onPageFinished(w, "http://127.0.0.1/0");
        // Finishing the loaded URL logs onLoaded0, hides the label and shows the WebView; the
        // label's text itself stays "Loading...".
        idle(10000);
        assertEquals("Loading...", text(p));
        assertEquals(View.GONE, p.getVisibility());
        assertEquals(View.VISIBLE, w.getVisibility());
        // The destroy URL is consumed (true), dismisses the dialog, reports onDismissed0, and lets
        // the waiting notification for id 1 show.
        assertTrue(client().shouldOverrideUrlLoading(w, "kiip://destroyview"));
        assertFalse(dlg().isShowing());
        assertEquals("T1", text(n.titleView));
        assertEquals("[onLoaded0, onLoaded1, onDismissed0]", ev.toString());
    }

    @Test
    public void textStyleFromJsonIsApplied() throws Exception {
        TextView t = new TextView(a);
        // Colours are given as a, r, g, b parts; the shadow keeps its alpha of 9.
        TextStyle.applyStyle(t, new TextStyle(new JSONObject(
                "{text:{size:20,style:'bold',color:{a:255,r:1,g:2,b:3}},shadow:{radius:2,dx:1,dy:3,color:{a:9,r:0,g:0,b:0}}}")));
        assertEquals(20f, t.getTextSize(), 0);
        assertEquals(Typeface.BOLD, t.getTypeface().getStyle());
        assertEquals(Color.rgb(1, 2, 3), t.getCurrentTextColor());
        assertEquals("2.0 1.0 3.0", t.getShadowRadius() + " " + t.getShadowDx() + " " + t.getShadowDy());
        assertEquals(Color.argb(9, 0, 0, 0), t.getShadowColor());
    }

    @Test
    public void webViewsEnableScriptStorageAndLocation() {
        // Both web view classes must turn on the same five settings.
        for (WebView w : new WebView[] {new SecureWebView(a), new LegacyWebView(a)}) {
            RoboWebSettings s = (RoboWebSettings) w.getSettings();
            assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled() && s.getDatabaseEnabled()
                    && s.getGeolocationEnabled() && s.getAppCacheEnabled());
        }
    }

    @Test
    public void pushRulesAndResetUnpauses() {
        // An id the queue never issued is refused, while null is accepted.
        assertFalse(q.push(new KPResource(7)));
        assertTrue(q.push(null));
        KPResource r = res(q, NOTIFICATION_TOP_CENTER);
        q.push(r);
        // Pushing the showing resource again returns true without a second onLoaded0, and the next
        // resource simply waits.
        assertTrue(q.push(r));
        q.push(res(q, NOTIFICATION_TOP_CENTER));
        assertEquals("[onLoaded0]", ev.toString());
        // reset takes the notification off screen without a close event, yet showNext shows id 0
        // again, and its timeout then closes it and shows id 1.
        q.reset();
        assertNull(n.container.getParent());
        q.showNext();
        assertEquals("T0", text(n.titleView));
        idle(6000);
        assertEquals("[onLoaded0, onLoaded0, onClosed0false, onLoaded1]", ev.toString());
    }

    @Test
    public void layoutSourcesAndBadJsonFallback() throws Exception {
        ContentCache c = ContentCache.getInstance();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        c.put("notification_bg.png", png.toByteArray());
        // Height 50 sets the view height, 'left' becomes Gravity.LEFT, title x becomes its left
        // margin and text size 15 its size; with no message entry the message view is not
        // attached.
        c.put("notification_layout.json", "{width:200,height:50,gravity:'left',title:{width:9,height:2,x:5,text:{size:15}}}".getBytes());
        NotificationView v = queue().getNotificationView();
        assertEquals(50, v.height);
        assertEquals(Gravity.LEFT, v.layoutParams.gravity);
        assertEquals(3, ((BitmapDrawable) v.notificationView.getBackground()).getBitmap().getWidth());
        assertEquals(5, ((RelativeLayout.LayoutParams) v.titleView.getLayoutParams()).leftMargin);
        assertEquals(15f, v.titleView.getTextSize(), 0);
        assertNull(v.messageView.getParent());
        // With a layout resource set, the view comes from it even though the JSON is still cached:
        // height 40 and the title's id follow the resource.
        KPManager.getInstance().setNotificationResource(R.layout.kp_test_notification);
        ViewQueue q2 = queue();
        v = q2.getNotificationView();
        assertEquals(40, v.height);
        q2.push(res(q2, NOTIFICATION_TOP_CENTER));
        assertEquals(R.id.kp_notification_title, v.titleView.getId());
        assertEquals("T0", text(v.titleView));
        assertNotNull(v.container.getParent());
        // A platform layout without the SDK's ids still lets the notification show.
        KPManager.getInstance().setNotificationResource(android.R.layout.simple_list_item_2);
        q2 = queue();
        q2.push(res(q2, NOTIFICATION_TOP_CENTER));
        assertNotNull(q2.getNotificationView().container.getParent());
        KPManager.getInstance().setNotificationResource(0);
        // This JSON has only a height, so the view falls back to defaults (height 59, centered)
        // and both cached entries are removed.
        c.put("notification_layout.json", "{height:50}".getBytes());
        v = queue().getNotificationView();
        assertEquals(59, v.height);
        assertEquals(Gravity.CENTER, v.layoutParams.gravity);
        assertNull(c.getString("notification_layout.json"));
        assertNull(c.getImage("notification_bg.png"));
    }

    @Test
    public void textStyleWordsAndDefaults() throws Exception {
        assertEquals(Typeface.ITALIC, style("{size:1,style:'italic'}").style);
        // Style words are matched without regard to case, so 'Bold_Italic' works.
        assertEquals(Typeface.BOLD_ITALIC, style("{size:1,style:'Bold_Italic'}").style);
        // The concatenation yields {text:{size:1},shadow:{...}}; missing style and colour give
        // NORMAL and black, and a zero shadow radius is replaced by a positive one. Without size,
        // parsing throws JSONException.
        TextStyle s = style("{size:1},shadow:{radius:0,dx:0,dy:0}");
        assertEquals(Typeface.NORMAL, s.style);
        assertEquals(Color.BLACK, s.color);
        assertTrue(s.shadow.radius > 0);
        assertThrows(JSONException.class, () -> style("{style:'bold'}"));
    }

    static TextStyle style(String text) throws JSONException {
        return new TextStyle(new JSONObject("{text:" + text + "}"));
    }

    @Test
    public void sslErrorsCancelAndOtherPagesChangeNothing() {
        q.push(res(q, MODAL));
        WebView w = (WebView) part(0);
        // A finished URL other than the loaded one leaves the label visible and the WebView
        // invisible.
        client().onPageFinished(w, "http://127.0.0.1/x");
        // Any other URL under the same scheme is not consumed and leaves the dialog open.
        assertFalse(client().shouldOverrideUrlLoading(w, "kiip://other"));
        assertEquals(View.VISIBLE, part(1).getVisibility());
        assertEquals(View.INVISIBLE, w.getVisibility());
        assertTrue(dlg().isShowing());
        int[] c = {0};
        SslErrorHandler h = new SslErrorHandler() {
            @Override
            public void cancel() {
                c[0]++;
            }
        };
        // The dialog's client and a fresh SecureWebView's client both cancel on an SSL error, so
        // the count reaches 2 and no queue event is fired.
        client().onReceivedSslError(w, h, null);
        shadowOf(new SecureWebView(a)).getWebViewClient().onReceivedSslError(w, h, null);
        assertEquals(2, c[0]);
        assertEquals("[]", ev.toString());
    }
}
