/*
 * Plays a rewarded video ad in a host activity, with a SurfaceView for the video and a transparent
 * HTML WebView overlay on top that drives the controls. render must come first: it prepares the
 * MediaPlayer and reports loading success or failure exactly once, guarded by mLoadingCallbackLock
 * and mbCallbackFinish, with a 15 second timeout. The activity then forwards its lifecycle through
 * IIAAActivityListener: onCreate builds the views, and the page-finished event starts playback and
 * a one-second timer that pushes the play position into the page. Page messages go through the
 * "JoypleData" JavaScript bridge for close, mute, reward and store actions.
 */
package com.galvano.platform.iaa.joyple.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.webview.JoypleWebClient;
import com.galvano.platform.iaa.JoypleIAAData;
import com.galvano.platform.iaa.JoypleIAAServerApi;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RewardedAdView implements IIAAActivityListener {

    private static final String TAG = JoypleUtil.GetClassTagName(RewardedAdView.class);

    private final String mUniqId;
    private Activity mActivity;

    private SurfaceView mSurfaceView;
    private WebView mWebView;
    private MediaPlayer mMediaPlayer;
    private Timer mMovieTimer;
    private Timer mLoadingTimer;

    /**
     * Guards mbCallbackFinish and the loading callback, which the prepare, buffering, error and
     * timeout paths can each try to fire from different threads.
     */
    private final Object mLoadingCallbackLock = new Object();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final JoypleIAAData mJoypleIAAData;

    private boolean mbISMute;
    /**
     * Game-configured volume, kept so that unmuting can restore it.
     */
    private float mVolume;
    /**
     * Milliseconds to wait for loading before failing with -5011.
     */
    private static final int VIDEO_TIME_OUT_VALUE = 15000;
    /**
     * Set once the overlay page has loaded; onResume may only restart playback after this.
     */
    private boolean mbWebViewLoadingFinish = false;
    private boolean mbVideoFinish = false;
    private boolean mbVideoPrepared = false;
    /**
     * True once the loading callback has fired, so later prepare, buffering, error or timeout
     * events are ignored.
     */
    private boolean mbCallbackFinish = false;

    public RewardedAdView(String uniqId, JoypleIAAData joypleIAAData) {
        mUniqId = uniqId;
        mJoypleIAAData = joypleIAAData;
        mVolume = JoypleGameInfoManager.GetInstance().getIAAVolume();
        // A configured volume of exactly 0 starts the ad muted; the mute toggle later treats this
        // case specially.
        if (mVolume == 0) {
            mbISMute = true;
        } else {
            mbISMute = false;
        }

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setVolume(mVolume, mVolume);
    }

    /**
     * Starts asynchronous loading of the video URL and reports the id on success, or -5004 or
     * -5011 on failure. Every listener is attached before prepareAsync, so no event can be missed.
     */
    public void render(Context context, IJoypleResultCallback<String> callback) {
        try {
            JoypleLogger.d(TAG + "Video Loading Start!!");
            mMediaPlayer.setDataSource(mJoypleIAAData.getVideoUrl());

            mMediaPlayer.setOnPreparedListener((player) -> {
                JoypleLogger.d(TAG + "Video Prepared Success!!!");
                mbVideoPrepared = true;

                synchronized (mLoadingCallbackLock) {
                    if (mbCallbackFinish) return;

                    // Only a default video reports ready on prepare; other videos wait until
                    // enough has buffered.
                    if (mJoypleIAAData.isDefaultVideo()) {
                        JoypleLogger.d(TAG + "Loading Callback Call!");
                        mbCallbackFinish = true;

                        if (mLoadingTimer != null)
                            mLoadingTimer.cancel();

                        callback.onResult(JoypleResult.GetSuccessResult(mUniqId));
                    }
                }
            });

            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer player, int percent) {
                    JoypleLogger.d(TAG + "onBufferingUpdate start, percent : " + percent);
                    synchronized (mLoadingCallbackLock) {
                        if (mbCallbackFinish) return;

                        // A fully buffered video succeeds at once, even before prepare has
                        // completed.
                        if (percent == 100) {
                            JoypleLogger.d(TAG + "Loading Callback Call!");
                            mbCallbackFinish = true;

                            if (mLoadingTimer != null)
                                mLoadingTimer.cancel();

                            callback.onResult(JoypleResult.GetSuccessResult(mUniqId));
                            return;
                        }

                        if (!mbVideoPrepared) return;

                        // A negative duration means it is not yet known, so there is nothing to
                        // compare against.
                        if (player.getDuration() < 0) return;

                        // The percentage of the file needed to reach reward time, with duration in
                        // whole seconds. Example: reward time 15 s and duration 30500 ms give 30
                        // s, then 1500/30 = 50, so success fires once buffering reaches 50%.
                        double timePercent = Math.ceil((float) (mJoypleIAAData.getTimeToReward() * 100) / (player.getDuration() / 1000));
                        JoypleLogger.d(TAG + "onBufferingUpdate : mp:" + player.getDuration() + ", percent:" + percent + ", timePercent : " + timePercent);
                        if (percent >= timePercent) {
                            JoypleLogger.d(TAG + "Loading Callback Call!");
                            mbCallbackFinish = true;

                            if (mLoadingTimer != null)
                                mLoadingTimer.cancel();

                            callback.onResult(JoypleResult.GetSuccessResult(mUniqId));
                        }
                    }
                }
            });

            mMediaPlayer.setOnErrorListener((player, what, extra) -> {
                JoypleLogger.d(TAG + "Video Loading setOnErrorListener : " + what);
                synchronized (mLoadingCallbackLock) {
                    if (mbCallbackFinish) return true;

                    JoypleLogger.d(TAG + "Loading Callback Call!");
                    mbCallbackFinish = true;

                    if (mLoadingTimer != null)
                        mLoadingTimer.cancel();

                    callback.onResult(JoypleResult.GetFailResult(-5004, "Video loading Error!!"));
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });

            // On completion the play time shown in the page is set to the reward time, so the page
            // shows the reward as reached even if the ticks stopped short. The flag makes this
            // happen only once.
            mMediaPlayer.setOnCompletionListener((player) -> {
                JoypleLogger.d(TAG + "MediaPlayer Finish!!!");
                if (!mbVideoFinish) {
                    mbVideoFinish = true;
                    stopTimeTask();

                    if (mActivity != null) {
                        mActivity.runOnUiThread(() -> {
                            if (mWebView != null)
                                mWebView.loadUrl("javascript:setPlayTime('" + mJoypleIAAData.getTimeToReward() + "')");
                        });
                    }
                }
            });

            mMediaPlayer.prepareAsync();

            // Timeout fallback: if no other path has reported within VIDEO_TIME_OUT_VALUE, the
            // player is released and loading fails.
            mLoadingTimer = new Timer();
            mLoadingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (mLoadingCallbackLock) {
                        JoypleLogger.d(TAG + "Video Loading TimeOut!!!");

                        if (mbCallbackFinish) {
                            return;
                        }

                        // A player still preparing cannot be stopped, only released.
                        if (mbVideoPrepared)
                            mMediaPlayer.stop();
                        mMediaPlayer.release();

                        mbCallbackFinish = true;
                        callback.onResult(JoypleResult.GetFailResult(-5011, "Video Loading TimeOut!!!"));
                    }
                }
            }, VIDEO_TIME_OUT_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
            // setDataSource failed, so no listener or timer was set up and the failure is reported
            // directly.
            callback.onResult(JoypleResult.GetFailResult(-5004, "mediaPlayer load error!!"));
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        Configuration config = android.content.res.Resources.getSystem().getConfiguration();
        try {
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                JoypleLogger.d(TAG + "ORIENTATION_PORTRAIT");
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                JoypleLogger.d(TAG + "ORIENTATION_LANDSCAPE");
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } catch (IllegalStateException e) {
        }

        RelativeLayout mainLayout = new RelativeLayout(activity);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(Color.BLACK);

        mSurfaceView = new SurfaceView(activity);
        RelativeLayout.LayoutParams videoLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        mSurfaceView.setLayoutParams(videoLayoutParam);
        // Video output is attached only when the surface exists (see mSurfaceViewCallback).
        mSurfaceView.getHolder().addCallback(mSurfaceViewCallback);
        mainLayout.addView(mSurfaceView);

        mWebView = new WebView(activity);
        RelativeLayout.LayoutParams webviewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(webviewParam);
        // Transparent so the video surface beneath shows through the HTML controls.
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        SettingWebView();

        mainLayout.addView(mWebView);
        activity.setContentView(mainLayout);

        // The ad template is loaded as inline HTML with no base URL; playback starts from
        // onPageFinished once it has loaded.
        mWebView.loadDataWithBaseURL(null, mJoypleIAAData.getAdTemplateHtml(), "text/html; charset=utf-8", "utf-8", null);
    }

    @SuppressLint("JavascriptInterface")
    private void SettingWebView() {
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Returning true for move events consumes them, so drags never reach the WebView and
        // cannot scroll or zoom the page.
        mWebView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE); // Disable Zoom Long Touch

        WebSettings webViewSettings = mWebView.getSettings();
        // set webView Settings
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setSupportZoom(false);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mWebView.setWebViewClient(mJoypleWebClient);
        // The page calls JoypleData.joypleResponse(...) to send its commands.
        mWebView.addJavascriptInterface(new JoypleAndroidBridge(), "JoypleData");
    }

    private final SurfaceHolder.Callback mSurfaceViewCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {
            JoypleLogger.d(TAG + "mSurfaceView surfaceCreated");

            int viewWidth = mSurfaceView.getWidth();
            int viewHeight = mSurfaceView.getHeight();

            // The surface is fitted to the video aspect ratio. Example: a 1080x1920 view and
            // 1920x1080 video give 0.5625 < 1.777, so the height becomes (int)(1080 / 1.777) = 607
            // and the fixed size is 1080x608.
            float surfaceRatio = (float) viewWidth / (float) viewHeight;
            float videoRatio = (float) mMediaPlayer.getVideoWidth() / (float) mMediaPlayer.getVideoHeight();

            if (surfaceRatio > videoRatio) {
                viewWidth = (int) ((float) viewHeight * videoRatio);
            } else {
                viewHeight = (int) ((float) viewWidth / videoRatio);
            }

            holder.setFixedSize(viewWidth, viewHeight + 1);

            mMediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            JoypleLogger.d(TAG + "mSurfaceView surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
            JoypleLogger.d(TAG + "mSurfaceView surfaceDestroyed");
        }
    };

    /**
     * Calling this again while the timer exists does nothing, so onResume and onPageFinished can
     * both call it safely.
     */
    private void startCheckTime() {
        if (mMovieTimer != null)
            return;

        mMovieTimer = new Timer();
        mMovieTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                JoypleLogger.d(TAG + "startCheckTime!!!");
                // The task cancels itself once the video has finished or the screen is torn down;
                // while paused it only skips the tick.
                if (mMediaPlayer == null || mWebView == null || mActivity == null || mbVideoFinish) {
                    stopTimeTask();
                    return;
                } else if (!mMediaPlayer.isPlaying()) {
                    return;
                }

                // Timer tasks run on the timer thread, but WebView calls must run on the UI
                // thread.
                mActivity.runOnUiThread(() -> {
                    // The screen may have been destroyed before this tick runs.
                    if (mMediaPlayer == null || mWebView == null) return;
                    // The position is sent in whole seconds, e.g. 12999 ms becomes 12.
                    int movieTime = mMediaPlayer.getCurrentPosition() / 1000;
                    mWebView.loadUrl("javascript:setPlayTime('" + movieTime + "')");
                });
            }
        }, 0, 1000);
    }

    /**
     * The field is cleared because a cancelled Timer cannot be scheduled again; startCheckTime
     * then creates a new one.
     */
    private void stopTimeTask() {
        if (mMovieTimer == null)
            return;

        mMovieTimer.cancel();
        mMovieTimer = null;
    }

    /**
     * Field initialisers run in declaration order, so this client is built during construction,
     * before onCreate sets mActivity.
     */
    private final JoypleWebClient mJoypleWebClient = new JoypleWebClient(mActivity, new JoypleWebClient.WebEventListener() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            JoypleLogger.d(TAG + "setWebViewClient onPageStarted() : " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            JoypleLogger.d(TAG + "setWebViewClient onPageFinished(), url : " + url);
            // Once the page is ready, the reward time, the initial play time and the mute state
            // are pushed into it, and only then does playback start.
            mWebView.loadUrl("javascript:setRewardTime('" + mJoypleIAAData.getTimeToReward() + "')");
            mWebView.loadUrl("javascript:setPlayTime('0')");
            if (mbISMute)
                mWebView.loadUrl("javascript:videoSoundToggle(true)");
            else
                mWebView.loadUrl("javascript:videoSoundToggle(false)");

            mbWebViewLoadingFinish = true;
            mMediaPlayer.start();
            startCheckTime();
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String msg, final String failingUrl) {
            JoypleLogger.d(TAG + "onReceivedError, errorCode : %d, errorMsg : %s, url : %s", errorCode, msg, failingUrl);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            JoypleLogger.d(TAG + "onReceivedError2, errorCode : " + error.getErrorCode() + ", msg : " + error.getDescription());
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            JoypleLogger.d(TAG + "Webview Http Error : %d, url : %s", errorResponse.getStatusCode(), request.getUrl().toString());
        }
    });

    /**
     * Methods called from JavaScript run on a WebView background thread, so the Close and Mute
     * actions are posted to the main-thread handler.
     */
    private class JoypleAndroidBridge {
        @JavascriptInterface
        public void joypleResponse(String message) {
            JoypleLogger.d(TAG + "Android Bridge : " + message);
            // Matching uses contains and is checked in this order, so a message containing both
            // "Close" and "Mute" is treated as Close.
            if (message.contains("Close")) {
                mHandler.post(() -> {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        JoypleIAAServerApi.LogViewEvent(mJoypleIAAData, mMediaPlayer.getCurrentPosition() / 1000);

                        doWebviewClose();
                    }
                });

            } else if (message.contains("Mute")) {
                mHandler.post(() -> {
                    // Unmuting restores the configured volume, or full volume if the ad started
                    // muted because that volume was 0.
                    if (mbISMute) {
                        mbISMute = false;
                        if (mVolume > 0)
                            mMediaPlayer.setVolume(mVolume, mVolume);
                        else
                            mMediaPlayer.setVolume(1.0f, 1.0f);
                        mWebView.loadUrl("javascript:videoSoundToggle(false)");
                    } else {
                        mbISMute = true;
                        mMediaPlayer.setVolume(0.0f, 0.0f);
                        mWebView.loadUrl("javascript:videoSoundToggle(true)");
                    }
                });
            } else if (message.contains("Reward")) {
                // Reward requests made before reward time are ignored.
                if (!isRewardTimeReached()) {
                    JoypleLogger.d(TAG + "Reward requested before reward time");
                    return;
                }
                // The host activity receives RESULT_FIRST_USER with a "Reward" extra set to true
                // once it finishes.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("Reward", true);
                mActivity.setResult(Activity.RESULT_FIRST_USER, resultIntent);
            } else if (message.contains("StoreView")) {
                // The ad is paused while the landing page opens in an external viewer; onResume
                // restarts it.
                mMediaPlayer.pause();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mJoypleIAAData.getLandingUrl()));
                mActivity.startActivity(intent);
                JoypleIAAServerApi.LogClickEvent(mJoypleIAAData);
            }
        }
    }

    /**
     * The reward counts as reached if the video completed, or if the current position in whole
     * seconds is at least the reward time. For example, 14999 ms gives 14, which is below 15, so
     * the reward is not yet reached.
     */
    private boolean isRewardTimeReached() {
        if (mbVideoFinish)
            return true;
        MediaPlayer player = mMediaPlayer;
        if (player == null)
            return false;
        return player.getCurrentPosition() / 1000 >= mJoypleIAAData.getTimeToReward();
    }

    private void doWebviewClose() {
        if (mWebView != null) {
            mWebView.clearCache(true);
        }
        mActivity.finish();
    }

    @Override
    public void onRestart() {
        JoypleLogger.d(TAG + "onRestart");
    }

    @Override
    public void onStart() {
        JoypleLogger.d(TAG + "onStart");
    }

    @Override
    public void onResume() {
        JoypleLogger.d(TAG + "onResume");
        if (mMediaPlayer != null && !mbVideoFinish && mbWebViewLoadingFinish) {
            mMediaPlayer.start();
            startCheckTime();
        }
    }

    @Override
    public void onPause() {
        JoypleLogger.d(TAG + "onPause");
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        stopTimeTask();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        JoypleLogger.d(TAG + "onSaveInstanceState");
    }

    @Override
    public void onStop() {
        JoypleLogger.d(TAG + "onStop");
    }

    @Override
    public void onDestroy() {
        JoypleLogger.d(TAG + "onDestroy");
        mActivity = null;
        mMediaPlayer.release();
        mMediaPlayer = null;

        if (mWebView != null)
            mWebView.destroy();
        mWebView = null;
        mSurfaceView = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        JoypleLogger.d(TAG + "onConfigurationChanged");
    }

    @Override
    public void onUserLeaveHint() {
        JoypleLogger.d(TAG + "onUserLeaveHint");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JoypleLogger.d(TAG + "onActivityResult");
    }

    @Override
    public void onBackPressed() {
        JoypleLogger.d(TAG + "onBackPressed");
    }
}
