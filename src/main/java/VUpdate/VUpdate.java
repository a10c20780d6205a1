/*
 * Checks a portal for a newer release of the app and offers to install it. Init stores the portal
 * address, the running version, the app name and the activity. Start then fetches the
 * latest-version JSON with read and compares it with compareVersion. Only when that version is
 * strictly newer does it show a yes/no dialog. Yes starts download on a new thread, which saves
 * the package to external storage and then switches back to the UI thread to open it with the
 * package installer.
 */
package VUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dorbevia.vscrm.R;
import com.google.gson.Gson;
import com.kk.comlib.vscrm.RequestComm;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Update check: asks the portal (url?AppName=...) for the app's latest version, a JSON object
 * {"AppName", "Version", "DownloadUrl"}. A newer version than the running one is offered; on yes
 * its package is downloaded and handed to the installer.
 */
public class VUpdate {
	/**
	 * Set only by Init, which must run before Start.
	 */
	private String url;
	private String version;
	private String appName;
	private Activity activity;

	static class LatestVersion {
		String Version;
		String DownloadUrl;
	}

	public void Init(String url, String version, String appName, Activity activity) {
		this.url = url;
		this.version = version;
		this.appName = appName;
		this.activity = activity;
	}

	/** Runs the version query on the calling thread (see WebService.StrictMode()). */
	public void Start() throws Exception {
		// The app name is URL-encoded so that spaces or non-ASCII names survive the query string,
		// and the reply bytes are decoded as UTF-8.
		String reply = new String(read(url + "?AppName=" + URLEncoder.encode(appName, "UTF-8")), "UTF-8");
		final LatestVersion latest = new Gson().fromJson(reply, LatestVersion.class);
		// An empty reply, a reply without Version, or a version equal to or older than the running
		// one ends the check silently.
		if (latest == null || latest.Version == null || compareVersion(latest.Version, version) <= 0) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle("版本更新")
				.setMessage(String.format("发现新版本 %s,是否现在更新?", latest.Version))
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(latest.DownloadUrl);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** Compares dotted versions part by part as numbers: "1.10" is newer than "1.9". */
	static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		// Missing parts count as 0, so "2.0" equals "2" and "1.2.1" is newer than "1.2". A part
		// that is not a plain integer makes parseInt throw NumberFormatException.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? Integer.parseInt(pa[i]) : 0;
			int vb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	private void download(final String packageUrl) {
		new Thread() {
			@Override
			public void run() {
				try {
					File dir = new File(Environment.getExternalStorageDirectory(),
							activity.getString(R.string.update_tempdir));
					dir.mkdirs();
					final File file = new File(dir, activity.getString(R.string.update_filename));
					FileOutputStream out = new FileOutputStream(file);
					out.write(read(packageUrl));
					out.close();
					// The file is fully written before the installer is opened, and startActivity
					// runs on the UI thread through runOnUiThread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
						}
					});
				} catch (Exception ex) {
					// Any failure while creating, downloading or writing only prints the stack
					// trace, and the user sees no message.
					ex.printStackTrace();
				}
			}
		}.start();
	}

	private static byte[] read(String address) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		// Connecting gives up after 10 seconds, and each read gives up after 30 seconds.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		try {
			return RequestComm.readReply(conn);
		} finally {
			// disconnect runs even when readReply throws.
			conn.disconnect();
		}
	}
}
