package me.lorlato.sdk.webview;

import android.webkit.WebChromeClient;

/**
 * Default chrome client of the SDK's web views; it keeps the platform behaviour.
 */
final class SecureWebChromeClient extends WebChromeClient {
}
