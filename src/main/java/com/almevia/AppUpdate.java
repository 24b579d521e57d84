/*
 * Offers an app update, either as an APK download or by sending the user to a web page. callUpdate
 * picks the path from the type: for "app" or "apk" a background thread reads the file size and
 * network type, then shows a yes/no dialog, and "yes" streams the file into the app's files
 * directory behind a progress dialog. When the download completes, update hands the file to the
 * system installer and closes the activity. The update settings live in instance fields, and all
 * dialogs are posted to the UI thread through mActivity.
 */
package com.almevia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppUpdate {

	private static final String sTitle 				= "发现新版本";
	private static final String sContent 			= "新版本大小:%s，当前为%s环境，是否更新？";
	private static final String sBrowserContent 	= "点击确定前往下载更新";
	private static final String sYesText 			= "确定";
	private static final String sNoText 			= "取消";

	private static final String sDownloadTitle 		= "下载新版本";
	private static final String sDownloadContent 	= "请稍候，正在努力下载中...";
	private static final String sDownloadFailTitle 	= "下载失败";
	private static final String sDownloadFailContent= "请检查你的网络~";
	/**
	 * Appended to getFilesDir(), so every download overwrites the same single file.
	 */
	private static final String sFileName 			= "/game.apk";

	private Activity mActivity;
	private ProgressDialog mProgressBar;

	private String mUrl;
	private String mDesc;
	private String mType;
	/**
	 * Any value above zero makes cancelling the update dialog finish the activity and exit the
	 * process.
	 */
	private int mForceUpdate;
	private MyCallback mCallback;

	@SuppressLint("NewApi")
	public AppUpdate(Activity activity) {
		mActivity = activity;
		mProgressBar = null;

		// Lifts StrictMode limits on the calling thread, so network and disk calls made there are
		// not rejected.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	public void callUpdate(String url, String type, String desc, int forceUpdate, MyCallback callback) {
		// Removes any APK left by an earlier call before a new one can be written.
		delDownloadFile();

		mUrl = url;
		mDesc = desc;
		mForceUpdate = forceUpdate;
		mCallback = callback;
		mType = type;

		// Any other type value opens the URL in a browser instead, and the activity closes once
		// the user confirms.
		if (mType.equals("app") || mType.equals("apk")) {

			new Thread() {
				public void run() {
					downLoadApp();
				}
			}.start();

		} else {

			showAlert(sTitle, sBrowserContent, sYesText, new MyCallback() {
				public void onCallback(String s) {
					openUrl(mUrl);
					mActivity.finish();
				}
			});
		}
	}

	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		mActivity.startActivity(intent);
	}

	/**
	 * Runs on the worker thread started by callUpdate, because getAppSize does a blocking network
	 * round trip before the dialog can be built.
	 */
	private void downLoadApp() {

		String appSize = getAppSize(mUrl);
		String netInfo = getWifiState(mActivity);
		// For example, a 5242880-byte file over Wi-Fi gives size "5.00MB" and environment "wifi".
		String msg 		= String.format(sContent, appSize, netInfo);


		showAlertYesNo(sTitle, msg, sNoText, sYesText, 
			new MyCallback() {
				public void onCallback(String s) {
					if (mCallback != null) {
						mCallback.onCallback("cancel");
					}
				}
			}, 
			new MyCallback() {
				public void onCallback(String s) {
					downloadFile();
				}
			}
		);
	}

/* **************************************************
* 功能：获取网络状态
* 参数：无
* 返回：
* no：无网络 wifi：无线局域网 2G/3G：其他网络
************************************************** */
	private String getWifiState(Activity activity) {
		// Returns "no" when there is no active network, "wifi" for a Wi-Fi link and "2G/3G" for
		// any other type, including Ethernet.
		ConnectivityManager conManager = (ConnectivityManager)
	     activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		String netInfo;

		if (network == null) {
			netInfo = "no";
		} else
		if (network.getType() == ConnectivityManager.TYPE_WIFI) {
			netInfo = "wifi";
		} else {
			netInfo = "2G/3G";
		}
		return netInfo;
	}

	public void delDownloadFile() {
		File file = new File(getFilePath());
		if (file.exists()) {
			file.delete();
		}
	}

	private String getAppSize(String url) {

		String resultSize = "unknown";
		try {
			URL downLoadUrl = new URL(url);
			HttpURLConnection httpConnection = (HttpURLConnection)
			   downLoadUrl.openConnection();
			// Reading the length opens the connection; the result is -1 when the server sends no
			// length, which gives "unknown" below.
			int fileLength = httpConnection.getContentLength();
			double s = fileLength;
			httpConnection.disconnect();
			// Divides by 1024 at each unit step; for example 1536000 bytes is below 1048576, so it
			// becomes "1500.00KB".
			if (s < 0) {
				resultSize = "unknown";
			} else
			if (s < 1024) {
				resultSize = String.valueOf(fileLength) + "B";
			} else
			if (s < 1048576) {
				resultSize = String.format("%.2fKB", s/1024);
			} else
			if (s < 1073741824) {
				resultSize = String.format("%.2fMB", s/1048576);
			} else {
				resultSize = String.format("%.2fGB", s/1073741824);
			}
		} catch (MalformedURLException e) {
			showAlert("Error", e.getMessage(), "OK", null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultSize;
	}


	private void showAlertYesNo(final String title, final String msg, final String noText, final String yesText,
	 final MyCallback noCallback, final MyCallback yesCallback) {
		mActivity.runOnUiThread(new Runnable() {

			public void run() {
				new AlertDialog.Builder(mActivity)
				 .setTitle(title)
				 .setMessage(msg)
				 .setPositiveButton(noText, new DialogInterface.OnClickListener() {
					// 取消按钮事件
					public void onClick(DialogInterface dialog, int whichButton) {
						noCallback.onCallback(null);

						// A forced update gives no way to keep the current version: cancelling
						// ends the whole process.
						if (mForceUpdate > 0) {
							mActivity.finish();
							System.exit(0);
						}
					}
				}).setNegativeButton(yesText, new DialogInterface.OnClickListener() {
					// 确定按钮事件
					public void onClick(DialogInterface dialog, int which) {
						yesCallback.onCallback(null);
					}
				})
				.create().show();
			}
		});
	}


	private void showAlert(final String title, final String msg, final String yesText, final MyCallback callback) {
		mActivity.runOnUiThread(new Runnable() {

			public void run() {
				new AlertDialog.Builder(mActivity)
				 .setTitle(title)
				 .setMessage(msg)
				 .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
					// 确定按钮事件
					public void onClick(DialogInterface dialog, int whichButton) {
						if (callback != null) {
							callback.onCallback(null);
						}
					}
				})
				.create().show();
			}
		});
	}

// 下载
	private void showProgressBar() {

		// Creates the dialog only once per instance, so a second call never stacks another dialog.
		if (mProgressBar == null) {
			mProgressBar = new ProgressDialog(mActivity);
			mProgressBar.setTitle(sDownloadTitle);
			mProgressBar.setMessage(sDownloadContent);
			mProgressBar.setIndeterminate(false);
			mProgressBar.setCancelable(false);
			// Horizontal style with a set max lets downloadFile report progress in bytes.
			mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressBar.show();
		}
	}

	private void hideProgressBar() {
		mProgressBar.cancel();
	}

	private void showDownloadFail() {
		hideProgressBar();
		showAlert(sDownloadFailTitle, sDownloadFailContent, "确定", null);
	}


	private String getFilePath() {
		return mActivity.getFilesDir().getAbsolutePath() + sFileName;
	}

	/**
	 * Shows the progress dialog on the calling thread, then downloads on a new thread so the UI
	 * can keep drawing.
	 */
	private void downloadFile() {

		showProgressBar();
		new Thread() {

			public void run() {

				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(mUrl);
				try {
					int count = 0;

					HttpResponse response = client.execute(get);
					HttpEntity httpEntity = response.getEntity();
					long total = httpEntity.getContentLength();
					InputStream inputStream = httpEntity.getContent();
					FileOutputStream fos = null;

					if (null != inputStream) {
						File file = new File(getFilePath());

						fos = new FileOutputStream(file);
						// total is the entity's Content-Length in bytes and is cast to int for the
						// bar's maximum.
						mProgressBar.setMax((int)total);

						float fTotalSize = total*1.0f/1048576f;

						byte[] b = new byte[2048];
						int lg;
						while ((lg = inputStream.read(b)) != -1) {

							fos.write(b, 0, lg);

							mProgressBar.incrementProgressBy(lg);
							count += lg;

							// Bytes are shown in megabytes; for example, after 3145728 of 10485760
							// bytes the label reads "3.00M/10.00M".
							float fCount = count * 1.0f / 1048576f;

							mProgressBar.setProgressNumberFormat(String.format("%.2fM/%.2fM", fCount, fTotalSize));
						}
						inputStream.close();
					}
					fos.flush();
					if (fos != null) {
						fos.close();
					}

					// The file goes to the installer only if at least the announced byte count
					// arrived and the status was 200; if the length was unknown (-1), any byte
					// count passes.
					if (count >= total && response.getStatusLine().getStatusCode() == 200) {
						update();
					} else {
						showDownloadFail();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					showDownloadFail();
				} catch (IOException e) {
					e.printStackTrace();
					showDownloadFail();
				}
			}
		}.start();
	}

	private void update() {
		mActivity.runOnUiThread(new Runnable() {

			public void run() {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				try {
					// Makes the file in the private files directory readable by other processes,
					// so the package installer can open it.
					String command = "chmod 644 " + getFilePath();
					Runtime runtime = Runtime.getRuntime();
					runtime.exec(command);

					intent.setDataAndType(Uri.fromFile(new File(getFilePath())), "application/vnd.android.package-archive");
					mActivity.startActivity(intent);
					mProgressBar.cancel();
					// Closes the activity once the installer has been started; if anything throws,
					// the progress dialog stays open.
					mActivity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
} // end of class
