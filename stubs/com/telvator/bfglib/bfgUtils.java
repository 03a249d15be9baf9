// Stand-in for the Big Fish SDK's utilities (an outside SDK, not rebuilt): an MD5 digest, and the
// keywords of its reporting URLs. VAR_SERVER comes from the bfgSettings key "bfg_server", which a
// run or a test sets; the code names no address.
package com.telvator.bfglib;

import android.net.Uri;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class bfgUtils {
	public static final String SERVER_SETTING = "bfg_server";
	private static final String BFG_VERSION = "stand-in";

	/** Lower-case hex MD5 of the text's UTF-8 bytes. */
	public static String calculateMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String replaceURLKeywords(String url) {
		SimpleDateFormat pst = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		pst.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
		String udid = Settings.Secure.getString(
				bfgManager.getParentViewController().getContentResolver(), Settings.Secure.ANDROID_ID);
		return url.replace("VAR_SERVER", bfgSettings.getString(SERVER_SETTING, ""))
				.replace("VAR_UDID", udid == null ? "" : Uri.encode(udid))
				.replace("VAR_BFG_VER", BFG_VERSION)
				.replace("VAR_TIMESTAMP_PST", Uri.encode(pst.format(new Date())));
	}
}
