/*
 * Builds a WebView with JavaScript always enabled, and turns on the database, geolocation, app
 * cache and DOM storage settings behind API-level checks. The nested helpers wrap the settings
 * calls and are shared with LegacyWebView.
 */
package me.lorlato.sdk.webview;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView preconfigured for Kiip content: JavaScript, database, geolocation, app cache and DOM
 * storage are enabled where the platform supports them.
 */
public final class SecureWebView extends WebView {

    public SecureWebView(Context context) {
        // A null attribute set means this view is built only from code, not inflated from XML
        // attributes.
        super(context, null);
        final WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            ApiLevel5Settings.setDatabase(settings, true);
            ApiLevel5Settings.setGeolocation(settings, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            ApiLevel7Settings.setAppCache(settings, true);
            ApiLevel7Settings.setDomStorage(settings, true);
        }
        // Inside-overlay scroll bars are drawn over the content and do not take layout space.
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.setWebViewClient(new SecureWebViewClient());
        this.setWebChromeClient(new SecureWebChromeClient());
    }

    /**
     * Settings available from API level 7.
     */
    static class ApiLevel7Settings {
        /**
         * Private constructor: the class holds only static setters and is never instantiated.
         */
        private ApiLevel7Settings() { }

        /**
         * Each setter forwards its flag unchanged. Both web view constructors call these only
         * after their matching SDK_INT check.
         */
        static void setAppCache(WebSettings settings, boolean enabled) {
            settings.setAppCacheEnabled(enabled);
        }

        static void setDomStorage(WebSettings settings, boolean enabled) {
            settings.setDomStorageEnabled(enabled);
        }
    }

    /**
     * Settings available from API level 5.
     */
    static class ApiLevel5Settings {
        /**
         * Private constructor for a holder of static setters only.
         */
        private ApiLevel5Settings() { }

        static void setDatabase(WebSettings settings, boolean enabled) {
            settings.setDatabaseEnabled(enabled);
        }

        static void setGeolocation(WebSettings settings, boolean enabled) {
            settings.setGeolocationEnabled(enabled);
        }
    }
}
