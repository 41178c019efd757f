package me.lorlato.sdk.notification;

import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Processes requests to navigate the web view associated with a Kiip notification.
 */
final class KiipWebViewClient extends WebViewClient {

    private ToastView owner;

    /**
     * Initializes a new instance of the {@link KiipWebViewClient} class.
     */
    KiipWebViewClient(ToastView owner) {
        this.owner = owner;
    }

    /**
     * Refuses to load content whose certificate fails validation.
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling means a page with any certificate error does not load.
        handler.cancel();
    }

    /**
     * Determines whether to override the {@link WebView} response per target url or not.
     * <p/>
     * A kiip://destroyview url dismisses the Kiip modal and is consumed. Otherwise the url loads
     * as usual.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri target;
        try {
            // Uri.parse throws on a null url. That url is then left for the web view to handle as
            // usual.
            target = Uri.parse(url);
        } catch (NullPointerException e) {
            Log.e("Kiip", "Unable to parse url: " + url, e);
            return false;
        }

        // Otherwise we send the url as usual.
        if (!("kiip".equals(target.getScheme()) && "destroyview".equals(target.getHost()))) {
            return false;
        }

        // Dismiss the notification modal
        this.owner.webView.clearView();
        this.owner.dismiss();

        if (target.getQueryParameter("swarm") == null) {
            target.getQueryParameter("content");
            try {
                Integer.parseInt(target.getQueryParameter("quantity"));
            } catch (NumberFormatException e) {
            }
            target.getQueryParameter("transaction_id");
            target.getQueryParameter("signature");
        }
        return true;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // if the web view has signaled that the rendering is done
        if (url.equals(this.owner.content.getUrl())) {
            // hide the progress view
            this.owner.progressView.setVisibility(View.GONE);
            // cancel the pending load callbacks
            this.owner.handler.removeCallbacks(this.owner.defaultMessageRunnable);
            // Both pending load callbacks are cancelled, so the default or slow-loading message
            // cannot appear after the page has loaded.
            this.owner.handler.removeCallbacks(this.owner.slowLoadingRunnable);
            // make the view visible and give it focus
            view.setVisibility(View.VISIBLE);
            // The view is made visible before it requests focus, because a view that is not
            // visible cannot take focus.
            view.requestFocus();
            // jump to the #display anchor
            view.loadUrl("javascript:window.location.hash=\"#display\";");
            // clean up for next time
            view.clearHistory();
            // report the load time
            this.owner.content.setLoadTime(System.currentTimeMillis() - this.owner.loadStartTime);
            this.owner.listener.onPageLoaded(this.owner.content);
        }
    }
}
