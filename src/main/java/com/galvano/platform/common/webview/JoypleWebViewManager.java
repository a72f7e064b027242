/*
 * Opens an in-app web page activity and reports how it ended. Each public entry point builds a
 * Bundle under the key constants below and passes it to showWebViewWithBundle. That method starts
 * the activity for a result through ActivityResultHelper and turns the result code into a
 * JoypleWebViewInfo. An Apple login result becomes an APPLE_LOGIN event carrying a token, and any
 * other code becomes CLOSE_VIEW. A non-null callback always receives a success result. If the
 * activity class cannot be loaded, only a stack trace is printed and the callback is never
 * invoked.
 */
package com.galvano.platform.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.JoypleUtil;

public class JoypleWebViewManager {
    /**
     * The activity is loaded by this string through Class.forName. Moving or renaming that class
     * without changing this value means the view never opens, and no result arrives.
     */
    public static final String JOYPLE_WEBVIEW_ACTIVITY = "com.galvano.platform.common.webview.JoypleWebViewActivity";

    /**
     * These string values are the Intent extra keys, so changing a value changes the key the web
     * view activity receives.
     */
    public static final String JOYPLE_WEBVIEW_TITLE_PARAM_KEY = "joyple_webview_title";
    public static final String JOYPLE_WEBVIEW_URL_PARAM_KEY = "joyple_webview_url";
    public static final String JOYPLE_WEBVIEW_ENABLE_EXIT_BUTTON_PARAM_KEY = "joyple_webview_enable_exit_buttion";
    public static final String JOYPLE_WEBVIEW_ENABLE_LOADING_BAR_PARAM_KEY = "joyple_webview_enable_loading_bar";
    public static final String JOYPLE_WEBVIEW_ENABLE_BACK_BUTTON_PARAM_KEY = "joyple_webview_enable_back_buttion";
    public static final String JOYPLE_WEBVIEW_HTTP_METHOD = "joyple_webview_http_method";
    public static final String JOYPLE_WEBVIEW_PARAMETER = "joyple_webview_parameter";
    public static final String JOYPLE_WEBVIEW_HEADERS = "joyple_webview_headers";
    public static final String JOYPLE_WEBVIEW_APPLE_LOGIN = "joyple_webview_apple_login";

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleWebViewManager.class);

    /**
     * Holder-class singleton: the JVM creates the instance once, during class initialization, on
     * the first call.
     */
    public static JoypleWebViewManager GetInstance() {
        return JoypleWebViewHolder.INSTANCE;
    }

    private static final class JoypleWebViewHolder {
        public static final JoypleWebViewManager INSTANCE = new JoypleWebViewManager();
    }

    /**
     * Same as the full overload, with the back button always enabled.
     */
    public void showWebView(Activity activity, boolean isLoadingBar, String url, String title, IJoypleResultCallback<JoypleWebViewInfo> success){
        showWebView(activity, isLoadingBar, true, url, title, success);
    }


    /**
     * Sets only display options, URL and title, and never the Apple login flag. The result
     * therefore normally ends as CLOSE_VIEW, unless the activity returns the Apple login code.
     */
    public void showWebView(Activity activity, boolean isLoading, boolean isBackButton, String url, String title, IJoypleResultCallback<JoypleWebViewInfo> success){
        Bundle bundle= new Bundle();
        bundle.putBoolean(JOYPLE_WEBVIEW_ENABLE_LOADING_BAR_PARAM_KEY, isLoading);
        bundle.putBoolean(JOYPLE_WEBVIEW_ENABLE_BACK_BUTTON_PARAM_KEY, isBackButton);
        bundle.putString(JOYPLE_WEBVIEW_URL_PARAM_KEY, url);
        bundle.putString(JOYPLE_WEBVIEW_TITLE_PARAM_KEY, title);
        showWebViewWithBundle(activity, bundle, success);
    }

    /**
     * Puts only the URL and the Apple flag in the Bundle. The title, loading bar and back button
     * keys are absent, so the activity sees them as missing.
     */
    public void showWebViewByAppleLogin(Activity activity, String url, IJoypleResultCallback<JoypleWebViewInfo> success){
        Bundle bundle= new Bundle();
        bundle.putString(JOYPLE_WEBVIEW_URL_PARAM_KEY, url);
        bundle.putBoolean(JOYPLE_WEBVIEW_APPLE_LOGIN, true);
        showWebViewWithBundle(activity, bundle, success);
    }

    private void showWebViewWithBundle(Activity activity, Bundle bundle, IJoypleResultCallback<JoypleWebViewInfo> success){
        try {
            Intent intent = new Intent(activity, Class.forName(JOYPLE_WEBVIEW_ACTIVITY));
            intent.putExtras(bundle);
            // Request code 15013 identifies this launch to ActivityResultHelper.
            ActivityResultHelper.startActivityForResult(activity, 15013, intent
                    , new ActivityResultHelper.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {

                            JoypleWebViewInfo webViewInfo = new JoypleWebViewInfo();
                            // Apple login is recognised by comparing the result code with the
                            // Apple login type value, not with RESULT_OK.
                            if( resultCode == AuthType.APPLE.getLoginType() ) {
                                webViewInfo.event = JoypleWebViewInfo.eWebViewEvent.APPLE_LOGIN;

                                final String token = data.getStringExtra("Token");
                                // A missing token becomes an empty string rather than null, so
                                // APPLE_LOGIN data is never null, while CLOSE_VIEW data always is.
                                if( token != null ) {
                                    webViewInfo.data = token;
                                } else {
                                    webViewInfo.data = "";
                                }
                            } else {
                                // Every other result code, including a user cancel, is reported as
                                // a closed view, still wrapped in a success result.
                                webViewInfo.event = JoypleWebViewInfo.eWebViewEvent.CLOSE_VIEW;
                                webViewInfo.data = null;
                            }

                            // The callback may be null, in which case the result is dropped.
                            if(success != null ) {
                                success.onResult(JoypleResult.GetSuccessResult(webViewInfo));
                            }
                        }
                    });
        } catch (ClassNotFoundException e) {
            // The exception is only printed, so the caller gets no callback.
            e.printStackTrace();
        }
    }
}
