/*
 * Answers static device and environment queries from native code and launches an email with an
 * attachment. Values come from the default timezone, the locale's country, Settings.Secure,
 * /proc/meminfo and a device-name library. startEmail copies a file to external storage before
 * opening a chooser.
 */
package io.v2g.draftrivalsbb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.jaredrummler.android.device.DeviceName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimeZone;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PlatformHelper {
	static String getTimezone() {
		return TimeZone.getDefault().getDisplayName();
	}

	static String getCountryCode() {
		return Cocos2dxActivity.getContext().getResources().getConfiguration().locale.getCountry();
	}

	static String getVersionName() {
		// Fixed text; it is not read from package info.
		return "3.1.0";
	}

	static String getUUID() {
		// A new random id on every call, so it is not stable across calls.
		return UUID.randomUUID().toString();
	}

	static String getDeviceModel() {
		return DeviceName.getDeviceName();
	}

	static String getDeviceID() {
		return Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	static int getPhysicalMemoryMB() {
		int result_kb = 0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
			// The first line is "MemTotal: N kB". Splitting on whitespace gives N at index 1,
			// which is divided by 1024. For example, 3855548 gives 3765 MB. It returns 0 on
			// IOException.
			result_kb = Integer.valueOf(reader.readLine().split("\\s+")[1]) / 1024;
			reader.close();
		} catch (IOException e) {
		}

		return result_kb;
	}

	private static void copy(File src, File dst) throws IOException {
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	static boolean startEmail(String address, String subject, String attachmentPath) {
		boolean foundEmailApp = true;
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{address});
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		try {
			// Create a temporary world readable version of the file for emailing
			File orig_log = new File(attachmentPath);
			// The copy sits in external storage so a mail app can read it. It is marked for
			// deletion when the VM exits.
			File temp_log = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "log.txt");
			temp_log.deleteOnExit();
			copy(orig_log, temp_log);
			// If the copy fails, the chooser still opens, but without an attachment.
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(temp_log));
		} catch (IOException e) {
			Log.e("DraftRivals", "Unable to copy log file to temp file for email");
		}
		try {
			Cocos2dxActivity.getContext().startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			// The method returns false only when no activity can handle the chooser.
			foundEmailApp = false;
		}

		return foundEmailApp;
	}
}
