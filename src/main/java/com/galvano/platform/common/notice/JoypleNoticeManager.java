/*
 * Builds GET requests to the common server's notice endpoints and turns successful answers into
 * JoypleNoticeInfos for the caller. Both public methods start from newBuilder, which fixes the
 * URL, method, game code and language. The paged request also adds the device id, page and size.
 * request hands the builder to a JSONRequestRunner whose answer passes through
 * JoypleServerResponseHandler before it is wrapped.
 */
package com.galvano.platform.common.notice;

import android.app.Activity;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

/**
 * Asks the common server for the notices the game set, all of them or one page for this device.
 */
public class JoypleNoticeManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleNoticeManager.class);

    /**
     * The holder class loads on the first GetInstance, so the singleton is created lazily and only
     * once under the JVM's class-initialisation locking.
     */
    private static final class JoypleNoticeManagerHolder {
        static final JoypleNoticeManager INSTANCE = new JoypleNoticeManager();
    }

    public static JoypleNoticeManager GetInstance() {
        return JoypleNoticeManagerHolder.INSTANCE;
    }

    /**
     * The activity argument is not used; the request carries only the game code and language.
     */
    public void RequestNoticeInfos(Activity activity, IJoypleResultCallback<JoypleNoticeInfos> callback) {
        request(newBuilder("/notice/list"), callback);
    }

    /**
     * @param pageNumber from 1
     */
    public void RequestNoticeInfosWithUserData(Activity activity, int pageNumber, int pageSize, IJoypleResultCallback<JoypleNoticeInfos> callback) {
        // udid ties the page to this device; for example, pageNumber 2 with pageSize 10 sends page
        // 2 and size 10, while getTotalCount still counts every notice.
        AbstractRequest.Builder builder = newBuilder("/notice/list/user")
                .addParameters("udid", DeviceUtilsManager.GetInstance().getDeviceId())
                .addParameters("page", pageNumber)
                .addParameters("size", pageSize);
        request(builder, callback);
    }

    private AbstractRequest.Builder newBuilder(String path) {
        return new AbstractRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + path)
                .method(HttpMethod.GET)
                .addParameters("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());
    }

    private void request(AbstractRequest.Builder builder, final IJoypleResultCallback<JoypleNoticeInfos> callback) {
        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestNoticeInfos", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // A failed result is rewrapped for the notice type, so the caller never receives
                // the raw JSONObject.
                if (result.isSuccess()) {
                    callback.onResult(JoypleResult.GetSuccessResult(new JoypleNoticeInfos(result.getContent())));
                } else {
                    callback.onResult(JoypleResult.GetFailResult(result));
                }
            }
        }));
    }
}
