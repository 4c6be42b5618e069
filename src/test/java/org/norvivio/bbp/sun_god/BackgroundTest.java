/*
 * Drives UAppService, NewDataReceiver, MsgPublishService and NoticeUtil under Robolectric against
 * the server returned by TestBackend.start(), and checks what they leave behind: rows in server
 * tables, preferences, cached files, dialogs, toasts, notifications and started activities. Each
 * test either launches SunGodActivity and runs the UAppService start it requested (startApp), or
 * calls the receiver or service directly. The service works on its own threads, so results are
 * awaited with waitUntil polling a condition. idleFor waits real time before a test checks that
 * something did not happen. Tests that edit server tables or the push setting put them back in
 * finally blocks.
 */
package org.norvivio.bbp.sun_god;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.norvivio.bbp.sun_god.TestBackend.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.norvivio.bbp.sun_god.appinfo.UAppService;
import org.norvivio.bbp.sun_god.cache.FileCache;
import org.norvivio.bbp.sun_god.msgpublish.model.MsgPublishEntity;
import org.norvivio.bbp.sun_god.msgpublish.service.MsgPublishService;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.ui.NewsDetailActivity;
import org.norvivio.bbp.sun_god.receiver.NewDataReceiver;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.FileUtils;
import org.norvivio.bbp.sun_god.utils.NoticeUtil;
import org.norvivio.bbp.sun_god.utils.SharedPreferencesUtils;

import stubserver.Data;
import stubserver.StubServer;

/** Background work: UAppService (install report, start image, version check, member messages) and the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * Holds the tables the tests read and edit (appinstalls, imgsees, appversion, appswitches);
	 * setUp assigns it before every test.
	 */
	private StubServer server;
	private Application app;

	@Before
	public void setUp() {
		server = TestBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Starts SunGodActivity and runs the UAppService it starts, as the system would. */
	private ServiceController<UAppService> startApp() {
		// setup() runs create through resume. The activity's startService call is only recorded,
		// so the loop takes recorded starts in order until it reaches UAppService's, skipping
		// other services. If none matches, the next start is null and getComponent throws.
		Robolectric.buildActivity(SunGodActivity.class).setup();
		Intent i;
		do {
			i = shadowOf(app).getNextStartedService();
		} while (!UAppService.class.getName().equals(i.getComponent().getClassName()));
		// Building from the recorded intent keeps its extras; flags 0 and start id 1 make this the
		// first start.
		return Robolectric.buildService(UAppService.class, i).create().startCommand(0, 1);
	}

	private static AlertDialog question() {
		// The question appears only after the service's version check answers, so the latest
		// dialog is polled until one exists.
		waitUntil("the update question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void idleFor(long ms) {
		// Used before asserting that nothing happened, where there is no event to wait for; it
		// gives the service's threads at least ms of real time.
		long end = System.currentTimeMillis() + ms;
		waitUntil("time to pass", () -> System.currentTimeMillis() > end);
	}

	private NotificationManager notifications() {
		return app.getSystemService(NotificationManager.class);
	}

	@Test
	public void startReportsTheInstallOncePerVersion() {
		// This is the server's live list, so its size grows as reports arrive. Counting from
		// before makes the check independent of rows already present.
		List<Map<String, Object>> reports = server.table("appinstalls");
		int before = reports.size();
		startApp();
		// The report counts as done once preference vcheck holds the running version name 1.0.
		waitUntil("the install report", () -> "1.0".equals(SharedPreferencesUtils.getParam(app, "vcheck", "")));
		assertEquals(before + 1, reports.size());
		assertTrue(reports.get(before).get("aif").toString().contains("pkg=org.norvivio.bbp.sun_god;vname=1.0"));
		// the next launch of the same version reports nothing (its update question comes after the report would)
		Object first = question();
		startApp();
		waitUntil("the next launch's question", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
		assertEquals(before + 1, reports.size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startImageIsCachedShownAtTheNextStartAndDroppedWhenTheServerHasNone() {
		startApp();
		File cached = new FileCache().getImageFile("startimg");
		waitUntil("the start image", cached::exists);
		ImageView welcome = (ImageView) Robolectric.buildActivity(SunGodActivity.class).create().get().findViewById(R.id.welcomImg);
		assertEquals(64, ((BitmapDrawable) welcome.getDrawable()).getBitmap().getWidth());

		// This is the imgsees row flagged as the start image. Clearing the flag leaves the server
		// with no start image, which must delete the cached file. finally restores the flag for
		// the tests that follow.
		Map<String, Object> story = server.find("imgsees", "tmpisAppstart", "true");
		story.put("tmpisAppstart", false);
		try {
			startApp();
			waitUntil("the start image to go", () -> !cached.exists());
		} finally {
			story.put("tmpisAppstart", true);
		}
		// Without a cached file the screen shows its own image, 320 wide, in place of the 64-wide
		// cached one.
		welcome = (ImageView) Robolectric.buildActivity(SunGodActivity.class).create().get().findViewById(R.id.welcomImg);
		assertEquals(320, ((BitmapDrawable) welcome.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void newerVersionIsDeclinedOrDownloadedAndOpenedForInstall() throws Exception {
		startApp();
		AlertDialog ask = question();
		// The question names the server's version 1.1 against the running 1.0.
		assertTrue(shadowOf(ask).getMessage().toString().contains("1.1"));
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Declining must neither download the package nor start an installer. Nothing signals
		// that, so the test waits half a second before checking.
		idleFor(500);
		File apk = new File(FileUtils.getSDPath() + ConfigEntity.updateDir, ConfigEntity.updateName);
		assertFalse(apk.exists());
		assertNull(shadowOf(app).peekNextStartedActivity());

		// the next launch asks again; accepting downloads the package and opens it for install
		startApp();
		waitUntil("the next question", () -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent points at the downloaded file, and its bytes must equal the package
		// the server serves.
		assertEquals(apk, new File(install.getData().getPath()));
		assertArrayEquals(Files.readAllBytes(server.file("updates/sungod-1.1.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void hourlyAlarmNotifiesTheNewestMessageUnlessPushIsOff() throws Exception {
		ActivityController<SunGodActivity> main = Robolectric.buildActivity(SunGodActivity.class).setup();
		// Setting up SunGodActivity schedules this hourly alarm. Its saved intent is handed to the
		// receiver directly below instead of waiting for the alarm to fire.
		ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		main.pause().stop();
		// push switched off in My settings
		ConfigEntity.getInstance().setSysConfig(app, "syn", "0");
		new NewDataReceiver().onReceive(app, fired);
		idleFor(500);
		assertEquals(0, shadowOf(notifications()).size());

		ConfigEntity.getInstance().setSysConfig(app, "syn", "1");
		new NewDataReceiver().onReceive(app, fired);
		waitUntil("the notification", () -> shadowOf(notifications()).size() == 1);
		// The notification with id 1 carries the newest message's title.
		Notification n = shadowOf(notifications()).getNotification(1);
		assertEquals("公司举办夏季健康讲座", shadowOf(n).getContentTitle().toString());
		n.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		// Sending its content intent starts NewsDetailActivity, with the message as a MultNews
		// under paramentity.
		assertEquals("n1", ((MultNews) open.getSerializableExtra("paramentity")).getId());
		// closing the message's screen opens the main screen
		Robolectric.buildActivity(NewsDetailActivity.class, open).setup().pause().stop().destroy();
		assertEquals(SunGodActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void memberMessagesAreToastedWhileTheAppIsInFront() {
		LoginSupport.startLoggedIn("1001", "123456");
		// Listing SunGodActivity as the top task is how the app appears to be in front, the case
		// in which a toast is expected.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, SunGodActivity.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
		// The service is started directly, with the configured server address in extra url.
		Intent i = new Intent(app, UAppService.class).putExtra("url", ConfigEntity.getInstance().server);
		Robolectric.buildService(UAppService.class, i).create().startCommand(0, 1);
		waitUntil("the toast", () -> "您收到2信息，请到信息查阅".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void versionCheckRunsAgainAfterAServerError() {
		// The sysvcDown switch makes the server answer the version check with an error and, per
		// the comment below, remove the switch with that answer.
		Map<String, Object> down = Data.obj("name", "sysvcDown");
		List<Map<String, Object>> switches = server.table("appswitches");
		switches.add(down);
		ServiceController<UAppService> s = startApp();
		// the half-hourly check after the failed one (the server takes the switch away with that answer)
		waitUntil("a question after the error", () -> {
			if (!switches.contains(down))
				s.get().checkVerstion("");
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
	}

	@Test
	public void versionsAreComparedNumberByNumber() {
		// This adds a row with version 2 next to 1.1. The question must name 2 as the newest.
		Map<String, Object> v2 = Data.obj("version", "2", "file", "sungod-1.1.apk");
		server.table("appversion").add(v2);
		try {
			startApp();
			assertTrue(shadowOf(question()).getMessage().toString().contains("新版本 2"));
		} finally {
			server.table("appversion").remove(v2);
		}
	}

	@Test
	public void anotherStartOfTheRunningServiceDoesNotAskAgain() {
		ServiceController<UAppService> s = startApp();
		AlertDialog ask = question();
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil("the answer", () -> !ask.isShowing());
		// SunGodActivity created again (e.g. the screen turned) starts the running service again
		s.startCommand(0, 2);
		idleFor(3000);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aSecondNoticeOpensItsOwnNews() throws Exception {
		// One entity posts two notices with targets n1 and n2. The notification with id 0 must
		// open n2, the later target.
		MsgPublishEntity msg = new MsgPublishEntity();
		msg.setTitle("太阳神");
		msg.setTargetId("n1");
		new NoticeUtil().showNotification(app, msg);
		msg.setTargetId("n2");
		new NoticeUtil().showNotification(app, msg);
		shadowOf(notifications()).getNotification(0).contentIntent.send();
		assertEquals("n2", ((MultNews) shadowOf(app).getNextStartedActivity().getSerializableExtra("paramentity")).getId());
	}

	/** Whether the service's main thread or a thread of its own code still runs. */
	private static boolean runs(UAppService s) {
		// Every live thread is checked. A thread counts if it is the service's mThread field, or
		// if its class is nested in UAppService and its this$0 field, the enclosing instance an
		// inner-class object refers to, is s.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t == ReflectionHelpers.getField(s, "mThread")
					|| t.getClass().getName().startsWith(UAppService.class.getName() + "$") && ReflectionHelpers.getField(t, "this$0") == s)
				return true;
		return false;
	}

	@Test
	public void aDestroyedServiceStopsItsThreads() {
		// push off: its poll sleeps five minutes at a time
		ConfigEntity.getInstance().setSysConfig(app, "syn", "0");
		try {
			ServiceController<UAppService> s = startApp();
			// Waiting for the question ensures the service's threads have started before runs is
			// checked.
			question();
			assertTrue(runs(s.get()));
			s.destroy();
			waitUntil("the threads to end", () -> !runs(s.get()));
		} finally {
			ConfigEntity.getInstance().setSysConfig(app, "syn", "1");
		}
	}

	@Test
	public void publishedMessagesAreNotifiedOnceAndTheNewestNumberIsKept() {
		Robolectric.buildActivity(SunGodActivity.class).setup();
		MsgPublishService push = new MsgPublishService();
		// Resetting the stored highest number to 0 makes all three published messages count as
		// new.
		push.setLocalMaxMsgNo(0, app);
		push.showPushMsg(app);
		assertEquals(3, shadowOf(notifications()).size());
		// After the show the stored number is 3, so the second call finds nothing newer and posts
		// nothing.
		assertEquals(3, (int) push.getLocalMaxMsgNo(app));
		notifications().cancelAll();
		push.showPushMsg(app);
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void aMessageTheServerSendsAgainIsNotNotifiedAgain() {
		// The pubmsgAll switch makes the server send the already notified message again on the
		// second poll. It is removed in finally.
		Map<String, Object> all = Data.obj("name", "pubmsgAll");
		server.table("appswitches").add(all);
		try {
			Intent fired = new Intent(app, NewDataReceiver.class).setAction(NewDataReceiver.RECEIVER_ID_NEW_DATA);
			new NewDataReceiver().onReceive(app, fired);
			waitUntil("the notification", () -> shadowOf(notifications()).size() == 1);
			notifications().cancelAll();
			new NewDataReceiver().onReceive(app, fired);
			idleFor(3000);
			assertEquals(0, shadowOf(notifications()).size());
		} finally {
			server.table("appswitches").remove(all);
		}
	}
}
