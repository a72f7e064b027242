package com.galvano.platform.common.notice.maintenance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

/**
 * Fetches the game's maintenance notice, keeps the last one and shows it in a Joyple pop-up.
 */
public class MaintenanceManager {
    private static final String TAG = JoypleUtil.GetClassTagName(MaintenanceManager.class);

    private static final class MaintenanceManagerHolder {
        static final MaintenanceManager INSTANCE = new MaintenanceManager();
    }

    public static MaintenanceManager GetInstance() {
        return MaintenanceManagerHolder.INSTANCE;
    }

    private MaintenanceInfo mMaintenanceInfo;

    /**
     * Set from the key info's joyple_notice_ui: false leaves the notice to the game's own UI.
     */
    private boolean mUseJoyplePopUpUI = true;

    public void setUseJoyplePopUpUI(boolean useJoyplePopUpUI) {
        mUseJoyplePopUpUI = useJoyplePopUpUI;
    }

    public void requestMaintenanceInfo(Context context, final IJoypleResultCallback<MaintenanceInfo> callback) {
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + "/maintenance/info")
                .method(HttpMethod.GET)
                .addParameters("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestMaintenanceInfo", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }
                mMaintenanceInfo = new MaintenanceInfo(result.getContent());
                callback.onResult(JoypleResult.GetSuccessResult(mMaintenanceInfo));
            }
        }));
    }

    /**
     * The notice of the last successful request, null before one.
     */
    public MaintenanceInfo getMaintenanceInfo() {
        return mMaintenanceInfo;
    }

    /**
     * Shows the kept notice when the game is under maintenance and the pop-up UI is on; the callback
     * ends when its button is pressed, or at once when there is nothing to show.
     *
     * @param cancelable whether the button also closes the pop-up
     */
    public void showMaintenanceInfoDialog(Activity activity, boolean cancelable, final IJoypleResultCallback<Void> callback) {
        if (mMaintenanceInfo == null || !mMaintenanceInfo.isMaintenance() || !mUseJoyplePopUpUI) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        new JoypleDialog.Builder(activity)
                .setTitle(mMaintenanceInfo.getTitle())
                .setMainContent(mMaintenanceInfo.getMessage())
                .setCancelable(cancelable)
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(JoypleResult.GetSuccessResult());
                    }
                })
                .create()
                .show();
    }
}
