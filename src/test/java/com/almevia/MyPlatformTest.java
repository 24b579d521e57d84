/*
 * Robolectric tests that launch MainActivity and call MyPlatform's static entry points as Unity
 * would. Results are read back from log lines under the tags Unity, TalkingData, JediData and
 * PlatformSdk, and from Robolectric shadows of started intents, services and dialogs. Every test
 * begins from a fresh launch, with the main looper idled so posted work has run. Unity replies are
 * parsed from the last "object.method: json" line. The package update tests serve files from a
 * local HTTP server and poll until the background download shows a dialog or starts an activity.
 */
package com.almevia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.platform.PlatformSdk;
import com.getui.push.CustomPushService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyPlatformTest
{
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Wall time just before launch; it sets the upper bound for the measured init time.
	 */
	private long launchedAt;

	@Before
	public void launch() throws Exception
	{
		// Leaves an old game.apk in the files dir so a test can check that startup deletes it.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "game.apk").createNewFile();
		launchedAt = System.currentTimeMillis();
		// setup runs create, start and resume, so MainActivity.onCreate and MyPlatform.Init have
		// both run.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs what launch posted to the main looper, including PushManager's delivery of the push
		// client id.
		idle();
	}

	/**
	 * Runs every task now due on the main looper, so handler posts and the dialogs they show take
	 * effect.
	 */
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 1000 times, 10 ms apart (about 10 s in all), idling the main looper before each
	 * check so work posted from a background thread can run. It returns the first non-null result,
	 * or fails with "timed out".
	 */
	static <T> T waitFor(Callable<T> check) throws Exception
	{
		for (int i = 0; i < 1000; i++)
		{
			idle();
			T found = check.call();
			if (found != null)
			{
				return found;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	static String lastLog(String tag)
	{
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// null when nothing was logged under the tag, otherwise the newest message.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	/**
	 * Checks that the last Unity line starts with the target and ": ", then parses the rest as
	 * JSON; for "Game.OnLogin" that skips 12 + 2 = 14 characters.
	 */
	static JSONObject unityMessage(String target) throws Exception
	{
		String msg = lastLog("Unity");
		assertTrue(msg, msg.startsWith(target + ": "));
		return new JSONObject(msg.substring(target.length() + 2));
	}

	private View splash(int index)
	{
		// Children of the content frame in the order they were added; the tests treat 0 and 1 as
		// the two splash views.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(index);
	}

	@Test
	public void gameStartRegistersPushAndAnalyticsAndShowsTheFirstSplash()
	{
		// The first service started is the push service that Init hands to PushManager.
		assertEquals(CustomPushService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		// TalkingData is started with TalkingDataHelper's AppId and the channel "official".
		assertEquals("init YOUR_TALKINGDATA_APP_ID official", ShadowLog.getLogsForTag("TalkingData").get(0).msg);
		// JediData gets the app id "CN-p16s", a channel that joins the platform name and channel
		// as "example|official", and debug off.
		assertEquals("init CN-p16s example|official debug=false", ShadowLog.getLogsForTag("JediData").get(0).msg);
		// The game.apk left by launch() was removed during startup.
		assertFalse(new File(activity.getFilesDir(), "game.apk").exists());
		// The first splash stays visible until the game reports it is ready.
		assertEquals(View.VISIBLE, splash(0).getVisibility());
	}

	@Test
	public void lifecycleIsForwardedToTalkingData()
	{
		// Pause and resume go through MainActivity and MyPlatform to TalkingDataGA, which logs the
		// activity's simple name.
		controller.pause();
		assertEquals("onPause MainActivity", lastLog("TalkingData"));
		controller.resume();
		assertEquals("onResume MainActivity", lastLog("TalkingData"));
	}

	@Test
	public void pushClientIdBecomesTheDevicePushId()
	{
		// Set when CustomIntentService got the client id that launch() let PushManager deliver.
		String id = MyPlatform.getDevicePushId(null);
		assertFalse(id.isEmpty());
		assertEquals("push id " + id, lastLog("JediData"));
	}

	@Test
	public void platformFacts() throws Exception
	{
		assertEquals("example", MyPlatform.PlatformGetName(null));
		assertEquals("official", MyPlatform.PlatformGetChannel(null));
		assertEquals("2", MyPlatform.getLogoType(null));
		assertEquals("1", MyPlatform.PlatformIsNeedSdkExit(null));
		assertTrue(MyPlatform.getMainServerUrl(null).startsWith("http://"));
		assertEquals("0", MyPlatform.getGameConfig("Oversea"));
		// An unknown config key gives null, not an empty string.
		assertNull(MyPlatform.getGameConfig("Unknown"));
		assertEquals("0", MyPlatform.PlatformIsCoverRelogin(null));
		assertEquals("zh-CN", new JSONObject(MyPlatform.getSDKConfig(null)).optString("DefaultLang"));
		assertEquals("android", MyPlatform.getPlatformOS(null));
		assertEquals("CN", MyPlatform.getAppCountry(null));
	}

	@Test
	public void loginAnswersTheCallback() throws Exception
	{
		// The callback is "Object:Method"; the answer goes to object Game, method OnLogin, and
		// shows in the log as "Game.OnLogin".
		MyPlatform.PlatformLogin("{\"callback\":\"Game:OnLogin\"}");
		JSONObject result = unityMessage("Game.OnLogin");
		// code 1 marks success; PlatformSdk's login supplies a random account id and a fresh
		// session.
		assertEquals(1, result.getInt("code"));
		assertFalse(result.getString("login_id").isEmpty());
		assertFalse(result.getString("login_session").isEmpty());
		assertEquals("example", result.getString("login_type"));
		assertEquals("success", result.getString("msg"));
	}

	@Test
	public void callbackWithoutObjectAndMethodSendsNothing() throws Exception
	{
		// With no colon there is no object and method to address, so no Unity message is sent at
		// all.
		MyPlatform.PlatformLogin("{\"callback\":\"OnLogin\"}");
		assertNull(lastLog("Unity"));
	}

	@Test
	public void switchAccountGivesAnotherAccount() throws Exception
	{
		MyPlatform.PlatformLogin("{\"callback\":\"Game:OnLogin\"}");
		String first = unityMessage("Game.OnLogin").getString("login_id");
		// PlatformSdk's switch drops its account id, so the sign-in after it gets a new one.
		MyPlatform.PlatformSwitchAccount("{\"callback\":\"Game:OnSwitch\"}");
		JSONObject result = unityMessage("Game.OnSwitch");
		assertEquals(1, result.getInt("code"));
		assertNotEquals(first, result.getString("login_id"));
	}

	@Test
	public void failedLoginAndSwitchAnswerTheCallback() throws Exception
	{
		// Swaps in a helper whose sign-in and switch fail at once, without calling the SDK.
		MyPlatform.sPlatformHelper = new PlatformHelper()
		{
			@Override
			public void doLogin(String param, LoginCallback callback)
			{
				callback.loginFail("cancelled");
			}

			@Override
			public void doSwitchAccount(String param, LoginCallback callback)
			{
				callback.loginFail("cancelled");
			}
		};
		MyPlatform.PlatformLogin("{\"callback\":\"Game:OnLogin\"}");
		// A failure answers with code 0 and the helper's message.
		assertEquals(0, unityMessage("Game.OnLogin").getInt("code"));
		MyPlatform.PlatformSwitchAccount("{\"callback\":\"Game:OnSwitch\"}");
		JSONObject result = unityMessage("Game.OnSwitch");
		assertEquals(0, result.getInt("code"));
		assertEquals("cancelled", result.getString("msg"));
	}

	@Test
	public void payForwardsThePlatformsAnswer() throws Exception
	{
		// Only the otherParams object is given to the SDK as the order, as the PlatformSdk log
		// line shows.
		String pay = "{\"callback\":\"Game:OnPay\",\"otherParams\":{\"order_id\":\"42\"}}";
		MyPlatform.PlatformPay(pay);
		assertEquals("pay {\"order_id\":\"42\"}", lastLog("PlatformSdk"));
		JSONObject result = unityMessage("Game.OnPay");
		// PlatformSdk pays nothing until setPaid(true), so the answer is 0 with its "unpaid"
		// message.
		assertEquals(0, result.getInt("code"));
		assertEquals("unpaid", result.getString("msg"));

		// sPaid is static; the finally puts it back so later tests still see unpaid.
		PlatformSdk.setPaid(true);
		try
		{
			MyPlatform.PlatformPay(pay);
		} finally
		{
			PlatformSdk.setPaid(false);
		}
		result = unityMessage("Game.OnPay");
		assertEquals(1, result.getInt("code"));
		// On success the SDK's own value is replaced by "success".
		assertEquals("success", result.getString("msg"));
	}

	@Test
	public void roleInfoSetsTheTalkingDataAccountOnlyWithAllFields() throws Exception
	{
		// Both role entry points follow the same rules, so each is called by name through
		// reflection.
		for (String method : new String[] {"PlatformSubmitUinfo", "PlatformCreateUinfo"})
		{
			// Clears the log so the null check below sees only this call's TalkingData lines.
			ShadowLog.reset();
			MyPlatform.class.getMethod(method, String.class).invoke(null, "{\"server_id\":\"12\",\"server_name\":\"S12\",\"role_id\":345}");
			// Without role_level, no TalkingData account is set.
			assertNull(method, lastLog("TalkingData"));

			MyPlatform.class.getMethod(method, String.class).invoke(null, "{\"server_id\":\"12\",\"server_name\":\"S12\",\"role_id\":345,\"role_level\":10}");
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TalkingData");
			// The account id joins server_id and role_id with "_", so "12" and 345 give "12_345";
			// the server name and then the level are set on that account, in that order.
			assertEquals("account 12_345", logs.get(0).msg);
			assertEquals("12_345 server S12", logs.get(1).msg);
			assertEquals("12_345 level 10", logs.get(2).msg);
			// The full role JSON, level included, also reaches the platform SDK.
			assertTrue(lastLog("PlatformSdk").contains("\"role_level\":10"));
		}
	}

	@Test
	public void sdkExitFinishesTheActivity()
	{
		// PlatformSdk's exit confirms at once, so PlatformHelper finishes the activity.
		MyPlatform.PlatformDoSdkExit(null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gameReadyMeasuresInitTimeAndSwapsTheSplash() throws Exception
	{
		// Lets at least 20 ms pass since launch, so the lower bound below must hold.
		Thread.sleep(20);
		MyPlatform.gameInitSuccess("{\"gpu\":\"test\"}");
		long initTime = Long.parseLong(MyPlatform.getInitTimeMillis(null));
		// Init time runs from launch to gameInitSuccess: at least the 20 ms slept and no more than
		// the time since launchedAt.
		assertTrue(initTime >= 20 && initTime <= System.currentTimeMillis() - launchedAt);

		// The first splash hides and the second shows at once.
		assertEquals(View.INVISIBLE, splash(0).getVisibility());
		assertEquals(View.VISIBLE, splash(1).getVisibility());
		// The second splash lasts exactly 1000 ms of looper time: still shown at 999 ms, hidden 1
		// ms later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(View.VISIBLE, splash(1).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(View.INVISIBLE, splash(1).getVisibility());
	}

	@Test
	public void deviceFacts()
	{
		// Gives the shadow TelephonyManager an IMEI for getDeviceImei to read.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// The model and the OS release joined by "v".
		assertEquals(Build.MODEL + "v" + Build.VERSION.RELEASE, MyPlatform.getDeviceModel(null));
		assertEquals(36, MyPlatform.getDeviceId(null).length());
		assertEquals("com.almevia", MyPlatform.getPackageName(null));
		assertEquals("860000000000001", MyPlatform.getDeviceImei(null));
		// Robolectric's default locale gives "en_US"; the customer-service URL splits it into
		// lang=en and country=US.
		assertEquals("en_US", MyPlatform.getLanguage(null));
	}

	@Test
	public void openUrlInAppShowsThePageInAWebView()
	{
		MyPlatform.openUrlInApp("http://news.example/");
		// openUrlInApp starts WebViewActivity with the address in the "url" extra.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

		// Builds that activity from the same intent, so its onCreate reads the extra.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://news.example/", shadowOf(webView).getLastLoadedUrl());
		// A WebViewClient is set, so links open inside the WebView and not in a browser.
		assertNotNull(shadowOf(webView).getWebViewClient());
	}

	@Test
	public void customerServicePageCarriesDevicePlatformAndGivenKeys()
	{
		// The given keys are appended after the fixed, device and platform parts, so uid 7 ends
		// the URL as "&uid=7".
		MyPlatform.PlatformOpenKefu("{\"uid\":\"7\"}");
		String url = shadowOf(activity).getNextStartedActivity().getStringExtra("url");
		assertTrue(url, url.startsWith("http://support.example/client/main.php?pid=p16s&pltid=0&uphone="));
		assertTrue(url, url.contains("&platform=example&deviceId=" + MyPlatform.getDeviceId(null) + "&lang=en&country=US"));
		assertTrue(url, url.endsWith("&uid=7"));
	}

	@Test
	public void packageUpdateDownloadsTheApkAndStartsTheInstaller() throws Exception
	{
		// 5000 bytes with a non-zero last byte, so a truncated or zero-filled file would not
		// match.
		final byte[] apk = new byte[5000];
		apk[4999] = 7;
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				exchange.sendResponseHeaders(200, apk.length);
				exchange.getResponseBody().write(apk);
				exchange.close();
			}
		});
		server.start();
		try
		{
			// mode 1 downloads the APK inside the app, unlike mode 2 below, which opens a browser.
			MyPlatform.doPackageUpdate("{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk\",\"mode\":1,\"force\":0}");
			// The size dialog appears only after the background size lookup, so the test polls for
			// it.
			AlertDialog sizeDialog = waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
			// The size in KB with two decimals: 5000 / 1024 = 4.8828, shown as 4.88KB.
			assertTrue(shadowOf(sizeDialog).getMessage().toString().contains("4.88KB"));
			// In this dialog the negative button starts the download.
			sizeDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

			Intent installer = waitFor(() -> shadowOf(activity).getNextStartedActivity());
			File downloaded = new File(activity.getFilesDir(), "game.apk");
			// The installer gets the APK MIME type and the downloaded file's path, the bytes must
			// match those served, and the game then finishes.
			assertEquals("application/vnd.android.package-archive", installer.getType());
			assertEquals(downloaded.getPath(), installer.getData().getPath());
			assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
			assertTrue(activity.isFinishing());
		} finally
		{
			server.stop(0);
		}
	}

	@Test
	public void failedPackageDownloadIsShown() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			// The missing path answers 404 with a body; every other path promises 5000 bytes but
			// sends only 100, so the download ends early.
			boolean missing = exchange.getRequestURI().getPath().equals("/missing.apk");
			exchange.sendResponseHeaders(missing ? 404 : 200, 5000);
			exchange.getResponseBody().write(new byte[missing ? 5000 : 100]);
			exchange.close();
		});
		server.start();
		try
		{
			// An error page, then a download that breaks off partway.
			for (String apk : new String[] {"missing.apk", "cut.apk"})
			{
				// Keeps the previous dialog so the wait below accepts only a new one.
				AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
				MyPlatform.doPackageUpdate("{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/" + apk + "\",\"mode\":1,\"force\":0}");
				waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before ? ShadowAlertDialog.getLatestAlertDialog() : null)
						.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				// Each case must end in the download-failed dialog, with no installer started.
				waitFor(() -> "下载失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()) ? apk : null);
				assertNull(shadowOf(activity).getNextStartedActivity());
			}
		} finally
		{
			server.stop(0);
		}
	}

	@Test
	public void packageUpdateByWebOpensTheBrowser()
	{
		// mode 2 points to a download page; the positive button opens it with ACTION_VIEW and
		// finishes the game.
		MyPlatform.doPackageUpdate("{\"url\":\"http://download.example/game\",\"mode\":2,\"force\":0}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://download.example/game", browser.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void clipboardText()
	{
		// An empty clipboard reads as "", not null.
		assertEquals("", MyPlatform.getClipBoardString(null));
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("code", "INVITE-9"));
		assertEquals("INVITE-9", MyPlatform.getClipBoardString(null));

		final String[] got = new String[1];
		AppUtils.getClipText(activity, new MyCallback()
		{
			public void onCallback(String s)
			{
				got[0] = s;
			}
		});
		// The callback is checked only after idle(), so its delivery may be posted to the main
		// looper.
		idle();
		assertEquals("INVITE-9", got[0]);
	}

	@Test
	public void assetBundleZipIsCopied() throws Exception
	{
		File dst = new File(activity.getCacheDir(), "AssetBundle.zip");
		// Opening the copy as a zip and finding entries shows it arrived whole.
		MyPlatform.copyAssetBundleZip(dst.getPath());
		try (ZipFile zip = new ZipFile(dst))
		{
			assertTrue(zip.size() > 0);
		}
	}

	@Test
	public void resultIsForwardedToTheUnityCallback()
	{
		// The result string goes unchanged to the object and method named in the callback.
		MyPlatform.doCallbackWithParams("{\"callback\":\"Shop:OnResult\"}", "done");
		assertEquals("Shop.OnResult: done", lastLog("Unity"));
	}

	@Test
	public void appFacts()
	{
		assertEquals("1.0", AppUtils.getAppVersionName(activity));
		assertEquals("1", AppUtils.getAppVersionCode(activity));
		assertEquals("official", AppUtils.getMetaData(activity, "PLATFORM_CHANNEL"));
		// Layouts are found by resource name; one that is found has a non-zero id.
		assertNotEquals(0, AppUtils.getLayoutId(activity, "activity_splash_1"));
	}
}
