/*
 * Builds a WebView with JavaScript enabled, plus database, geolocation, app cache and DOM storage
 * where the API level allows. It reuses SecureWebView's nested setting helpers, and its
 * constructor matches SecureWebView's step for step.
 */
package me.lorlato.sdk.webview;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView preconfigured for Kiip content, sharing the settings helpers of {@link SecureWebView}.
 */
public final class LegacyWebView extends WebView {

    public LegacyWebView(Context context) {
        super(context, null);
        final WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        // These SDK_INT checks keep the setters from being called on platforms older than API
        // levels 5 and 7.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            SecureWebView.ApiLevel5Settings.setDatabase(settings, true);
            SecureWebView.ApiLevel5Settings.setGeolocation(settings, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            SecureWebView.ApiLevel7Settings.setAppCache(settings, true);
            SecureWebView.ApiLevel7Settings.setDomStorage(settings, true);
        }
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.setWebViewClient(new SecureWebViewClient());
        this.setWebChromeClient(new SecureWebChromeClient());
    }
}
