/*
 * Robolectric tests of the Scheduler singleton that plans the day's automatic sends. Before each
 * test a last send time one day back is stored and init is called, so the saved daily count is
 * read as coming from an earlier day, and every weekday is opened. createPlan returns the first
 * alarm time, and getNextTime returns the following ones. Once the plan is used up, isMidnight
 * turns true and the time returned is the next local midnight.
 */
package cz.calnora.girlfriend.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Scheduler scheduler = Scheduler.getInstance();

	/** The singleton outlives a test: each starts as on a new day. */
	@Before
	public void newDay() {
		// 86400000 ms is 24 hours. The preference is written before init so that init loads it.
		context.getSharedPreferences("scheduler", 0).edit()
				.putLong("LastSendTime", System.currentTimeMillis() - 86400000L).commit();
		scheduler.init(context);
		scheduler.setActiveDays(true, true, true, true, true, true, true);
	}

	/**
	 * Start of tomorrow in local time, to the millisecond, which the scheduler returns once
	 * nothing is left to send today.
	 */
	private static long nextMidnight() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	@Test
	public void anOpenWindowPlansSortedFutureTimesThenMidnight() {
		// Flooring to the minute admits times earlier in the current minute; 10:15:42.5 floors to
		// 10:15:00.0.
		long minuteStart = System.currentTimeMillis() / 60000 * 60000;
		scheduler.setLimits(0, 24, 3, 6);
		List<Long> alarms = new ArrayList<Long>();
		alarms.add(scheduler.createPlan());
		// The plan lies between 3 and 6. The loop drains it until midnight appears, so alarms ends
		// with plan send times plus one midnight.
		int plan = scheduler.todayEventsPlan;
		assertTrue(plan >= 3 && plan <= 6);
		while (!scheduler.isMidnight())
			alarms.add(scheduler.getNextTime());

		assertEquals(plan + 1, alarms.size());
		assertEquals(nextMidnight(), (long) alarms.get(plan));
		for (int i = 0; i < plan; i++) {
			// each alarm rings ten seconds before its send time
			assertTrue(alarms.get(i) + 10000 >= minuteStart);
			assertTrue(alarms.get(i + 1) >= alarms.get(i));
		}
	}

	@Test
	public void anInactiveDayOrAClosedWindowPlansNothing() {
		scheduler.setActiveDays(false, false, false, false, false, false, false);
		scheduler.setLimits(0, 24, 3, 6);
		assertEquals(nextMidnight(), scheduler.createPlan());
		assertEquals(0, scheduler.todayEventsPlan);
		assertTrue(scheduler.isMidnight());

		scheduler.setActiveDays(true, true, true, true, true, true, true);
		// A window ending at the current hour is already closed, for example 0 to 14 at 14:30, so
		// nothing is planned even though every day is active.
		scheduler.setLimits(0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 3, 6);
		assertEquals(nextMidnight(), scheduler.createPlan());
		assertEquals(0, scheduler.todayEventsPlan);
	}

	@Test
	public void sendsAreCountedAndKeptUntilANewDay() {
		scheduler.setLimits(0, 24, 4, 4);
		scheduler.createPlan();
		scheduler.getNextTime();
		scheduler.getNextTime();
		// Each getNextTime after createPlan adds one done send, and the count is persisted under
		// TodayEventsDone.
		assertEquals(2, context.getSharedPreferences("scheduler", 0).getInt("TodayEventsDone", 0));

		// a restart on the same day keeps the count, so fewer sends remain
		Scheduler.getInstance().init(context);
		scheduler.createPlan();
		assertEquals(2, scheduler.todayEventsDone);
		scheduler.getNextTime();
		assertFalse(scheduler.isMidnight());
		scheduler.getNextTime();
		assertTrue(scheduler.isMidnight());

		// Moving the last send time a day back again resets the count to 0 at the next plan.
		newDay();
		scheduler.createPlan();
		assertEquals(0, scheduler.todayEventsDone);
	}
}
