/*
 * Connects a Unity game to native Android services through static methods that take a string param
 * and mostly return a string. Asynchronous results go back through doCallback, which turns an
 * "object:method" string into a UnityPlayer.UnitySendMessage call. Init must run first: it stores
 * the Activity and creates the PlatformHelper, and most methods reach both through the shared
 * static fields. Login, account switch and pay read a "callback" key from their JSON, hand work to
 * the helper and answer Unity from the helper's callback. Init also shows a splash view, and
 * gameInitSuccess later covers it with a second one that is hidden a second later.
 */
package com.almevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.getui.push.CustomIntentService;
import com.getui.push.CustomPushService;
import com.igexin.sdk.PushManager;
import com.almevia.jedidata.JediData;
import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPlatform
{
	/**
	 * Set by Init and used by the methods that need a Context or Activity; null until Init runs.
	 */
	public static Activity sActivity;

	/**
	 * Created in Init, so the methods that delegate to it throw NullPointerException if called
	 * before Init.
	 */
	public static PlatformHelperBase sPlatformHelper;

	/**
	 * Push id stored by setDeviceID; getDevicePushId returns "" until setDeviceID is called.
	 */
	private static String deviceID = "";

	/**
	 * Wall-clock time taken at the start of Init; gameInitSuccess subtracts it to get
	 * sInitTimeMillis.
	 */
	private static long sLaunchTimeMillis;
	/**
	 * Milliseconds from Init to gameInitSuccess, e.g. Init at 10000 and init success at 13500 give
	 * 3500; stays 0 until gameInitSuccess runs.
	 */
	private static long sInitTimeMillis;

	/**
	 * Keeps the id locally and also forwards it to JediData.
	 */
	public static void setDeviceID(String id)
	{
		deviceID = id;
		JediData.setPushId(deviceID);
	}

	public static String getDevicePushId(String param)
	{
		return deviceID;
	}

	/**
	 * 初始化
	 */
	public static void Init(Activity activity)
	{
		// Taken before any SDK setup, so the measured init time includes that setup.
		sLaunchTimeMillis = System.currentTimeMillis();

		sActivity = activity;

		PushManager.getInstance().initialize(sActivity, CustomPushService.class);
		PushManager.getInstance().registerPushIntentService(sActivity, CustomIntentService.class);

		// The helper must exist before TalkingDataHelper.init and JediData.init below, which read
		// its channel and name through it.
		sPlatformHelper = new PlatformHelper();
		sPlatformHelper.init(sActivity);

		// TalkingData 初始化
		TalkingDataHelper.init(activity, sPlatformHelper.getTalkingDataChannel());

		// 删除更新下载的文件
		AppUpdate appUpdate = new AppUpdate(activity);
		appUpdate.delDownloadFile();


		// The third argument joins platform name and channel with a pipe, e.g. name "abc" and
		// channel "xyz" give "abc|xyz".
		JediData.init(sActivity, "CN-p16s", PlatformGetName(null) + "|" +PlatformGetChannel(null), false);

		// Added last so it sits over the Unity content; gameInitSuccess later replaces it.
		addSplashView(activity);
	}

	public static String PlatformInit(String param)
	{
		return null;
	}

	public static String PlatformIsCoverRelogin(String param)
	{
		return "0";
	}

	public static String PlatformGetName(String param)
	{
		return sPlatformHelper.getPlatformName(param);
	}

	public static String PlatformGetChannel(String param)
	{
		return sPlatformHelper.getPlatformChannel(param);
	}

	public static String PlatformLogin(final String param) throws Exception
	{
		// getJsonObjectFromString returns null for text that isn't JSON, and a missing "callback"
		// key throws JSONException out of this method before the helper is called.
		JSONObject job = getJsonObjectFromString(param);
		final String callbackStr = job.getString("callback");

		// The whole param, callback key included, goes to the helper; the answer arrives later
		// through LoginCallback, so this method returns null at once.
		sPlatformHelper.doLogin(param, new LoginCallback()
		{
			@Override
			public void loginSuccess(String id, String session,String type)
			{
				// A successful login reaches Unity as code 1 with login_id, login_session,
				// login_type and msg "success".
				JSONObject ob = new JSONObject();
				try
				{
					ob.put("code", 1);
					ob.put("login_id", id);
					ob.put("login_session", session);
					ob.put("login_type",type);
					ob.put("msg",  "success");

					doCallback(callbackStr, ob.toString());
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void loginFail(String msg)
			{
				// On failure Unity gets code 0 and the platform's message.
				Log.e("MyPlatform", msg);
				// JSONObject.quote escapes and wraps msg, so a message that contains quotes still
				// yields valid JSON.
				doCallback(callbackStr, "{\"code\":0,\"msg\":" + JSONObject.quote(msg) + "}");
			}
		});
		return null;
	}

	public static String getLogoType(String param)
	{
		return sPlatformHelper.getLogoType(param);
	}

	/**
	 * Fixed answers looked up by key; unknown keys return null, and a null param throws
	 * NullPointerException from equals.
	 */
	public static String getGameConfig(String param)
	{
		if(param.equals("Oversea"))
		{
			return "0";
		}
		else if(param.equals("NeedSdkExit"))
		{
			return "1";
		}
		else if(param.equals("CoverRelogin"))
		{
			return "0";
		}
		else if(param.equals("LogoType"))
		{
			return "2";
		}

		return null;
	}

	public static String onGameLogout(String param)
	{
		return null;
	}

	public static void doCallbackWithParams(String callbackStr, String param)
	{
		// callbackStr here is JSON whose "callback" field holds the "object:method" target; param
		// is forwarded unchanged as the result. Only JSONException is caught.
		JSONObject job = getJsonObjectFromString(callbackStr);
		try {
			String callback = job.getString("callback");
			doCallback(callback, param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String PlatformIsNeedSdkExit(String param)
	{
		return sPlatformHelper.PlatformIsNeedSdkExit(param);
	}

	public static String PlatformDoSdkExit(String param)
	{
		sPlatformHelper.PlatformDoSdkExit(param);
		return null;
	}

	public static String PlatformSwitchAccount(final String param) throws JSONException
	{
		JSONObject job = getJsonObjectFromString(param);
		final String callbackStr = job.getString("callback");


		// Same flow and result JSON as PlatformLogin, but routed to the helper's doSwitchAccount.
		sPlatformHelper.doSwitchAccount(param, new LoginCallback()
		{
			@Override
			public void loginSuccess(String id, String session,String type)
			{
				JSONObject ob = new JSONObject();
				try
				{
					ob.put("code", 1);
					ob.put("login_id", id);
					ob.put("login_session", session);
					ob.put("login_type",type);
					ob.put("msg",  "success");

					doCallback(callbackStr, ob.toString());
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void loginFail(String msg)
			{
				// As with login, a failed switch answers with code 0.
				Log.e("MyPlatform", msg);
				doCallback(callbackStr, "{\"code\":0,\"msg\":" + JSONObject.quote(msg) + "}");
			}
		});
		return null;
	}

	public static String PlatformPay(final String param) throws JSONException
	{
		JSONObject job = getJsonObjectFromString(param);
		final String callbackStr = job.getString("callback");
		// Unlike login, only the otherParams string is handed to the helper.
		final String paramsStr = job.getString("otherParams");

		sPlatformHelper.doPay(paramsStr, new PayCallback()
		{
			@Override
			public void payFinish(int code, String msg)
			{
				JSONObject ob = new JSONObject();
				try
				{
					// The helper's result code is passed to Unity unchanged, together with its
					// message.
					ob.put("code", code);
                    ob.put("msg", msg);

                    doCallback(callbackStr, ob.toString());
				}catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});

		return null;
	}

	public static String PlatformSubmitUinfo(String param)
	{
		try
		{
			// All four keys are read before any tracking call, so a missing key or a non-int
			// role_id or role_level skips every call below.
			JSONObject job = new JSONObject(param);
			String server_id = job.getString("server_id");
			String server_name = job.getString("server_name");
			int role_id = job.getInt("role_id");
			int role_level = job.getInt("role_level");

			// The account key joins server and role with an underscore, e.g. server_id "s3" and
			// role_id 1024 give "s3_1024".
			String account = String.format("%s_%d", server_id, role_id);
			TalkingDataHelper.setAccount(account);
			TalkingDataHelper.setGameServer(server_name);
			TalkingDataHelper.setLevel(role_level);
			sPlatformHelper.submitUinfo(job);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static String PlatformCreateUinfo(String param)
	{
		try
		{
			// Same parsing and tracking as PlatformSubmitUinfo, then the helper's createUinfo
			// instead of submitUinfo.
			JSONObject job = new JSONObject(param);
			String server_id = job.getString("server_id");
			String server_name = job.getString("server_name");
			int role_id = job.getInt("role_id");
			int role_level = job.getInt("role_level");

			String account = String.format("%s_%d", server_id, role_id);
			TalkingDataHelper.setAccount(account);
			TalkingDataHelper.setGameServer(server_name);
			TalkingDataHelper.setLevel(role_level);
			sPlatformHelper.createUinfo(job);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static String PlatformCompleteGuide(String param)
	{
		return null;
	}

	public static String gameInitSuccess(String param)
	{
		// Computed before the splash swap, so the figure covers only Init up to this call.
		sInitTimeMillis = System.currentTimeMillis() - sLaunchTimeMillis;
		DeviceInfo.logDeviceInfo(sActivity, param);
		hideSplashView();
		return null;
	}

	public static String getInitTimeMillis(String param)
	{
		// Returned as decimal text; "0" if gameInitSuccess hasn't run yet.
		return String.valueOf(sInitTimeMillis);
	}

	public static String getSDKConfig(String param)
	{
		Locale language = Locale.getDefault();

		// Returns this fixed JSON whatever the param or device locale.
		return "{\"DefaultLang\":\"zh-CN\",\"LangMode\":1}";
	}

	public static String getDeviceModel(String param)
	{
		return AppUtils.getDeviceModel(sActivity);
	}

    public static String getDeviceId(String param)
    {
        return AppUtils.getDeviceUUID(sActivity);
    }

	public static String getPackageName(String param)
	{
		return AppUtils.getPackageName(sActivity);
	}

	public static String getDeviceImei(String param)
	{
		return AppUtils.getDeviceIMEI(sActivity);
	}

	public static String getLanguage(String param)
	{
		return AppUtils.getLanguage();
	}

	public static String openUrlInApp(String url)
	{
		// The url is handed to WebViewActivity in the "url" extra, and the page opens inside the
		// app.
		Intent intent = new Intent(sActivity, WebViewActivity.class);
		intent.putExtra("url", url);
		sActivity.startActivity(intent);
		return null;
	}

	public static String openUrl(String url)
	{
		return null;
	}

	public static String getMainServerUrl(String param)
	{
		return sPlatformHelper.getMainServerUrl();
	}

	public static String getDeviceIdfa(String param)
	{
		return "";
	}

	public static String getPlatformOS(String param)
	{
		return "android";
	}

	public static String doPackageUpdate(String param)
	{
		try
		{
			JSONObject job = new JSONObject(param);
			String url = job.getString("url");
			int mode = job.getInt("mode");
			int force = job.getInt("force");

			String action = null;
			// mode 1 maps to "apk", 2 to "web", and any other value to "other".
			if(mode == 1)
			{
				action = "apk";
			}
			else if(mode == 2)
			{
				action = "web";
			}
			else
			{
				action = "other";
			}
			AppUpdate appUpdate = new AppUpdate(sActivity);
			appUpdate.callUpdate(url, action, null, force, null);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static String getAppCountry(String param)
	{
		return "CN";
	}

	/**
	 * Prints the error and returns null when param isn't valid JSON, so callers get null instead
	 * of an exception.
	 */
	private static JSONObject getJsonObjectFromString(String param)
	{
		JSONObject json = null;
		try
		{
			json = new JSONObject(param);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return json;
	}

	// callbackStr 格式为 "对象名:方法名"
	private static void doCallback(String callbackStr, String result)
	{
		// Only the first two parts are used: "Game:OnPay:x" sends to Game.OnPay. split drops
		// trailing empty parts, so "Game:" gives one part and the result is logged and dropped.
		String[] retStrs = callbackStr.split(":");
		if(retStrs.length < 2)
		{
			Log.e("MyPlatform", "callback str:" + callbackStr + " error");
			return;
		}

		String callbackObj = retStrs[0];
		String callbackFun = retStrs[1];
		UnityPlayer.UnitySendMessage(callbackObj, callbackFun, result);
	}

    /** 各个生命周期分别实现 **/
    public static void onStart(Activity activity)
    {
        sPlatformHelper.onStart(activity);
    }

    public static void onResume(Activity activity)
    {
        // Analytics are resumed before the helper, and onPause below pauses them in the same
        // order.
        TalkingDataHelper.onResume(activity);

        sPlatformHelper.onResume(activity);
    }

    public static void onRestart(Activity activity)
    {
        sPlatformHelper.onRestart(activity);
    }

    public static void onStop(Activity activity)
    {
        sPlatformHelper.onStop(activity);
    }

    public static void onPause(Activity activity)
    {
        TalkingDataHelper.onPause(activity);

        sPlatformHelper.onPause(activity);
    }

    public static void onDestory(Activity activity)
    {
        sPlatformHelper.onDestory(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent)
    {
        sPlatformHelper.onNewIntent(activity, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        sPlatformHelper.onActivityResult(activity, requestCode, resultCode, data);
    }



	/**
	 * Shown by Init and made invisible in addSplashViewFangCengMi; it stays attached, only hidden.
	 */
	private static View sViewSplash = null;
	private static void addSplashView(Activity activity)
	{
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sViewSplash = li.inflate(AppUtils.getLayoutId(activity, "activity_splash"), null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// addContentView puts the view over the existing content without replacing it.
		activity.addContentView(sViewSplash, layoutParams);
	}

	private static void hideSplashView()
	{
		// View changes must run on the UI thread; the posted work adds the second splash and hides
		// the first.
		sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				addSplashViewFangCengMi(sActivity);
			}
		});
	}

	public static String PlatformOpenKefu(String param)
	{
		try
		{
			JSONObject params = new JSONObject(param);
			Iterator<String> keys = params.keys();

			String appendStr = "";
			// Each extra key is appended as "&key=value", the value URL-encoded, in JSONObject iteration order, so
			// {"uid":"7"} adds "&uid=7" after the country field.
			while(keys.hasNext())
			{
				String key = keys.next();
				String value = params.getString(key);

				// The value is URL-encoded but the key is inserted as is.
				appendStr += String.format("&%s=%s", key, Uri.encode(value));
			}

			String kefuUrl = "http://support.example/client/main.php?";
			String lan = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();
			// The device model is URL-encoded, while the platform name, device id, language and
			// country are inserted as is, and the extra pairs go last.
			String urlParam = String.format("pid=p16s&pltid=0&uphone=%s&platform=%s&deviceId=%s&lang=%s&country=%s%s", Uri.encode(getDeviceModel(null)), PlatformGetName(null), getDeviceId(null), lan, country, appendStr);


			// Opens inside the app through openUrlInApp; invalid JSON prints the error and opens
			// nothing.
			openUrlInApp(kefuUrl + urlParam);

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Builds a dialog with a centred caption at text size 23 and a message at 18, each padded 10
	 * pixels, plus one negative button that only dismisses it.
	 */
	private static void showAlertView(String cap, String msg)
	{
		TextView captionView = new TextView(sActivity);
		captionView.setText(cap);
		captionView.setPadding(10, 10, 10, 10);
		captionView.setGravity(Gravity.CENTER);
		captionView.setTextSize(23);

		TextView msgTextView = new TextView(sActivity);
		msgTextView.setText(msg);
		msgTextView.setPadding(10, 10, 10, 10);
		msgTextView.setGravity(Gravity.CENTER);
		msgTextView.setTextSize(18);

		AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
		builder.setCustomTitle(captionView);
		builder.setView(msgTextView);
		builder.setCancelable(true);
		builder.setNegativeButton("\u0237\ufffd\ufffd", null);
		AlertDialog dialog = builder.create();
		dialog.show();

		return;

	}
	/**
	 * Second splash view, created in addSplashViewFangCengMi and hidden one second later.
	 */
	private static View sViewSplashFangCengMi = null;
	private static void addSplashViewFangCengMi(Activity activity)
	{
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sViewSplashFangCengMi = li.inflate(AppUtils.getLayoutId(activity, "activity_splash_1"), null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		activity.addContentView(sViewSplashFangCengMi, layoutParams);


		// The first splash is hidden only after the second is attached, so the splash never leaves
		// a gap on screen.
		sViewSplash.setVisibility(View.INVISIBLE);


		// Handler() binds to the current thread's Looper, here the UI thread because this runs
		// from runOnUiThread; after 1000 ms the second splash is hidden as well.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				hideSplashViewFangCengMi();
			}
		}, 1000);
	}

	private static void hideSplashViewFangCengMi()
	{
		sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				sViewSplashFangCengMi.setVisibility(View.INVISIBLE);
			}
		});
	}

	public static String PlatformLogEvent(String param) throws JSONException
	{
		return null;
	}


	public static String getClipBoardString(String param)
	{
		ClipboardManager clipboard = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		String text = "";
		// Returns "" when there's no clip or the clip isn't plain text; only the first item is
		// read.
		if (clipboard != null && clipboard.hasPrimaryClip())
		{
			if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
			{
				ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
				text = item.getText().toString();
			}
		}
		return text;
	}


	public static String afLogEvent(String param)
	{
		return null;
	}

	/**
	 * Copies AssetBundle.zip from the assets to the given path.
	 */
	public static void copyAssetBundleZip(String dstPath)
	{
		InputStream is = null;
		OutputStream os = null;
		try
		{
			is = sActivity.getAssets().open("AssetBundle.zip");
			os = new FileOutputStream(dstPath);
			// Copies in 2048-byte chunks until read returns -1; an IOException is only printed, so
			// the caller gets no signal and dstPath may hold a partly written file.
			byte[] b = new byte[2048];
			int len;
			while ((len = is.read(b)) != -1)
			{
				os.write(b, 0, len);
			}
			os.flush();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			// Closing in finally runs after both a finished copy and an IOException.
			try
			{
				if (is != null)
				{
					is.close();
				}
				if (os != null)
				{
					os.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
