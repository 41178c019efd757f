package com.jalladex.adwall;

import static android.content.DialogInterface.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.LocalServer.awaitMain;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import com.jalladex.download.DownloadRegistry;
import com.jalladex.ser.BWS;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import lib.download.file.ApkPathResolver;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import support.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AdWallControllerTest {
	static final byte[] APK = "apk".getBytes();
	static final String MD5 = "44b7d352026ef7177875a6cb619d638f";
	Activity a;
	SharedPreferences p;
	List<String> urls = new ArrayList<>();
	AdWallController c;

	@Before
	public void setUp() {
		a = Robolectric.buildActivity(Activity.class).setup().get();
		p = a.getSharedPreferences("ad", 0);
		p.edit().putInt("coins", 7).putInt("buycoins", 8).putInt("maxcoins", 5).commit();
		c = ctl("fromFloating");
	}

	AdWallController ctl(String src) {
		return new AdWallController(a, new WebView(a) {
			public void loadUrl(String u) { urls.add(u); }
		}, src);
	}

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
	static String toast() { return ShadowToast.getTextOfLatestToast(); }
	static String js(String s) { return s.replace(":", "\\u003a").replace("/", "\\u002f"); }
	Intent started() { idle(); return shadowOf(a).getNextStartedActivity(); }

	void install(String pkg, int v) {
		PackageInfo i = new PackageInfo();
		i.packageName = pkg;
		i.versionCode = v;
		i.applicationInfo = new ApplicationInfo();
		i.applicationInfo.packageName = pkg;
		shadowOf(a.getPackageManager()).installPackage(i);
	}

	void download(String u, String md5) { c.downloadApk(u, "p", md5, "t", "1", "2", "3"); }

	void state(int s) {
		AdWallDownloadInfo i = new AdWallDownloadInfo();
		i.packagename = "p";
		i.state = s;
		a.sendBroadcast(new Intent(a.getPackageName() + "action_ad_state_changed").putExtra("adwallstateinfo", i));
		idle();
	}

	@Test
	public void send() {
		install("a.cur", 5);
		install("b.old", 4);
		c.send("a.cur,,b.old,c.none", "5,9,6,1");
		idle();
		assertEquals(asList("javascript:change('','a.cur',2)", "javascript:change('','b.old',3)", "javascript:coin('7')"), urls);
	}

	@Test
	public void downloadApk() throws Exception {
		LocalServer s = new LocalServer(200, APK);
		String u = s.url("/ok.apk");
		download(u, MD5);
		awaitMain(() -> urls.contains("javascript:change('" + js(u) + "','p',1)"));
		assertEquals("下载完成", toast());
		assertArrayEquals(APK, Files.readAllBytes(new File(ApkPathResolver.getDefaultPath(u)).toPath()));
		s.stop();
	}

	@Test
	public void installApk() {
		c.installApk("http://127.0.0.1/d/i.apk", "p");
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.fromFile(new File(ApkPathResolver.getDefaultPath("http://127.0.0.1/d/i.apk"))), i.getData());
		assertEquals("application/vnd.android.package-archive", i.getType());
	}

	@Test
	public void openApk() {
		ComponentName cn = new ComponentName("o.p", "o.p.Main");
		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		pm.addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(cn, f);
		c.openApk("", "o.p");
		assertEquals(cn, started().getComponent());
	}

	@Test
	public void uninstallApk() {
		c.uninstallApk("", "u.p");
		Intent i = started();
		assertEquals(Intent.ACTION_DELETE, i.getAction());
		assertEquals("package:u.p", i.getDataString());
	}

	@Test
	public void change() {
		c.change("a'b", "p k", 1);
		idle();
		assertEquals(asList("javascript:change('a\\u0027b','p\\u0020k',1)"), urls);
	}

	@Test
	public void showCoin() {
		c.showCoin();
		ctl("other").showCoin();
		idle();
		assertEquals(asList("javascript:coin('7')", "javascript:coin('8')"), urls);
	}

	@Test
	public void finish() {
		c.finish();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void remove() {
		c.remove();
		idle();
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().matches("(?s).*5.*：7"));
		d.getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(p.getBoolean("adremoved", false));
		assertTrue(a.isFinishing());
		assertEquals(BWS.class.getName(), shadowOf(a.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void stateBroadcast() {
		state(4);
		assertEquals(asList("javascript:change('','p',2)", "javascript:coin('7')"), urls);
	}

	@Test
	public void failedDownloadsLeaveNoFile() throws Exception {
		LocalServer s = new LocalServer(200, APK);
		String u = s.url("/bad.apk");
		download(u, "0" + MD5.substring(1));
		awaitMain(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("下载中断", toast());
		assertFalse(new File(ApkPathResolver.getDefaultPath(u)).exists());
		assertNull(DownloadRegistry.getAdDownloader(u));
		s.stop();
		download(s.url("/gone.apk"), MD5);
		awaitMain(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("下载中断", toast());
	}

	@Test
	public void secondCallWhileDownloadingIsQueued() throws Exception {
		CountDownLatch go = new CountDownLatch(1);
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		h.createContext("/", x -> {
			try { go.await(); } catch (InterruptedException e) {}
			x.sendResponseHeaders(200, APK.length);
			x.getResponseBody().write(APK);
			x.close();
		});
		h.start();
		String u = "http://127.0.0.1:" + h.getAddress().getPort() + "/q.apk";
		download(u, MD5);
		download(u, MD5);
		idle();
		assertEquals("已在下载队列", toast());
		go.countDown();
		awaitMain(() -> "下载完成".equals(toast()));
		h.stop(0);
	}

	@Test
	public void removeNeedsYesAndEnoughCoins() {
		c.remove();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
		p.edit().putInt("coins", 3).commit();
		c.remove();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("您的积分不足", toast());
		assertFalse(p.contains("adremoved") || a.isFinishing());
		assertNull(shadowOf(a.getApplication()).getNextStoppedService());
	}

	@Test
	public void otherStatesAndUnregisteredChangeNothing() {
		state(3);
		c.unregisterReceiver();
		state(4);
		assertEquals(asList(), urls);
	}
}
