package me.lorlato.sdk.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.lorlato.sdk.notify.PendingView;
import me.lorlato.sdk.webview.SecureWebView;

/**
 * Displays the content page of a notification in a modal dialog.
 */
public final class ToastView {

    /**
     * Tracks events of interest for the scope of a toast.
     */
    public interface ToastListener {
        void onViewClicked(PendingView view);

        void onViewRewarded(PendingView view);

        /**
         * Fires when the toast is dismissed, not when it is only removed.
         */
        void onViewDismissed(PendingView view);

        void onViewFailed(PendingView view);

        void onViewExpired(PendingView view);

        /**
         * Fires when the content page has finished loading.
         */
        void onPageLoaded(PendingView view);
    }

    /**
     * Delay before the loading text shows, in milliseconds.
     */
    static final long DEFAULT_MESSAGE_DELAY = 1000;
    /**
     * Delay before the still-loading text shows, in milliseconds.
     */
    static final long SLOW_LOADING_DELAY = 10000;

    /**
     * Must be set through setNotification before show.
     */
    PendingView content;
    /**
     * Handler used to schedule the progress texts.
     */
    Handler handler;
    /**
     * Workflow listener.
     */
    ToastListener listener;
    /**
     * Holds the web view and the progress text.
     */
    AlertDialog dialog;
    /**
     * Shows the content page. Hidden until the page has loaded.
     */
    WebView webView;
    /**
     * Shows the progress text while the page loads.
     */
    TextView progressView;
    /**
     * When the current load started, in milliseconds.
     */
    long loadStartTime;
    /**
     * Shows the loading text. Canceled when the page loads or the toast is removed.
     */
    final Runnable defaultMessageRunnable = new Runnable() {
        @Override
        public void run() {
            progressView.setText("Loading...");
        }
    };
    /**
     * Shows the still-loading text. Canceled when the page loads or the toast is removed.
     */
    final Runnable slowLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            progressView.setText("Still loading...");
        }
    };

    public ToastView(Activity activity, Handler handler, ToastListener listener) {
        this.handler = handler;
        this.listener = listener;

        this.webView = new SecureWebView(activity);
        this.webView.setWebViewClient(new KiipWebViewClient(this));
        this.progressView = new TextView(activity);

        FrameLayout layout = new FrameLayout(activity);
        layout.addView(this.webView);
        layout.addView(this.progressView);
        // Not cancelable, so the dialog only closes through dismiss and the queue hears about it.
        this.dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogClickListener(this))
                .create();
    }

    public final void setNotification(PendingView content) {
        this.content = content;
    }

    /**
     * Shows the dialog and starts loading the content page.
     */
    public final void show() {
        this.webView.setVisibility(View.INVISIBLE);
        this.progressView.setText("");
        this.progressView.setVisibility(View.VISIBLE);
        this.handler.postDelayed(this.defaultMessageRunnable, DEFAULT_MESSAGE_DELAY);
        this.handler.postDelayed(this.slowLoadingRunnable, SLOW_LOADING_DELAY);
        this.dialog.show();
        this.loadStartTime = System.currentTimeMillis();
        this.webView.loadUrl(this.content.getUrl());
    }

    /**
     * Removes the toast and tells the listener.
     */
    public final void dismiss() {
        remove();
        this.listener.onViewDismissed(this.content);
    }

    /**
     * Cancels the progress texts and closes the dialog. The listener hears nothing.
     */
    public final void remove() {
        this.handler.removeCallbacks(this.defaultMessageRunnable);
        this.handler.removeCallbacks(this.slowLoadingRunnable);
        this.dialog.dismiss();
    }
}
