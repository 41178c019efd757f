package me.lorlato.sdk.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Default client of the SDK's web views.
 */
final class SecureWebViewClient extends WebViewClient {

    /**
     * Refuses to load content whose certificate fails validation.
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
