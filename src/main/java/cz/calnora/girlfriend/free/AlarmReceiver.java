package cz.calnora.girlfriend.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that DialogAutosend sets. It wakes the phone; DialogAutosend calls
 * Utils.powerOff when the alarm's work is done.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.powerOn(context);
		DialogAutosend.getInstance().onAlarm();
	}
}
