/*
 * Runs rewarded ads for Unity on top of Joyple IAA. Init prepares the ad network, LoadRewardedAd
 * fetches an ad, and Show displays it. A loaded ad is kept in a map on the singleton under a
 * random UUID, which is also sent to Unity as "uniq_id". Unity must pass that id back to Show,
 * which looks the ad up and removes it once showing succeeds. Every asynchronous result returns to
 * Unity as a UnitySendObject keyed by the caller's callbackId.
 */
package com.galvano.platform.unity.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.iaa.EAdNetworkType;
import com.galvano.platform.iaa.JoypleIAAErrorCode;
import com.galvano.platform.iaa.JoypleRewardItem;
import com.galvano.platform.iaa.JoypleRewardedAd;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnitySendObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IAAPlugin extends UnityCommon
{
    private final static String TAG = JoypleUtil.GetClassTagName(IAAPlugin.class);

    /**
     * Maps each uniq_id handed to Unity to its loaded ad. It is a ConcurrentHashMap, so puts from
     * load callbacks, gets in Show and removes from show callbacks need no extra locking. It
     * rejects null keys, so a null uniqId passed to Show throws NullPointerException.
     */
    private final Map<String, JoypleRewardedAd> mJoypleRewardedAds;

    /**
     * Holder idiom: the JVM creates the instance lazily and exactly once, when GetInstance first
     * touches this class.
     */
    private static final class JoypleIAAPluginHolder
    {
        public final static IAAPlugin instance = new IAAPlugin();
    }

    /**
     * The constructor is public, but the static methods only use the map of the holder instance.
     */
    public IAAPlugin()
    {
        mJoypleRewardedAds = new ConcurrentHashMap<String, JoypleRewardedAd>();
    }

    public static IAAPlugin GetInstance()
    {
        return IAAPlugin.JoypleIAAPluginHolder.instance;
    }

    /**
     * @brief IAA 모듈을 초기화 합니다. 반드시 광고를 사용하기 전에 호출 해야 합니다.
     * @param callbackId
     * @param type
     */
    public static void Init(final String callbackId, int type)
    {
        JoypleLogger.v(TAG + "Init ( callbackId : %s, type : %d )", callbackId, type);

        // The int from Unity is converted through EAdNetworkType.valueOf before Init is called.
        final EAdNetworkType adNetworkType = EAdNetworkType.valueOf(type);
        Joyple.IAA.Init(getActivity(), adNetworkType, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "Init(callbackID)", result).build().SendUnityMessage();
            }
        });
    }

    /**
     * @brief 광고 볼륨 설정을 변경 합니다.
     * @param volume
     */
    public static void SetVolume(float volume)
    {
        JoypleLogger.v(TAG + "SetVolume ( muted : %f )", volume);

        Joyple.IAA.SetVolume(volume);
    }

    /**
     * @brief 광고 테스트 모드를 설정 합니다.
     * @param isEnable true 일시 실제 광고지 대신 테스트 광고지가 Show 됩니다.
     */
    public static void SetTestMode(boolean isEnable)
    {
        JoypleLogger.v(TAG + "SetTestMode ( isEnable : %s )", isEnable);

        Joyple.IAA.SetTestMode(isEnable);
    }

    /**
     * @brief 비디오 광고의 실제 로딩을 진행을 합니다. 로딩이 완료 되면 준비된 광고의 정보를 전달해 줍니다.
     * @param callbackId
     * @param unitId
     */
    public static void LoadRewardedAd(final String callbackId, String unitId)
    {

        JoypleLogger.v(TAG + "LoadRewardedAd ( callbackId : %s, unitId : %s)", callbackId, unitId);

        Joyple.IAA.LoadRewardedAd(getActivity(), unitId, new IJoypleResultCallback<JoypleRewardedAd>()
        {
            @Override
            public void onResult(JoypleResult<JoypleRewardedAd> result)
            {
                JoypleLogger.v(TAG + "LoadRewardedAd Test : " + result.toString());

                UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "LoadRewardedAd(callbackID, unitId)", result);

                if(result.isSuccess())
                {
                    final JoypleRewardedAd content = result.getContent();
                    // A fresh random UUID is made for each successful load, so loading the same
                    // unitId twice gives two separate entries.
                    final String uniqId = UUID.randomUUID().toString();
                    // The ad is stored before the reply is sent, so the id Unity receives can
                    // already be used with Show.
                    IAAPlugin.GetInstance().mJoypleRewardedAds.put(uniqId, content);

                    JSONObject info = content.getInfoJson();
                    try
                    {
                        info.put("uniq_id", uniqId);

                        // If adding "uniq_id" fails, the ad stays in the map but the message goes
                        // out without response data, leaving Unity no id to show it with.
                        builder.responseData(info);
                    } catch (JSONException ignored) {}
                }

                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * @brief 준비된 광고를 화면에 출력 할 때 사용 합니다.
     * @param callbackId
     * @param uniqId LoadRewardedAd로 로딩에 성공 한 광고의 UniqId를 넣어주세요.
     */
    public static void Show(final String callbackId, final String uniqId)
    {
        JoypleLogger.v(TAG + "Show ( callbackId : %s, uniqId : %s)", callbackId, uniqId);

        JoypleRewardedAd rewardedAd = IAAPlugin.GetInstance().mJoypleRewardedAds.get(uniqId);

        // A null lookup means the id was never loaded or was already removed after a successful
        // show. Both cases are reported as ALREADY_SHOW_AD with success flag 0, and show is not
        // called.
        if(rewardedAd == null)
        {
            JoypleLogger.d(TAG + "uniqId( " + uniqId + " ) is empty!!!!");

            final UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, 0);
            builder.methodName("Show(callbackID, uniqId)").errorCode(JoypleIAAErrorCode.ALREADY_SHOW_AD).errorMessage("You have already watched the Ad!!").build().SendUnityMessage();

            return;
        }

        rewardedAd.show(getActivity(), new IJoypleResultCallback<JoypleRewardItem>()
        {
            @Override
            public void onResult(JoypleResult<JoypleRewardItem> result)
            {
                UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "Show(callbackID, uniqId)", result);

                if(result.isSuccess())
                {
                    // The ad is removed only on success. A failed show keeps it available for
                    // another Show with the same id, while a second Show after a success gets the
                    // already-shown error.
                    IAAPlugin.GetInstance().mJoypleRewardedAds.remove(uniqId);

                    builder.responseData(result.getContent().getInfoJson());
                }

                builder.build().SendUnityMessage();
            }
        });
    }
}
