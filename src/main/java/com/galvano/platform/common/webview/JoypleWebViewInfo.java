package com.galvano.platform.common.webview;

/**
 * What the web view screen ended with: an Apple sign-in with its token in data, or a plain close
 * with null data.
 */
public class JoypleWebViewInfo {

    public enum eWebViewEvent {
        APPLE_LOGIN,
        CLOSE_VIEW
    }

    public eWebViewEvent event;
    public String data;
}
