/*
 * Runs the automatic sending flow from start to end. The settings open an all-day window on every
 * day with exactly three messages, and then the auto button is pressed. The test checks that an
 * alarm aimed at AlarmReceiver is set, that NotifyService starts, that its notification ends with
 * the next send time, and that the status dialog shows plan, sent count and next time. It then
 * fires the alarm by hand, lets the looper run and checks the SMS. It simulates the sent broadcast
 * and checks the counters. Finally it presses stop and checks that the alarm, the service and the
 * clock updates are gone.
 */
package cz.calnora.girlfriend.free;

import static cz.calnora.girlfriend.free.GirlfriendTest.click;
import static cz.calnora.girlfriend.free.GirlfriendTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AutosendTest {

	/**
	 * Reads a field of the auto status dialog by id each time it is called, so later assertions
	 * see what the dialog changed since.
	 */
	private static String shown(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * idleFor moves the paused main looper's clock forward and runs every task that falls due in
	 * that span. Delayed posts, such as the send after an alarm and the dialog's clock ticks,
	 * therefore run without real waiting.
	 */
	private static void waitSeconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void autoPlansSendsOnAlarmAndStops() throws Exception {
		// a window open all day on every day, so the plan is never empty
		Store.mon = Store.tue = Store.wed = Store.thu = Store.fri = Store.sat = Store.sun = true;
		Store.fromHours = 0;
		Store.toHours = 24;
		// Setting min equal to max fixes today's plan at 3, so todayPlan can be asserted exactly.
		Store.minMessages = Store.maxMessages = 3;
		Girlfriend activity = Robolectric.buildActivity(Girlfriend.class).setup().get();
		idle();
		((EditText) activity.findViewById(R.id.editText_dst)).setText("123456789");
		click(activity, R.id.imageButton_auto);

		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
		ShadowAlarmManager alarms = shadowOf(alarmManager);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(NotifyService.class.getName(), service.getComponent().getClassName());
		// Robolectric records the start request but does not create the service, so building it
		// here runs onCreate and posts its notification.
		Robolectric.buildService(NotifyService.class).create();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
		// The next time comes from the same Scheduler singleton the app used, so the notification,
		// the dialog and the later lastSending can all be compared with it.
		String next = Scheduler.getInstance().getNextTimeAsString();
		assertTrue(shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString().endsWith(next));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("3", shown(dialog, R.id.textView_todayPlan));
		assertEquals("0", shown(dialog, R.id.textView_todaySent));
		assertEquals(next, shown(dialog, R.id.textView_nextSending));

		// a fired alarm leaves the alarm manager
		alarmManager.cancel(alarm.operation);
		// send() delivers the saved broadcast to AlarmReceiver, as the system does when an alarm
		// rings.
		alarm.operation.send();
		// Twelve seconds covers the gap from alarm to send; SchedulerTest expects alarms to ring
		// ten seconds before their send time.
		waitSeconds(12);
		SmsManager sms = SmsManager.getDefault();
		assertEquals("123456789", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(shadowOf(sms).getLastSentTextMessageParams().getText().length() > 0);
		assertTrue(shown(dialog, R.id.textView_currentTime).length() > 0);

		// The app counts an SMS as sent only on this broadcast, so the test sends it itself with
		// RESULT_OK.
		activity.sendOrderedBroadcast(new Intent(CommDialogs.ACTION_SMS_SENT), null, null, null,
				Activity.RESULT_OK, null, null);
		waitSeconds(1);
		assertEquals("1", shown(dialog, R.id.textView_todaySent));
		assertEquals(next, shown(dialog, R.id.textView_lastSending));
		// After the sent result, exactly one alarm is pending: the next one in the plan, since the
		// fired one was cancelled above.
		assertEquals(1, alarms.getScheduledAlarms().size());

		// Stop must cancel the pending alarm and stop NotifyService.
		dialog.findViewById(R.id.button_stop).performClick();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(NotifyService.class.getName(),
				shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
		// Comparing currentTime across three more seconds shows that its ticking stopped as well.
		String time = shown(dialog, R.id.textView_currentTime);
		waitSeconds(3);
		assertEquals(time, shown(dialog, R.id.textView_currentTime));
	}
}
