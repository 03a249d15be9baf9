/*
 * start clears the IAP singletons and the ads flag by reflection and writes an empty hosts file.
 * It then lets a Unity activity call startAninoActivity and builds AninoActivity from the intent
 * that was sent. Finally it idles the main looper, so any answers already posted have arrived
 * before the test goes on. log collects ShadowLog messages by tag.
 */
package com.pelvovex.unity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelvovex.telvator.BigFishWrapper;
import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Does the game's part in the tests: starts AninoActivity as Unity does, in a new process. */
public final class GameHost {
	private GameHost() {
	}

	/**
	 * The static calls of a new process: the Unity activity calls startAninoActivity, and Android
	 * creates AninoActivity from the intent that it sent. Singletons start anew, as in a new process.
	 */
	public static ActivityController<AninoActivity> start(int distPlatform, int iapPlatform, String itemId) {
		reset(com.pelvovex.googleiap.AninoAndroidIAP.class, "_instance", null);
		reset(com.pelvovex.amazoniap.AninoAndroidIAP.class, "_instance", null);
		reset(BigFishWrapper.class, "startedAds", false);
		// Every start is offline by default; a test that needs the network calls online(true)
		// afterwards.
		online(false);
		UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		AninoActivity.startAninoActivity(distPlatform, iapPlatform, itemId);
		Intent sent = shadowOf(unity).getNextStartedActivity();
		// Any activity started for a result is drained as well, so later checks of
		// getNextStartedActivityForResult see only what the test itself triggered.
		shadowOf(unity).getNextStartedActivityForResult();
		ActivityController<AninoActivity> created = Robolectric.buildActivity(AninoActivity.class, sent).setup();
		// Idling runs posted callbacks, such as a purchase-updates answer, before the test reads
		// any status.
		idle();
		return created;
	}

	/** Makes play.google.com resolve to this machine, or to nothing, through the tests' hosts file. */
	public static void online(boolean online) {
		try {
			// The JDK resolves names from the file named by jdk.net.hosts.file instead of the
			// system resolver, so an empty file leaves play.google.com unresolvable.
			Files.writeString(Paths.get(System.getProperty("jdk.net.hosts.file")),
					online ? "127.0.0.1 play.google.com\n" : "");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages logged under tag since the test began. */
	public static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		// A new list is built on each call, so a test can keep an earlier snapshot and compare it
		// with later logs.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static void reset(Class<?> owner, String name, Object value) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			// Passing null as the object works only for static fields.
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
