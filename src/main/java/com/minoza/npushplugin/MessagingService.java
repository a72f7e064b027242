/*
 * Turns incoming Firebase Cloud Messaging data payloads into system notifications.
 * onMessageReceived reads the title, text, image URL and sound name from the payload, with rules
 * that depend on whether a pushEvent key is present. It then downloads the image if one is given
 * and hands off to the big-picture or big-text builder. Both builders share one high-importance
 * channel whose sound is fixed once, when the channel is created, to DefaultSoundUri, and they
 * then try to play the chosen sound themselves through playRingtone. The big-text path tags its
 * notifications with a group key and, from API 23, posts or refreshes one inbox-style summary once
 * two or more of them are active. SetContext fills the static sound URIs, so it must run before
 * any builder.
 */
package com.minoza.npushplugin;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {
	/**
	 * Fixed id of the group summary. Posting again under the same tag and id replaces it, and the
	 * scan in sendStackNotificationIfNeeded uses this id to skip the summary itself.
	 */
	private static final int TYPE_STACK = -1000;

	/**
	 * Channel shared by both per-message builders. On API 26 and later it is created on first use,
	 * and its settings then stay as they were at creation.
	 */
	private static final String channelID = "channel";
	private static final String channelName = "Notification";
	/**
	 * Separate channel for the group summary, so that refreshing the summary does not alert the
	 * user again.
	 */
	private static final String stackChannelID = "StackChannel";
	private static final String stackChannelName = "StackNotification";

	/**
	 * Raw sound URI with a fixed package name. playRingtone compares the channel's sound against
	 * it and plays the sound itself only when the two are equal.
	 */
	private static final String MuteSoundUriPath = "android.resource://com.minoza.npushplugin/raw/defaultpush";

	/**
	 * Set to the service instance on each message. The static builders take their context as a
	 * parameter instead.
	 */
	private Context CurrentContext = null;
	/**
	 * Static so the static builders and playRingtone can read them. Both stay null until
	 * SetContext has run once in this process.
	 */
	private static Uri MuteSoundUri, DefaultSoundUri;
	// OreoFix - 채널별 설정을 사용하는 푸시메시지의 경우, 이벤트 표현이 무시됨으로,
	// 최초에 채널 생성시, 진동과 음소거를 설정하고, 모든 이벤트는 직접 플레이 시킨다.
	// (사운드만 1회만 설정하기 위한 부분)

	// 인게임 상태에서의 스태킹에 대한 그룹처리
	private static final String GROUP_KEY_INGAME = "group_key_ingame";

	/**
	 * With a null context or an empty package name it only logs, which leaves any earlier URI
	 * values in place.
	 */
	private void SetContext(Context Instance) {
		if (Instance != null) {
			CurrentContext = Instance;

			String packageName = CurrentContext.getPackageName();
			if (!packageName.isEmpty()) {
				MuteSoundUri = Uri.parse(MuteSoundUriPath);
				SetDefaultSoundUri(Instance);
			} else {
				Util.LogD("Context.GetPackageName() Is Empty");
			}
		} else {
			Util.LogD("Context Is NULL");
		}
	}

	/**
	 * Uses the app's own raw resource named defaultpush as an id-based URI: the package name
	 * followed by the numeric resource id. If that resource is missing it falls back to
	 * MuteSoundUri, so after this runs DefaultSoundUri is non-null.
	 */
	private void SetDefaultSoundUri(Context context) {
		int resID = getResourceID(context, "defaultpush", "raw");
		if (resID != 0) {
			DefaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resID);
		} else {
			DefaultSoundUri = MuteSoundUri;
		}

		Util.LogD("DefaultSoundUri: " + DefaultSoundUri.toString());
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Must run first, because it fills the static sound URIs that channel creation and
		// playRingtone read.
		SetContext(this);
		Util.LogD("[MessagingService] onMessageReceived: " + remoteMessage);

		// Check if message contains a data payload.
		if (remoteMessage.getData().isEmpty()) {
			Util.LogW("[MessagingService] onMessageReceived: Data is Empty");
			return;
		}

		// Copies every data entry into a JSON object. The resulting string is what the launch
		// intent later carries as pushJson.
		Set<String> remoteMessageDataKeys = remoteMessage.getData().keySet();
		JSONObject object = new JSONObject();
		for (String key : remoteMessageDataKeys) {
			try {
				object.put(key,  remoteMessage.getData().get(key));
			} catch (JSONException e) {
				Util.LogW("[MessagingService] remoteMessageData Convert To JsonString Error" +e.getMessage());
			}
		}

		String pushJson = object.toString();

		Util.LogD("from: " + remoteMessage.getFrom());

		Util.LogD("========== RemoteMessage Data Begin ==========");
		for (String key : remoteMessageDataKeys) {
			Util.LogD(key + ": " + remoteMessage.getData().get(key));
		}
		Util.LogD("========== RemoteMessage Data End ==========");

		int notificationId;
		// Uses seconds since the epoch, so messages in different seconds get different ids and
		// pile up, while two in the same second share an id and the later one replaces the
		// earlier. Below API 23 every message uses id 1, so each one replaces the last.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			notificationId = (int) (System.currentTimeMillis() / 1000); // 밀리초를 초로 바꾼다.
		} else {
			notificationId = 1;
		}

		// Puch Set
		boolean bIsNPUSH = remoteMessage.getData().containsKey("pushEvent");
		String appName;
		try {
			// Falls back to a fixed name if the string resource lookup throws.
			appName = Util.GetString(CurrentContext, "push_name");
		} catch (Exception e) {
			Util.LogW("[MessagingService] appName Exception: " + e.getMessage());
			appName = "MINOZA";
		}
		String text = "";
		String imgPath = "";
		String sound = "default";

		// "badge" 키가 있으면 앱이 포그라운드일 때는 노티를 띄우지 않는다.
		boolean bHideNotification_IfAppForeground = remoteMessage.getData().containsKey("badge");

		// With pushEvent present, the title stays the app's push_name string, and only msg, img
		// and sound are read from the payload.
		if (bIsNPUSH) {
			Util.LogD("PushType: MINOZA");

			text = remoteMessage.getData().containsKey("msg") ? remoteMessage.getData().get("msg") : "";

			if (remoteMessage.getData().containsKey("img")) {
				imgPath = remoteMessage.getData().get("img");
			}

			if (remoteMessage.getData().containsKey("sound")) {
				sound = remoteMessage.getData().get("sound");
			}
		}
		else {
			// Other payloads may override the title with title and take body before msg. They
			// always end up with an empty pushJson and are suppressed while the app is in the
			// foreground.
			Util.LogD("PushType: JOYPLE");

			// title 이 있으면 이를 타이틀로 사용.
			if (remoteMessage.getData().containsKey("title")) {
				appName = remoteMessage.getData().get("title");
			}

			text = "";
			if (remoteMessage.getData().containsKey("body")) {
				text = remoteMessage.getData().get("body");
			}
			else if (remoteMessage.getData().containsKey("msg")) {
				text = remoteMessage.getData().get("msg");
			}

			if (remoteMessage.getData().containsKey("img")) {
				imgPath = remoteMessage.getData().get("img");
			}

			if (remoteMessage.getData().containsKey("sound")) {
				sound = remoteMessage.getData().get("sound");
			}

			// An empty pushJson makes the big-text builder use the title as the nickname instead
			// of parsing pushEvent.
			pushJson = "";
			bHideNotification_IfAppForeground = true;
		}


		// A payload without text posts nothing, even when it carries an image.
		if (!text.isEmpty()) {
			Bitmap bmp = null;
			boolean bitmapLoad = false;
			if (!imgPath.isEmpty()) {
				// The image is fetched synchronously through an instrumented connection. A
				// failure, or bytes that don't decode to a bitmap, falls back to the big-text
				// layout.
				try {
					URL url = new URL(imgPath);
					URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
					try (InputStream in = connection.getInputStream()) {
						bmp = BitmapFactory.decodeStream(in);
					}
					bitmapLoad = bmp != null;
				} catch (Exception e) {
					Util.LogW("[UnityFCMMessagingService] Image Load Failed: " + imgPath);
				}

				if (bitmapLoad) {
					sendNotification_BigPicture(CurrentContext, appName, text, bmp, notificationId, sound, bHideNotification_IfAppForeground, pushJson);
				} else {
					sendNotification_BigText(CurrentContext, appName, text, notificationId, sound, bHideNotification_IfAppForeground, pushJson);
				}

			} else {
				sendNotification_BigText(CurrentContext, appName, text, notificationId, sound, bHideNotification_IfAppForeground, pushJson);
			}
		} else {
			Util.LogW("[MessagingService] onMessageReceived: Message is Empty");
		}
	}

	@Override
	public void onNewToken(String token) {
		Util.LogD("[MessagingService] onNewToken: " + token);
	}

    //region Util
	public static int getResourceID(Context context, String file_name, String def_type) {
		// Returns 0 for a null context, the same value getIdentifier gives for a missing resource,
		// so callers only need to test for 0.
		if (context == null) {
			return 0;
		}

		Resources resources = context.getResources();
		return resources.getIdentifier(file_name, def_type, context.getPackageName());
	}

	public static int getSmallIconID(Context context) {
		return getResourceID(context, "ic_noti", "drawable");
	}

	public static int getBigIconID(Context context) {
		return getResourceID(context, "ic_noti_large", "drawable");
	}

	// sound의 Name으로 등록한 소리가 있으면 그 Uri값 리턴
	public static Uri getSoundUriByName(Context context, String soundName){
		Uri soundUri = null;
		// The single-pass loop is left by break, either for the name default or for a name with no
		// raw resource. Both cases fall back to the system default notification sound.
		do {
			if(soundName.equals("default")) {
				break;
			}

			int resourceId = getResourceID(context, soundName, "raw");
			Util.LogD("getSoundUriByName: " +soundName+ "("+resourceId + ")");
			if (resourceId == 0) {
				break;
			}

			soundUri = Uri.parse ("android.resource://" + context.getPackageName() + "/" + resourceId);
		} while (false);


		if (soundUri == null) {
			soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
		}

		return soundUri;
	}

	public static Boolean isAppForeground(Context Instance) {
		ActivityManager actManager = (ActivityManager) Instance.getSystemService(ACTIVITY_SERVICE);
		if (actManager == null) {
			Util.LogW("[isAppForeground] ActivityManager is null");
			return false;
		}

		// Looks for a process at foreground importance whose package list contains this app's
		// package name. It returns false if the manager or the process list is missing.
		List<ActivityManager.RunningAppProcessInfo> procs = actManager.getRunningAppProcesses();
		if (procs != null && procs.size() > 0) {
			for (ActivityManager.RunningAppProcessInfo appProcess : procs) {
				// do-while(false) serves only as a block that break can leave, which moves on to
				// the next process.
				do {
					if (appProcess == null) {
						break;
					}

					// foreground app
					if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						break;
					}

					for (String pkgStr : appProcess.pkgList) {
						if (pkgStr.isEmpty()) {
							continue;
						}

						if (pkgStr.equals(Instance.getPackageName())) {
							return true;
						}
					}
				} while (false);
			}
		}

		return false;
	}
    //endregion


    //region Text to HTML
	public static String TextToHTML(String body) {
		// Escapes only <, > and & so the text can sit inside the font-tag HTML given to
		// Html.fromHtml; for example a<b becomes a&lt;b. A null body throws inside the try block,
		// and the method then returns null.
		String escapedText = null;
		try {
			StringBuffer sb = new StringBuffer("");

			char c;
			int len = body.length();
			for (int i = 0; i < len; i++) {
				c = body.charAt(i);
				switch (c) {
					case '<':
						sb.append("&lt;");
						break;
					case '>':
						sb.append("&gt;");
						break;
					case '&':
						sb.append("&amp;");
						break;
					default:
						sb.append(c);
				}
			}

			escapedText = sb.toString();
		} catch (Exception e) {
			Util.LogW("TextToHTML Exception: " + e.getMessage());
		}

		return escapedText;
	}
    //endregion


    public static void sendNotification_BigText(Context context, String appName, String text, int notificationId, String sound, boolean isHideNotification_IfAppForeground, String pushJson) {
		// Builds the expanded-text notification, posts it under the group tag, plays the sound and
		// refreshes the group summary. It returns early and posts nothing when hidden in the
		// foreground, when the app has no launch intent, or when the notification manager is
		// missing.
		Util.LogD("sendNotification_BigText");
		if (isHideNotification_IfAppForeground) {
			if (isAppForeground(context)) {
				return;
			}
		}

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            Util.LogW("[sendNotification_BigText] Intent is Null");
            return;
        }

		// The cast keeps only the low 32 bits of the millisecond clock, so the value can be
		// negative. Distinct request codes give each notification its own PendingIntent, so
		// FLAG_UPDATE_CURRENT does not overwrite an earlier one's extra.
		int requestCode = (int) System.currentTimeMillis();	// 고유값을 넣어서 날라오는 pushJson 데이터를 갱신한다.
		intent.putExtra("pushJson", pushJson);

		// CLEAR_TOP together with SINGLE_TOP delivers the intent to a launch activity that is
		// already running, instead of stacking a new instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notifManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notifManager == null) {
            Util.LogW("[sendNotification_BigText] NotificationManager is Null");
            return;
        }

        // Resolved on every API level. Below 26 it is set on the builder; from 26 on it is used
        // only by playRingtone.
        Uri soundURI = getSoundUriByName(context, sound);
        Util.LogD("SoundURI: " + soundURI.toString());

        NotificationCompat.Builder notiBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only once, so on devices where it already exists, changing
            // these settings has no effect.
            NotificationChannel channel = notifManager.getNotificationChannel(channelID);
            if (channel == null) {
                channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.enableVibration(true); // 진동 사용
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

				// OreoFix - 채널별 설정을 사용하는 푸시메시지의 경우, 이벤트 표현이 무시됨으로,
				// 최초에 채널 생성시, 진동과 음소거를 설정하고, 모든 이벤트는 직접 플레이 시킨다.
                channel.setSound(DefaultSoundUri, audioAttributes);

                notifManager.createNotificationChannel(channel);
            }

            notiBuilder = new NotificationCompat.Builder(context, channel.getId());
        }
        else {
            // Below API 26 the channel id is ignored, and sound, priority and defaults are set on
            // the notification itself.
            notiBuilder = new NotificationCompat.Builder(context, channelID);
            notiBuilder.setPriority(Notification.PRIORITY_MAX);
            notiBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
            notiBuilder.setSound(soundURI);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                notiBuilder.setCategory(Notification.CATEGORY_MESSAGE);
                notiBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }
        }

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
		String summary = "";
		String modifiedText = text;
		String nickName = "";
		// "∥" 문자가 들어있으면 본문과 요약으로 쪼개서 적용한다.
		int splitIndex = text.indexOf("∥");
		if(splitIndex > -1) {
			// Limit -1 keeps trailing empty parts, so text that ends in the separator still yields
			// two elements. For example, Hi∥2 new gives body Hi and summary 2 new, and any part
			// after a second separator is dropped.
			String [] strArr = text.split("∥", -1);
			modifiedText = TextToHTML(strArr[0]);
			summary = TextToHTML(strArr[1]);
		}
		else {
			modifiedText = TextToHTML(text);
		}

		Util.LogD("original Text = " + text);
		Util.LogD("Push Text = " + modifiedText);
		Util.LogD("Summary Text = " + summary);


		// For non-pushEvent payloads pushJson is empty. Otherwise pushEvent is itself a JSON
		// string, parsed a second time for its nickname field.
		if (pushJson.isEmpty()) {
            nickName = appName;
        }
        else {
            // 푸시 이벤트 kvp 문자열을 만들고, nickname 추출
            try {
                Util.LogD("[sendNotification_BigText] jsonString: " + pushJson);

                // A missing pushEvent or nickname key throws JSONException, which leaves nickName
                // empty and falls through to the bracket parsing below.
                JSONObject obj = new JSONObject(pushJson);
                String pushEventStr = obj.getString("pushEvent");
                if (!pushEventStr.isEmpty()) {
                    Util.LogD("[sendNotification_BigText] pushEvent String: " + pushEventStr);

                    JSONObject pushEventObj = new JSONObject(pushEventStr);
                    nickName = pushEventObj.getString("nickname");
                } else {
                    Util.LogW("[sendNotification_BigText] pushEventStr is empty");
                }
            } catch (JSONException e) {
                Util.LogW("[sendNotification_BigText] jsonString Convert To JsonString Error" +e.getMessage());
            }


            if (nickName.isEmpty()) {
                // text가 이름으로 시작이 되는 구조라서 split 시킨다.
                // ex) [이름] 세부메시지
                int nickStartIndex = modifiedText.indexOf("[");
                int nickEndIndex = modifiedText.lastIndexOf("]");

                // For [ab] hi the indexes are 0 and 3, giving nickname ab and text hi. lastIndexOf
                // takes the last ], and Math.min keeps the start within the string when ] is the
                // final character.
                if (nickStartIndex >= 0 && nickEndIndex > nickStartIndex) {
                    nickName = modifiedText.substring(nickStartIndex + 1, nickEndIndex);
                    modifiedText = modifiedText.substring(Math.min(nickEndIndex + 1 + 1, modifiedText.length()));  //공백이 존재 하니 1 더 +

                    Util.LogD("nicknameIndex(" + nickStartIndex + "," + nickEndIndex + ")");
                    Util.LogD("nickname = " + nickName);
                    Util.LogD("fix Text = " + modifiedText);
                } else {
                    nickName = appName;
                }
            }

            Util.LogD("[sendNotification_BigText] nickName: " + nickName);
        }

        // The same styled title is used for both the expanded and the collapsed view.
        String htmlOrange = "<font color='#6B2E03'>" + nickName + "</font>";
        bigText.setBigContentTitle(Html.fromHtml(htmlOrange));

		String htmlGreen = "";
		// Only the expanded view shows the placeholder for empty text; the collapsed content text
		// is always built from modifiedText.
		if (modifiedText.isEmpty()) {
            htmlGreen = "<font color='#4C654C'>Message Empty</font>";
            bigText.bigText(Html.fromHtml(htmlGreen));
		}
		else {
            htmlGreen = "<font color='#4C654C'>" + modifiedText + "</font>";
            bigText.bigText(Html.fromHtml(htmlGreen));
        }


        bigText.setSummaryText(summary.isEmpty() ? appName : summary); // Summary 가 Empty 인지 아닌지에 따라 변경

        int iconID = getSmallIconID(context);
        int bigIconID = getBigIconID(context);
        notiBuilder.setSmallIcon(iconID);
        notiBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIconID));
        notiBuilder.setStyle(bigText);
        notiBuilder.setColor(0xE17609);
        notiBuilder.setTicker(appName);

        notiBuilder.setContentTitle(Html.fromHtml(htmlOrange));
        notiBuilder.setContentText(Html.fromHtml("<font color='#4C654C'>" + modifiedText + "</font>"));

        notiBuilder.setContentIntent(contentIntent);
        notiBuilder.setAutoCancel(true);
        // sendStackNotificationIfNeeded filters on this group key. The big-picture builder sets no
        // group, so its notifications are never counted.
        notiBuilder.setGroup(GROUP_KEY_INGAME);

        // Posted with the group key as its tag, so it does not collide with an untagged
        // notification that has the same id.
        notifManager.notify(GROUP_KEY_INGAME, notificationId, notiBuilder.build());

        // playRingtone acts only on API 26 and later, and only when the channel's sound is
        // MuteSoundUri.
        playRingtone(context, soundURI);

        // Runs after posting, so the scan of active notifications can include this one.
        sendStackNotificationIfNeeded(context, appName, text, pushJson);
    }

	public static void sendNotification_BigPicture(Context context, String appName, String text, Bitmap bmp, int notificationId, String sound, boolean isHideNotification_IfAppForeground, String pushJson) {
		// Same early exits and channel setup as the big-text builder. Unlike it, the intent gets
		// no launch flags and the notification carries no tag or group.
		Util.LogD("sendNotification_BigPicture");
		if (isHideNotification_IfAppForeground) {
			if (isAppForeground(context)) {
				return;
			}
		}

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			Util.LogW("[sendNotification_BigPicture] Intent is Null");
			return;
		}

		intent.putExtra("pushJson", pushJson);

		// Request code 0 is shared with the summary notification. With FLAG_UPDATE_CURRENT, the
		// latest pushJson replaces the extra in that one shared PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notifManager == null) {
			Util.LogW("[sendNotification_BigPicture] NotificationManager is Null");
			return;
		}

		Uri soundURI = getSoundUriByName(context, sound);
		Util.LogD("SoundURI: " + soundURI.toString());

		NotificationCompat.Builder notiBuilder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = notifManager.getNotificationChannel(channelID);
			if (channel == null) {
				channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
				channel.enableLights(true);
				channel.enableVibration(true); // 진동 사용
				channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.build();

				// OreoFix - 채널별 설정을 사용하는 푸시메시지의 경우, 이벤트 표현이 무시됨으로,
				// 최초에 채널 생성시, 진동과 음소거를 설정하고, 모든 이벤트는 직접 플레이 시킨다.
				channel.setSound(DefaultSoundUri, audioAttributes);

				notifManager.createNotificationChannel(channel);
			}

			notiBuilder = new NotificationCompat.Builder(context, channel.getId());
		} else {
			notiBuilder = new NotificationCompat.Builder(context, channelID);
			notiBuilder.setPriority(Notification.PRIORITY_MAX);
			notiBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
			notiBuilder.setSound(soundURI);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notiBuilder.setCategory(Notification.CATEGORY_MESSAGE);
				notiBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			}
		}


		int iconID = getSmallIconID(context);
		int bigIconID = getBigIconID(context);
		notiBuilder.setSmallIcon(iconID);
		notiBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIconID));
		notiBuilder.setTicker(appName);
		// The plain title and text set here are overwritten by the styled versions set after the
		// style.
		notiBuilder.setContentTitle(appName);
		notiBuilder.setContentText(text);
		notiBuilder.setAutoCancel(true);


		NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
		String htmlOrange = "<font color='#6B2E03'>" + appName + "</font>";
		bigPicStyle.setBigContentTitle(Html.fromHtml(htmlOrange));

		// Only the part before the first separator is shown, as both the picture summary and the
		// collapsed text. The rest is dropped, and no nickname is extracted.
		String split_body[] = text.split("∥", -1);
		String modifiedText = TextToHTML(split_body[0]);
		String htmlGreen = "<font color='#4C654C'>" + modifiedText + "</font>";
		bigPicStyle.setSummaryText(Html.fromHtml(htmlGreen));
		bigPicStyle.bigPicture(bmp);

		notiBuilder.setStyle(bigPicStyle);
		notiBuilder.setColor(0xE17609);

		notiBuilder.setContentIntent(contentIntent);

		notiBuilder.setContentTitle(Html.fromHtml(htmlOrange));
		notiBuilder.setContentText(Html.fromHtml(htmlGreen));


		// Posted without a tag, so it can only replace another untagged notification with the same
		// id.
		notifManager.notify(notificationId, notiBuilder.build());

		playRingtone(context, soundURI);
	}

	private static void sendStackNotificationIfNeeded(Context context, String appName, String text, String pushJson) {
		// Collects the active notifications in the in-game group, skipping the summary itself.
		// Once there are at least two, it posts or replaces a summary that lists each one's
		// expanded text. With one or none it posts nothing and leaves any existing summary as it
		// is.
		Util.LogD("sendStackNotificationIfNeeded");

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

		NotificationManager notifManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if(notifManager == null) {
			Util.LogW("[sendStackNotificationIfNeeded] NotificationManager is Null");
			return;
		}

		ArrayList<StatusBarNotification> myNotifications = new ArrayList<>();

		// getActiveNotifications 는 API 23 이상에서 사용 가능한 Api
		StatusBarNotification[] activeNotifications = notifManager.getActiveNotifications();
		for (StatusBarNotification notification : activeNotifications) {
			// Single-pass block: each break skips the current notification without adding it.
			do {
				if (notification == null || notification.getNotification() == null) {
					break;
				}

				if (notification.getNotification().getGroup() == null) {
					break;
				}

				// 이전에 보낸 푸시노티 데이터중, 인게임 상태에서의 노티에 대해서만 처리 한다.
				if (!GROUP_KEY_INGAME.equals(notification.getNotification().getGroup())) {
					break;
				}

				// 자기자신이 추가 됐을땐, 무시한다.
				if (notification.getId() == TYPE_STACK) {
					break;
				}

				myNotifications.add(notification);
			} while (false);
		}

		// 푸시노티가 2개 이상은 되는 상황부터 묶음처리를 한다.
		if (myNotifications.size() > 1) {
			NotificationCompat.Builder t_notiBuilder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = notifManager.getNotificationChannel(stackChannelID);
				if (channel == null) {
					// Low importance with no vibration or lights, so refreshing the summary after
					// each message stays quiet while the big-text notification itself still
					// alerts.
					channel = new NotificationChannel(stackChannelID, stackChannelName, NotificationManager.IMPORTANCE_LOW);
					channel.enableVibration(false);
					channel.enableLights(false);
					channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

					notifManager.createNotificationChannel(channel);
				}

				t_notiBuilder = new NotificationCompat.Builder(context.getApplicationContext(), channel.getId());
			} else {
				t_notiBuilder = new NotificationCompat.Builder(context, stackChannelID);
				t_notiBuilder.setCategory(Notification.CATEGORY_MESSAGE);
				t_notiBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
				t_notiBuilder.setPriority(Notification.PRIORITY_LOW);
				t_notiBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
			}

			t_notiBuilder.setContentTitle(appName);
			// The count excludes the summary; for example, three grouped notifications give 3 new
			// messages.
			t_notiBuilder.setContentText(myNotifications.size() + " new messages");

			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			for (StatusBarNotification notification : myNotifications) {
				do {
					if (notification == null || notification.getNotification() == null) {
						break;
					}

					if (notification.getNotification().extras == null) {
						break;
					}

					if (notification.getNotification().extras.get(Notification.EXTRA_BIG_TEXT) == null) {
						break;
					}

					// toString drops the styling from the HTML-built text, so each line is plain
					// text. For an empty body this is the Message Empty placeholder.
					String notiText = notification.getNotification().extras.get(Notification.EXTRA_BIG_TEXT).toString();
					if (notiText == null) {
						break;
					}

					inboxStyle.addLine(notiText);
				} while (false);
			}

			String summary = myNotifications.size() + " new messages";
			inboxStyle.setSummaryText(summary);
			t_notiBuilder.setStyle(inboxStyle);

			// Marks this as the group's summary, under which the system folds the grouped
			// notifications.
			t_notiBuilder.setGroup(GROUP_KEY_INGAME).setGroupSummary(true);
			t_notiBuilder.setColor(0x1189B0);
			t_notiBuilder.setSmallIcon(getSmallIconID(context));
			t_notiBuilder.setAutoCancel(true);

			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(context.getPackageName());
			if (intent == null) {
				Util.LogW("[sendStackNotificationIfNeeded] intent is null");
				// Returning here skips posting the summary even though it is fully built.
				return;
			}

			intent.putExtra("pushJson", pushJson);

			PendingIntent contentIntent = PendingIntent.getActivity(
					context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			t_notiBuilder.setContentIntent(contentIntent);

			notifManager.notify(GROUP_KEY_INGAME, TYPE_STACK, t_notiBuilder.build()); // id 값을 동일하게 하면 갱신
		}
	}


	private static void playRingtone(Context context, Uri soundURI){
		// Below API 26 nothing happens here, because the builder's own sound is used instead. If
		// the channel was created while defaultpush existed, its sound is the id-based
		// DefaultSoundUri, which is not equal to MuteSoundUri, so playback is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			do {
				// OreoFix - 채널별 설정을 사용하는 푸시메시지의 경우, 이벤트 표현이 무시됨으로,
				// 최초에 채널 생성시, 진동과 음소거를 설정하고, 모든 이벤트는 직접 플레이 시킨다.
				if (context == null) {
					Util.LogW("[playRingtone] Context is Null");
					break;
				}

				NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (notifManager == null) {
					Util.LogW("[playRingtone] NotificationManager is Null");
					break;
				}

				if (!notifManager.areNotificationsEnabled()) {
					Util.LogW("[playRingtone] notifManager.areNotificationsEnabled() is False");
					break;
				}

				NotificationChannel channel = notifManager.getNotificationChannel(channelID);
				if (channel == null) {
					Util.LogW("[playRingtone] NotificationChannel is Null");
					break;
				}

				if (channel.getSound() == null) {
					Util.LogW("[playRingtone] NotificationChannel Sound is Null");
					break;
				}

				if (!channel.getSound().equals(MuteSoundUri)) {
					Util.LogW("[playRingtone] NotificationChannel Sound is not MuteSoundUri : " + ("channel_sound "+ channel.getSound().toString()));
					break;
				}

				// A failure while getting or playing the ringtone is only logged; the notification
				// has already been posted.
				try {
					Ringtone ringtone = RingtoneManager.getRingtone(context, soundURI);
					if (ringtone != null) {
						if (ringtone.isPlaying()) {
							ringtone.stop();
						}
						ringtone.play();
					}
				} catch (Exception e) {
					Util.LogW("[playRingtone] RingtoneManager Error" + e.getMessage());
				}

				break;
			} while (false);
		}
	}
}
