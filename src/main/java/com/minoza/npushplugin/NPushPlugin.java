/*
 * Static entry points called from Unity: registration and the token go through MessagingRegister,
 * and getPushJson returns the pushJson extra of the current activity's intent.
 */
package com.minoza.npushplugin;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class NPushPlugin {
	public static void InitPlugin() {
		MessagingRegister.register();
	}

	public static boolean IsInitPlugin() {
		return MessagingRegister.isRegistered();
	}

	public static String GetPushToken() {
		return MessagingRegister.getRegistrationId();
	}

	// 유니티 명시적 호출 함수, 딥링킹이 아닌 푸시로 실행된 어플리케이션은 여기서 원하는 정보를 가져옴
	public static String getPushJson() {
		String pushJson = "";
		try {
			// Any exception, such as no current activity, is logged, and the method returns an
			// empty string.
			Intent intentCurrentActivity = UnityPlayer.currentActivity.getIntent();
			pushJson = intentCurrentActivity.getStringExtra("pushJson");
		} catch (Exception e) {
			Util.LogW("getPushJson Exception: " + e.getMessage());
		}

		return pushJson;
	}


	public static void SetLogEnable(boolean LogEnable) {
		if (Util.IsLogEnabled() != LogEnable) {
			Util.SetLogEnable(LogEnable);
			Util.LogI("LogEnable: " + (LogEnable ? "True" : "False"));
		}
	}
}
