/*
 * Runs scheduled automatic sending: set passes the Store limits to Scheduler, arms a wakeup alarm
 * for the first planned time and starts a one-second timer. onAlarm, called from the alarm
 * receiver, either replans at midnight or starts an 11-tick countdown, after which onTimer calls
 * CommDialogs.startGSM with its dialogs suppressed. onTimer then polls the shared
 * CommDialogs.progressStatus until STATUS_SENT, arms the next alarm and refreshes the labels.
 * createDialog must run before the timer ticks, since onTimer and setInfo write to the widgets it
 * finds.
 */
package cz.calnora.girlfriend.free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class DialogAutosend {

	private static final String TAG = "DialogAutosend";
	
	// active instance of dialog
	private static DialogAutosend instance;

	private int dialogId;

	private Activity activity;

	private Message vzkazik;

	private static CountDownTimer timer = null;

	private TextView textNext;

	// parameters set by function set()
	private String dst;
	private String list;

	/**
	 * Ticks left before sending; 0 means no send is pending.
	 */
	private static int waitCounter = 0;
	private static String strAfter;
	private static String strSec;
	private static String strInprogress;

	/**
	 * Suffix of the in-progress label; gains one dot per tick and resets to empty once longer than
	 * five.
	 */
	private String dots;

	private TextView textPlan;

	private TextView textSent;

	private TextView textLast;

	private TextView textTime;
	
	private static Intent serviceIntent;
	private static PendingIntent sender;
	private static AlarmManager am;
	
	/** Function returns instance of autosend dialog singleton. */
	public static DialogAutosend getInstance() {
		if (instance == null)
			instance = new DialogAutosend();
		return instance;
	}

	/** Function to initialise autosend dialog output parameters */
	public void init(int id, Activity activity) {
		dialogId = id;
		this.activity = activity;
		// The three strings are static and loaded together once, so later init calls reuse the
		// text from the first activity.
		if (strAfter == null) {
			strAfter = activity.getResources().getString(R.string.after);
			strSec = activity.getResources().getString(R.string.sec);
			strInprogress = activity.getResources().getString(R.string.in_progress);
		}
	}

	/**
	 * Function creates dialog.
	 */
	public AlertDialog createDialog() {
		// prepare custom layout
		View messageView = activity.getLayoutInflater().inflate(
				R.layout.autosend, null, false);

		// find widgets
		textPlan = (TextView) messageView.findViewById(R.id.textView_todayPlan);
		textSent = (TextView) messageView.findViewById(R.id.textView_todaySent);
		textLast = (TextView) messageView.findViewById(R.id.textView_lastSending);
		textNext = (TextView) messageView.findViewById(R.id.textView_nextSending);
		textTime = (TextView) messageView.findViewById(R.id.textView_currentTime);
		Button buttonStop = (Button) messageView.findViewById(R.id.button_stop);

		// set button listener
		buttonStop.setOnClickListener(listenerStop);
		
		// create dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.autosend);
		builder.setIcon(R.drawable.icon);
		builder.setCancelable(false);
		builder.setView(messageView);

		setInfo();
		
		return builder.create();
	}

	View.OnClickListener listenerStop = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Relies on set having run, because am, sender, serviceIntent and timer are only
			// assigned along that path.
			am.cancel(sender);
			activity.stopService(serviceIntent);
			timer.cancel();
			
			// Clearing the counter and status stops any pending countdown or unfinished send from
			// firing or arming a new alarm later.
			if (waitCounter > 0 || CommDialogs.progressStatus != CommDialogs.STATUS_SLEEP) {
				// there is some else to do
				Utils.powerOff(activity);
				waitCounter = 0;
				CommDialogs.progressStatus = CommDialogs.STATUS_SLEEP;
			}
			activity.removeDialog(dialogId);						
		}
	};
	
	
	private void createAlarm(long alarmtime) {
		// register alarm receiver
		if (sender == null) {
			Intent intent = new Intent(activity, AlarmReceiver.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			sender = PendingIntent.getBroadcast(activity, 0, intent, 0);
		}
		if (am == null)
			am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, alarmtime, sender);		
		
		// start alarm notify service
		if (serviceIntent == null) {
			serviceIntent = new Intent(activity, NotifyService.class);
		} else {
			activity.stopService(serviceIntent);
		}
		activity.startService(serviceIntent);		
	}

	/**
	 * Function is called from timer callback.
	 */
	private void onTimer() {
		textTime.setText(Scheduler.getInstance().getCurrentTimeAsString());

		// After onAlarm sets 11, the first tick shows 10 and the eleventh tick reaches 0 and
		// sends.
		if (waitCounter > 0) {
			waitCounter--;
			textNext.setText(strAfter + " " + waitCounter + " " + strSec);
			if (waitCounter == 0) {
				CommDialogs.showDialogs = false;
				CommDialogs.getInstance().startGSM(dst, vzkazik.create(list));
				dots = ".";
			}
		} 
		
		// progressStatus is written by CommDialogs when sending starts and when the sent broadcast
		// arrives; this poll is how the dialog learns the result.
		if (CommDialogs.progressStatus == CommDialogs.STATUS_SENDING) {
			// in progress
			textNext.setText(strInprogress + dots);
			dots += ".";
			if (dots.length() > 5)
				dots = "";
		} else if (CommDialogs.progressStatus == CommDialogs.STATUS_SENT) {
			// Resetting to STATUS_SLEEP first makes this branch run only once for each sent
			// message.
			CommDialogs.progressStatus = CommDialogs.STATUS_SLEEP;
			// set next time
			createAlarm(Scheduler.getInstance().getNextTime());
			setInfo();
			Utils.powerOff(activity);
		}
	}

	private void setInfo() {
		textPlan.setText("" + Scheduler.getInstance().todayEventsPlan);
		textSent.setText("" + Scheduler.getInstance().todayEventsDone);
		textLast.setText(Scheduler.getInstance().getLastTimeAsString());
		textNext.setText(Scheduler.getInstance().getNextTimeAsString());		
	}
	
	/**
	 * Function must be called at the start.
	 */
	public void set(String dst, Message vzkazik, String list) {
		this.dst = dst;
		this.vzkazik = vzkazik;
		this.list = list;
		// set to scheduler
		Scheduler.getInstance().setActiveDays(
				Store.mon, Store.tue, Store.wed, Store.thu, Store.fri, Store.sat, Store.sun);
		Scheduler.getInstance().setLimits(
				Store.fromHours, Store.toHours, Store.minMessages, Store.maxMessages);

		long alarmtime = Scheduler.getInstance().createPlan();
		// register alarm receiver
		createAlarm(alarmtime);

		// launch timer
		startTimer();
	}

	/** Function must be called from alarm receiver */
	public void onAlarm() {

		// At midnight a new day's plan is made instead of sending.
		if (Scheduler.getInstance().isMidnight()) {
			// set next alarm time
			long alarmtime = Scheduler.getInstance().createPlan();
			createAlarm(alarmtime);
			setInfo();
			Utils.powerOff(activity);
		} else {
			// it is time to send message
			waitCounter = 11;
		}
	}

	/**
	 * Function starts or restart timer
	 */
	private void startTimer() {
		// The timer is static and created once; its onTick calls onTimer of the instance that
		// created it, and a later call cancels and restarts the same timer.
		if (DialogAutosend.timer == null) { // only once !
			DialogAutosend.timer = new CountDownTimer(1471228928L, 1000L) {
				public void onTick(long millisUntilFinished) {
					onTimer();
				}

				public void onFinish() {
				}
			};
		} else {
			DialogAutosend.timer.cancel();
		}

		DialogAutosend.timer.start();
	}

}
