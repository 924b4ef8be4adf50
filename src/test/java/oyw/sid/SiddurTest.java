/*
 * Robolectric tests that start the activity, then take its WebView shadow, its JavaScript bridge
 * and the alarm manager shadow. They check the page load, the deferred callback URL, notifications
 * posted when alarms fire, toasts, finishing, and how alarms are scheduled and cancelled. Each
 * test gets a fresh activity from the @Before method. Tests that need an intent extra call start
 * again with it.
 */
package oyw.sid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SiddurTest {
	/**
	 * One hour in milliseconds.
	 */
	static final long HOUR = 60 * 60 * 1000;
	static final String PAGE = "file:///android_asset/index.html";
	OYWSiddurActivity activity;
	ShadowWebView web;
	JavaScriptInterface page;
	ShadowAlarmManager alarms;

	@Before
	public void start() {
		start(new Intent());
	}

	void start(Intent intent) {
		activity = Robolectric.buildActivity(OYWSiddurActivity.class, intent).setup().get();
		web = shadowOf(activity.webView);
		// The bridge is looked up under the name that onCreate registered, so tests can call its
		// methods directly, as the page script would.
		page = (JavaScriptInterface) web.getJavascriptInterface("Android");
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	/** Checks the posted notification's title and text; returns the intent that it opens */
	Intent posted(String title, String text) {
		// Reads the notification with id 1. In the test where two reminders fire, both land on
		// this id, so it shows the last one.
		Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void startShowsAssetPageWithJavaScriptAndBridge() throws Exception {
		assertEquals(PAGE, web.getLastLoadedUrl());
		assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
		assertNotNull(page);
		// open throws if the asset is missing, so this fails unless index.html is packaged.
		activity.getAssets().open("index.html").close();
	}

	@Test
	public void reminderCallbackRunsOnceThePageHasLoaded() {
		start(new Intent().putExtra("oyw.sid.load", "javascript:reminded(3)"));
		assertEquals(PAGE, web.getLastLoadedUrl());
		// The page-finished callback is invoked by hand to stand in for the page finishing its
		// load.
		web.getWebViewClient().onPageFinished(activity.webView, PAGE);
		assertEquals("javascript:reminded(3)", web.getLastLoadedUrl());
	}

	@Test
	public void firedRemindersPostNotificationThatOpensTheAppWithLatestCallback() throws Exception {
		for (int id = 2; id <= 3; id++) {
			page.setNotification("Mincha", "Time to pray", "reminded(" + id + ")", 13, 0, 0, id);
			// Sends the alarm's pending intent, then idles the main looper so the receiver runs
			// and posts the notification.
			alarms.getNextScheduledAlarm().operation.send();
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent opens = posted("Mincha", "Time to pray");
		assertEquals(OYWSiddurActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("javascript:reminded(3)", opens.getStringExtra("oyw.sid.load"));
	}

	@Test
	public void alarmWithoutExtrasShowsHebrewDefaults() {
		new TimeAlarm().onReceive(activity, new Intent());
		// With no extras, the receiver falls back to a fixed Hebrew title and text.
		posted("\u05d5\u05d1\u05dc\u05db\u05ea\u05da \u05d1\u05d3\u05e8\u05da", "\u05ea\u05d9\u05d6\u05db\u05d5\u05e8\u05ea \u05dc\u05d9\u05de\u05d5\u05d3");
	}

	@Test
	public void showToastShowsThePageText() {
		page.showToast("Shalom");
		assertEquals("Shalom", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitFinishesTheActivity() {
		page.JSExit();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void setNotificationSetsPastTimeForTomorrowAndRepeatsDailyUnlessZero() {
		long now = System.currentTimeMillis();
		// The zone offset is 12h minus the milliseconds since UTC midnight, so local time is now
		// exactly noon. For example, at 15:00 UTC the offset is -3h. An 11:00 alarm is therefore
		// already past and moves to tomorrow, 23h ahead, while 13:00 is 1h ahead.
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * HOUR - now % (24 * HOUR)), "noon"));
		page.setNotification("Shacharit", "Morning", "reminded(1)", 11, 0, 0, 1);
		ScheduledAlarm once = alarms.getNextScheduledAlarm();
		assertEquals(23, Math.round((once.triggerAtTime - now) / (double) HOUR));
		assertEquals(0, once.interval);
		// The sixth argument picks repetition: 0 gives interval 0 above, and 1 gives a daily
		// interval.
		page.setNotification("Mincha", "Afternoon", "reminded(2)", 13, 0, 1, 2);
		ScheduledAlarm daily = alarms.getNextScheduledAlarm();
		assertEquals(1, Math.round((daily.triggerAtTime - now) / (double) HOUR));
		assertEquals(24 * HOUR, daily.interval);
		// Restores the system default zone so later tests see real local time.
		TimeZone.setDefault(null);
	}

	@Test
	public void setOneNotificationSetsGivenDateAndSaysSo() {
		// Month 3 is expected as Calendar.MARCH, which has the value 2, so the bridge takes
		// 1-based months.
		page.setOneNotification("Yahrzeit", "Kaddish", "reminded(4)", 2027, 3, 14, 18, 30, 4);
		Calendar expected = new GregorianCalendar(2027, Calendar.MARCH, 14, 18, 30);
		// Compared in whole seconds so that sub-second differences don't fail the test.
		assertEquals(expected.getTimeInMillis() / 1000, alarms.getNextScheduledAlarm().triggerAtTime / 1000);
		assertEquals("Setting Alarm-> " + expected.getTime().toLocaleString(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelNotificationsCancelsOnlyThatId() {
		page.setNotification("Maariv", "Evening", "reminded(5)", 20, 0, 1, 5);
		page.setNotification("Shema", "Night", "reminded(6)", 22, 0, 1, 6);
		page.cancelNotifications(5);
		List<ScheduledAlarm> left = alarms.getScheduledAlarms();
		assertEquals(1, left.size());
		// Each alarm's intent action carries its id, so the pending intents differ and cancelling
		// id 5 leaves id 6 scheduled.
		assertEquals("oyw.sid.id6", shadowOf(left.get(0).operation).getSavedIntent().getAction());
	}
}
