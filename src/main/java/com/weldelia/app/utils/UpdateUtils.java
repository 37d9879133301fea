/*
 * Checks for an update in three stages that share one instance. A background thread fetches the
 * newest version text and posts to a main-thread Handler, which either shows a toast or shows the
 * offer dialog. Accepting the offer starts a download thread whose listener drives the progress
 * dialog and, once complete, offers the install. newVersion, progressDialog, progressBar and
 * httpDownload are filled by earlier stages before later ones read them.
 */
package com.weldelia.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.constant.CacheConstant;
import com.weldelia.app.dialog.ErrorHintDialog;
import com.weldelia.app.http.HttpDownload;
import com.weldelia.app.util.WeldeLiaApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新: asks the server for the newest version name (plain text at /app/version). When it is
 * newer than WeldeLiaApplication.versionName it offers the update; the package (/app/WeldeLiaApp.apk)
 * is then downloaded to CacheConstant.fileApk with a progress dialog, and installing it is offered.
 * When there is nothing newer it says so; a failed check is only logged.
 */
public class UpdateUtils {

	private static final String TAG = "UpdateUtils";
	// 已是最新版本
	private static final int NOUPDATE = 100;

	private Activity mActivity;
	private String newVersion;
	private AlertDialog progressDialog;
	private ProgressBar progressBar;
	private HttpDownload httpDownload;

	/**
	 * The Handler is tied to the main looper, so the dialogs and toasts it shows are created on
	 * the UI thread whichever thread posts to it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ErrorHintDialog.SOFTWAREUPADATE:
				showUpdateDialog();
				break;
			case NOUPDATE:
				Toast.makeText(mActivity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public UpdateUtils(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Returns at once; the server is asked on a new thread.
	 */
	public void checkUpdate() {
		new Thread() {
			@Override
			public void run() {
				try {
					// newVersion is written on this worker thread before the message is posted, so
					// showUpdateDialog finds it set.
					newVersion = getNewestVersion();
					mHandler.sendEmptyMessage(isNewer(newVersion, WeldeLiaApplication.versionName)
							? ErrorHintDialog.SOFTWAREUPADATE : NOUPDATE);
				} catch (IOException e) {
					Log.e(TAG, "version check failed", e);
				}
			}
		}.start();
	}

	private String getNewestVersion() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(WeldeLiaApplication.inlandURL + "/app/version")
				.openConnection();
		// Each of these timeouts is 30 s, so a stalled server fails the check instead of blocking
		// the thread indefinitely.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The text is trimmed so that a trailing newline does not appear in the dialog text.
			return out.toString("UTF-8").trim();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Compares dotted version names number by number, so "1.10" is newer than "1.9" and "1.0.1"
	 * newer than "1.0". A part that is not a number counts as 0.
	 */
	static boolean isNewer(String newest, String current) {
		// split takes a regex, so the dot is escaped; a null current counts as all zeros, so a
		// newest of "1.0" is newer.
		String[] a = newest.split("\\.");
		String[] b = current == null ? new String[0] : current.split("\\.");
		// The loop runs to the longer array, and missing parts count as 0. For example, "1.0"
		// against "1.0.0" compares 1 with 1 and then 0 with 0 twice, and is not newer.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = versionPart(a, i);
			int y = versionPart(b, i);
			if (x != y) {
				return x > y;
			}
		}
		// Equal versions are not newer, which leads to the NOUPDATE toast.
		return false;
	}

	private static int versionPart(String[] parts, int i) {
		try {
			// A part too large for an int also throws NumberFormatException and so counts as 0.
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 发现新版本: 确定 downloads it. */
	private void showUpdateDialog() {
		// Confirming dismisses the offer first, so it does not stay open underneath the progress
		// dialog.
		ErrorHintDialog dialog = new ErrorHintDialog(mActivity) {
			@Override
			protected void refresh() {
				dismiss();
				download();
			}
		};
		dialog.show();
		((TextView) dialog.findViewById(R.id.dialog_notice_text)).setText("发现新版本" + newVersion + "，是否现在更新？");
	}

	private void download() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.update_prgress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.pb_update_progress);
		// The dialog cannot be cancelled by Back or by an outside touch, so it closes only through
		// 取消 or through the listener's complete, fail or cancel.
		progressDialog = new AlertDialog.Builder(mActivity).setTitle("正在下载新版本").setView(view)
				.setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button dismisses the dialog by itself; this call only stops the
						// transfer.
						httpDownload.cancel();
					}
				}).create();
		progressDialog.show();

		final File apk = new File(CacheConstant.fileApk);
		// HttpDownload appends to what the file holds, and a package left from an earlier update
		// would be taken for this one.
		apk.delete();
		// Made here, so that its listener calls come back on the main thread.
		httpDownload = new HttpDownload();
		new Thread() {
			@Override
			public void run() {
				httpDownload.download(WeldeLiaApplication.inlandURL + "/app/WeldeLiaApp.apk", apk.getAbsolutePath(),
						new HttpDownload.HttpDownloadListener() {
							@Override
							public void updateProgress(long downloadedByte, long length) {
								// Progress is skipped when the length is unknown. Otherwise the
								// multiply comes before the divide, in long, e.g. 512000 of
								// 2048000 bytes gives 25.
								if (length > 0) {
									progressBar.setMax(100);
									progressBar.setProgress((int) (downloadedByte * 100 / length));
								}
							}

							@Override
							public void complete() {
								progressDialog.dismiss();
								// The install is offered for the same path that was emptied and
								// then refilled by this download.
								showInstallDialog(apk);
							}

							@Override
							public void fail(Exception e) {
								progressDialog.dismiss();
								Toast.makeText(mActivity, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void cancel() {
								progressDialog.dismiss();
							}
						});
			}
		}.start();
	}

	/** 下载完成: 安装 opens the package installer. */
	private void showInstallDialog(final File apk) {
		ErrorHintDialog dialog = new ErrorHintDialog(mActivity) {
			@Override
			protected void refresh() {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The package MIME type makes the system package installer handle the file.
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
			}
		};
		dialog.show();
		((TextView) dialog.findViewById(R.id.dialog_notice_text)).setText(R.string.confirm_install_hint);
		((TextView) dialog.findViewById(R.id.ok_btn_text)).setText(R.string.confirm_install);
	}
}
