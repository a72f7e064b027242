package com.galvano.platform.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galvano.platform.GalvanoConfig;
import com.galvano.platform.common.AuthType;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's web view screen, started by JoypleWebViewManager with the extras it names: a title
 * bar with the title and a close button, the page, and a loading bar while a page loads when
 * asked for.
 * Closing ends with RESULT_CANCELED. A page that signs in with Apple hands over the token by
 * navigating to joyple://apple_login?token=...; the screen then ends with the Apple login type as
 * result code and the token in the "Token" extra.
 */
public class JoypleWebViewActivity extends Activity {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleWebViewActivity.class);

    private static final String APPLE_LOGIN_SCHEME = "joyple";
    private static final String APPLE_LOGIN_HOST = "apple_login";

    private WebView mWebView;
    private View mLoadingBar;
    private boolean mEnableLoadingBar;
    private boolean mEnableBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(GalvanoConfig.getWebviewOrientation().getActivityOrientation());
        setContentView(JR.layout("joyple_webview"));

        Intent intent = getIntent();
        mEnableLoadingBar = intent.getBooleanExtra(JoypleWebViewManager.JOYPLE_WEBVIEW_ENABLE_LOADING_BAR_PARAM_KEY, false);
        // Only the manager's back-button form sets this; the Apple login form keeps the back key.
        mEnableBackButton = intent.getBooleanExtra(JoypleWebViewManager.JOYPLE_WEBVIEW_ENABLE_BACK_BUTTON_PARAM_KEY, true);

        ((TextView) findViewById(JR.id("joyple_webview_title"))).setText(intent.getStringExtra(JoypleWebViewManager.JOYPLE_WEBVIEW_TITLE_PARAM_KEY));
        findViewById(JR.id("joyple_webview_close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLoadingBar = findViewById(JR.id("joyple_webview_loading_bar"));

        mWebView = (WebView) findViewById(JR.id("joyple_webview"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (APPLE_LOGIN_SCHEME.equals(uri.getScheme()) && APPLE_LOGIN_HOST.equals(uri.getHost())) {
                    JoypleLogger.d(TAG + "Apple login finished");
                    setResult(AuthType.APPLE.getLoginType(), new Intent().putExtra("Token", uri.getQueryParameter("token")));
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mEnableLoadingBar) {
                    mLoadingBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mLoadingBar.setVisibility(View.GONE);
            }
        });

        loadPage(intent);
    }

    /**
     * GET carries the parameters in the query and the headers with the request; POST sends the
     * parameters as a form body.
     */
    private void loadPage(Intent intent) {
        String url = intent.getStringExtra(JoypleWebViewManager.JOYPLE_WEBVIEW_URL_PARAM_KEY);
        Bundle parameters = intent.getBundleExtra(JoypleWebViewManager.JOYPLE_WEBVIEW_PARAMETER);
        JoypleLogger.d(TAG + "loadPage() url = %s", url);

        if ("POST".equals(intent.getStringExtra(JoypleWebViewManager.JOYPLE_WEBVIEW_HTTP_METHOD))) {
            String body = appendParameters(new Uri.Builder(), parameters).build().getEncodedQuery();
            mWebView.postUrl(url, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
            return;
        }

        Map<String, String> headers = new HashMap<>();
        Bundle headersBundle = intent.getBundleExtra(JoypleWebViewManager.JOYPLE_WEBVIEW_HEADERS);
        if (headersBundle != null) {
            for (String key : headersBundle.keySet()) {
                headers.put(key, headersBundle.getString(key));
            }
        }
        mWebView.loadUrl(appendParameters(Uri.parse(url).buildUpon(), parameters).build().toString(), headers);
    }

    private static Uri.Builder appendParameters(Uri.Builder builder, Bundle parameters) {
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                builder.appendQueryParameter(key, parameters.getString(key));
            }
        }
        return builder;
    }

    @Override
    public void onBackPressed() {
        if (!mEnableBackButton) {
            return;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
