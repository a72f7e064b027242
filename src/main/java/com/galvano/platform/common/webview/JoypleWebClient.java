/*
 * Forwards a web view's page-start, page-finish and error callbacks to the listener given at
 * construction. Page start and finish run the WebViewClient defaults first. The error callbacks go
 * only to the listener. Every callback calls the listener, so it has to be non-null.
 */
package com.galvano.platform.common.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient that hands the page events of a web view to a listener.
 */
public class JoypleWebClient extends WebViewClient {

    public interface WebEventListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        /**
         * The older error form, with an integer error code and the failing URL as text.
         */
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        /**
         * The request-based error form, which also covers subresources of a page.
         */
        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

        /**
         * Called when the server answers with an HTTP error status.
         */
        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
    }

    private final WebEventListener mListener;

    /**
     * The activity may be null; the listener gets every event.
     */
    public JoypleWebClient(Activity activity, WebEventListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mListener.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mListener.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The default handling is not called here, so only the listener reacts to the error.
        mListener.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        mListener.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        mListener.onReceivedHttpError(view, request, errorResponse);
    }
}
