/*
 * Shows a notification while the service exists, with the app name and the next scheduled send
 * time from Scheduler, and removes it on destroy or stopNotify. The NotificationManager is kept in
 * a static field, so stopNotify can cancel on any instance once onCreate has run.
 */
package cz.calnora.girlfriend.free;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotifyService extends Service
{
    private static NotificationManager mNM;
    private static final int NOTIFICATIONS_ID = 1;

    public static NotifyService instance = null;

    @Override
    public void onCreate()
    {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.new_msg, null, System.currentTimeMillis());
        // FLAG_NO_CLEAR keeps the notification from being removed when the user clears all
        // notifications.
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;

        Intent notificationIntent = new Intent(this, Girlfriend.class);

        // Tapping brings an existing Girlfriend activity to the front instead of stacking a new
        // one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		String text = getResources().getString(R.string.app_name); 
		
		String stamp = "";
		// A time string longer than 6 characters follows the send_at_time text; a shorter one
		// falls back to send_in_future.
		if((stamp = Scheduler.getInstance().getNextTimeAsString()).length() > 6)
			stamp = getResources().getString(R.string.send_at_time) + " " + stamp;
		else
			stamp = getResources().getString(R.string.send_in_future);
		
		notification.setLatestEventInfo(this, text, stamp, contentIntent);

		mNM.notify(NOTIFICATIONS_ID, notification);
    }
    
    /**
     * The object is created with new rather than started by Android, so onCreate does not run for
     * it; stopNotify still works through the static mNM.
     */
    public static NotifyService getInstance()
    {
        if(instance == null){
            instance = new NotifyService();
        }
        return instance;
    }

	public void stopNotify()
	{
        if(mNM != null){mNM.cancel(NOTIFICATIONS_ID);}
	}

	@Override
	public void onDestroy()
	{
	    mNM.cancel(NOTIFICATIONS_ID);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
