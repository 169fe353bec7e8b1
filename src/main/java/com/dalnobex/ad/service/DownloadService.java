/*
 * Runs as a sticky service. Each start checks the "MsgUpdate" flag in the default shared
 * preferences and, if it is set, notifies about the first app of the stored push list, then calls
 * saveMsgUpdate(false). The static helpers work without the service running: one opens a store
 * URL, the other downloads an app to the SDK folder in an AsyncTask and opens the file with the
 * package installer, using the context saved in onCreate.
 */
package com.dalnobex.ad.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.util.ManagetUtil;
import com.dalnobex.ad.util.RuiyouPre;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Started by RuiyouSDK.onStart. When a new push list came in (MsgUpdate), it tells the user of
 * the first pushed app in a notification. Also opens store pages and downloads server links.
 */
public class DownloadService extends Service {
	private static final String CHANNEL = "ruiyousdk";
	private static final int NOTY_ID = 1001;
	/* 下载完成后用来打开安装 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept static so the static downNewFile can start the installer; until the service is
		// created it is null and a finished download opens nothing.
		context = getApplicationContext();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		RuiyouPre pre = RuiyouPre.getInstance(this);
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("MsgUpdate", false)) {
			List<PushModel> list = pre.getPushModelList();
			// An empty list still reaches the reset below, so the flag is cleared even when
			// nothing is shown.
			if (list.size() > 0) {
				notyNewApp(list.get(0));
			}
			pre.saveMsgUpdate(false);
		}
		return START_STICKY;
	}

	private void notyNewApp(PushModel pushModel) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// API 26 and later need a channel; creating one again with the same id leaves it as it
		// was.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Apps", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pushModel.getWallpaperPackageName()));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(pushModel.getWallpaperName())
				.setContentText(pushModel.getWallpaperDesc())
				.setContentIntent(pi)
				.setAutoCancel(true);
		// The fixed id means each new notification replaces the previous one.
		nm.notify(NOTY_ID, builder.build());
	}

	/** Opens a store link (market://...). */
	public static void downGooglePlayFile(Context context, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Downloads the app's server link into the SDK folder, then opens the file for install. index
	 * is the caller's slot or list position.
	 */
	public static void downNewFile(final int index, final PushModel pushModel) {
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				File dir = new File(ManagetUtil.getFilePath());
				dir.mkdirs();
				// Named after the package, so downloading the same app again overwrites the
				// earlier file.
				File file = new File(dir, pushModel.getWallpaperPackageName() + ".apk");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							pushModel.getWallpaperServerDownloadURL()).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n;
					while ((n = is.read(buf)) != -1) {
						fos.write(buf, 0, n);
					}
					fos.close();
					is.close();
					return file;
				} catch (Exception e) {
					System.out.println("hel: download " + index + " failed: " + e);
					// Removes the partial file so no broken package stays behind; returning null
					// makes onPostExecute skip the installer.
					file.delete();
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				if (file != null && context != null) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}
		}.execute();
	}
}
