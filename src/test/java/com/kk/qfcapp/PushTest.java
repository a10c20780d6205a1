/*
 * Exercises the push, crash and update paths of the app under Robolectric. It drives
 * GetuiIntentService directly with intents built by GTIntentService's static helpers, so no push
 * server is involved. Each test feeds one callback or app event, then reads the effect back from
 * Robolectric shadows: posted notifications, started services and activities, log entries and
 * alert dialogs. The private helpers hold the repeated setup: one sends a single payload, one
 * fakes the running tasks before a notification tap, and one drains started intents until one has
 * a given action.
 */
package com.kk.qfcapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.kk.qfcapp.getui.Constans;
import com.kk.qfcapp.getui.GetuiIntentService;
import com.kk.qfcapp.getui.GetuiReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class PushTest extends AppTestBase {

	/**
	 * Calls onStartCommand directly instead of starting the service, so onReceiveMessageData has
	 * run by the time this returns. The payload is encoded with the platform default charset.
	 */
	private void transmit(GetuiIntentService service, String payload) {
		GTTransmitMessage msg = new GTTransmitMessage();
		msg.setPayload(payload.getBytes());
		service.onStartCommand(GTIntentService.transmitIntent(app, GetuiIntentService.class, msg), 0, 1);
	}

	@Test
	public void transmittedMessagesPostTheirNotificationAndCount() {
		GetuiIntentService service = Robolectric.buildService(GetuiIntentService.class).create().get();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// An InstallComplete payload must post nothing, so the loop below starts from an empty
		// notification list.
		transmit(service, "{\"type\":\"InstallComplete\"}");
		assertEquals(0, shadowOf(notifications).size());

		String[][] cases = { { "NewOrder", "您有新增待维修订单." }, { "Remind", "您有新的服务提醒" },
				{ "Remind_Handle", "您有新的服务提醒已处理" }, { "NewInstallOrder", "您有新增待安装订单" } };
		for (int i = 0; i < cases.length; i++) {
			transmit(service, "{\"type\":\"" + cases[i][0] + "\"}");
			// Reads the notification posted under id 0, so every message type is expected to reuse
			// that id, and the text checked is always the latest one.
			assertEquals(cases[i][1], shadowOf(shadowOf(notifications).getNotification(0)).getContentText());
			// The needmaintain counter in the notify preferences must grow by one for each
			// notifying message and ignore InstallComplete; for example, after the third case
			// (Remind_Handle) it must be 3.
			assertEquals(i + 1, app.getSharedPreferences("notify", 0).getInt("needmaintain", 0));
		}
	}

	@Test
	public void theClientIdBindsTagAndAliasFromTheSavedMobile() {
		login();
		Robolectric.buildActivity(MainActivity.class).setup();
		// getNextStartedService pops starts in order: GetuiReceiver must come first and
		// GetuiIntentService second, and the test treats that second intent as the client-id
		// callback.
		assertEquals(GetuiReceiver.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent clientId = shadowOf(app).getNextStartedService();
		assertEquals(GetuiIntentService.class.getName(), clientId.getComponent().getClassName());

		// Handing that intent to a freshly created service is expected to set the alias and a
		// single tag, both to the same number.
		Robolectric.buildService(GetuiIntentService.class).create().get().onStartCommand(clientId, 0, 1);
		assertEquals("13800000001", PushManager.getInstance().getAlias());
		assertArrayEquals(new String[] { "13800000001" }, PushManager.getInstance().getTags());
	}

	/**
	 * Replaces the ActivityManager's task list before the tap, so the service sees exactly these
	 * tasks; calling it with none means no task is running. The main looper is idled so work the
	 * service posts to the main thread runs before the caller checks started activities.
	 */
	private void tapWithTasks(ActivityManager.RunningTaskInfo... tasks) {
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(tasks));
		GetuiIntentService service = Robolectric.buildService(GetuiIntentService.class).create().get();
		service.onStartCommand(GTIntentService.notificationClickedIntent(app, GetuiIntentService.class,
				new GTNotificationMessage()), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNotificationTapOpensTheMaintainPanelOrLaunchesTheApp() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		tapWithTasks(task);
		// With MainActivity on top of a running task, the tap goes straight to
		// MaintainPanelActivity.
		assertEquals(MaintainPanelActivity.class.getName(), nextStarted().getComponent().getClassName());

		tapWithTasks();
		Intent launch = nextStarted();
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// With no running task the app is relaunched through MainActivity, carrying a bundle under
		// Constans.CONTENT whose Constans.KILL flag is true.
		assertTrue(launch.getBundleExtra(Constans.CONTENT).getBoolean(Constans.KILL));
	}

	@Test
	public void anUncaughtExceptionIsReportedAndTheAppRestarts() {
		// The application object must be the default uncaught exception handler, so calling its
		// uncaughtException here is the same path a crashing thread takes.
		assertEquals(app, Thread.getDefaultUncaughtExceptionHandler());
		app.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		Intent restart = nextStarted();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
		// context such as the application.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The crash must be logged at ERROR under the CrashReport tag with the original throwable
		// attached; it is matched here by its message.
		assertTrue(ShadowLog.getLogsForTag("CrashReport").stream().anyMatch(l -> l.type == Log.ERROR
				&& l.throwable.getMessage().equals("boom")));
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login();
		Robolectric.buildActivity(MainActivity.class).setup();
		// With the portal's default version, no update dialog may appear.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// Raising the portal's latest QFCApp version to 1.10 makes the next MainActivity start
		// offer it, and the offer must name that version.
		portal.setLatestVersion("QFCApp", "1.10");
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("1.10"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// The download completes asynchronously, so the test polls for an ACTION_VIEW intent. The
		// one-element array lets the lambda pass the found intent out.
		waitFor(() -> (install[0] = nextStartedWithAction(Intent.ACTION_VIEW)) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// A byte-for-byte match with stubs/portal/QFCApp.apk proves the whole package was written
		// before the installer was started.
		assertArrayEquals(Files.readAllBytes(new File("stubs/portal/QFCApp.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	/**
	 * Pops started activities until one has the given action and discards the others. It returns
	 * null once nextStarted() yields null, so each further poll sees only intents started since
	 * the last one.
	 */
	private Intent nextStartedWithAction(String action) {
		for (Intent intent; (intent = nextStarted()) != null;) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}
}
