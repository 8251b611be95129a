/*
 * Plans a day of sends at random times and hands them out one at a time. createPlan picks how many
 * sends to make, draws that many times within the hour window from now on, sorts them and adds a
 * midnight entry. getNextTime takes the times off the front, counts the sends done and saves the
 * count and last send time in shared preferences. Alarms are returned ten seconds before each send
 * time. init must run first, because both preference methods use the context it stores.
 */
package cz.calnora.girlfriend.free;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;


public class Scheduler {

	private static Scheduler instance = null;
	private Context context;

	public int todayEventsPlan;
	public int todayEventsDone;

	
	private long lastSendTime;
	private long nextSendTime;
	private String strLastSendTime;
	private String strNextSendTime;

	private boolean AktivniDen[] = {true, true, true, true, true, true, true};	// 0 = Saturday, 1 = Sunday, 2 = Monday, ...
	private int Od = 0;					// sending start hour (hour when first sending can occur)
	private int Do = 24;			// sending end hour
	private int MinUdalosti = 5;		// sending minimal number in day
	private int MaxUdalosti = 10;		// sending maximal number in day
	
	private static final String TAG = "Scheduler";
	
	private Random rnd = new Random(System.currentTimeMillis());
	
	/**
	 * Today's remaining times in ascending order, ending with the next midnight; createPlan fills
	 * it and getNextTime takes from the front.
	 */
	private List<Long> alarmTimes = new ArrayList<Long>();
	
	public static Scheduler getInstance()
	{
		if (instance == null)
		{
	        instance = new Scheduler();
		}
	    
        return instance;
	}

	
	public void init(Context con)
	{
		context = con;
		readSchedulerData();
    }
    
    
	public void setActiveDays(boolean po, boolean ut, boolean st, boolean ct, boolean pa, boolean so, boolean ne) //Mon - Sun days
	{
		AktivniDen[2]=po;
		AktivniDen[3]=ut;
		AktivniDen[4]=st;
		AktivniDen[5]=ct;
		AktivniDen[6]=pa;
		AktivniDen[0]=so;
		AktivniDen[1]=ne;
	    
	}

	
	
	public void setLimits(int hoursFrom, int hoursTo, int countMin, int countMax)
	{
		Od = hoursFrom;			// send in time: from x o'clock
		Do = hoursTo;			// send in time: to x o'clock
		MinUdalosti = countMin;		// min, max events in day
		MaxUdalosti = countMax;
	    
	}
	
	
	private int readSchedulerData()
	{
		int err = 0;
//		 Restore preferences
		SharedPreferences settings = context.getSharedPreferences("scheduler", Context.MODE_PRIVATE);
		
		// A missing key keeps the current field value.
		todayEventsDone = settings.getInt("TodayEventsDone", todayEventsDone);
		lastSendTime = settings.getLong("LastSendTime", lastSendTime);
		if (lastSendTime > 0){
			strLastSendTime = getTimeAsString(lastSendTime);
		}
		else{
			strLastSendTime = "";
		}
		
		return err;
	    
	}

	
	private int writeSchedulerData()
	{
		int err = 0;
//		 Store preferences
		SharedPreferences settings = context.getSharedPreferences("scheduler", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("TodayEventsDone", todayEventsDone);
		editor.putLong("LastSendTime", lastSendTime);
		// commit writes before returning; its result is ignored, and the method always returns 0.
		editor.commit();
		
		return err;
	    
	}


	
	private int rand()
	{
		int x = rnd.nextInt();
		// Makes negative draws positive before callers apply their modulo ranges.
		return x>=0?x:-x;
	}
	
	
	public long createPlan()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lastSendTime);
		int r =  cal.get(Calendar.YEAR);
		int m =  cal.get(Calendar.MONTH);
		int d =  cal.get(Calendar.DAY_OF_MONTH);

		cal = Calendar.getInstance();
		int rok =  cal.get(Calendar.YEAR);
		int mesic =  cal.get(Calendar.MONTH);
		int den =  cal.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK % 7 maps Saturday (7) to 0, Sunday (1) to 1 and Monday (2) to 2, matching
		// the AktivniDen indices.
		int denvTydnu =  cal.get(Calendar.DAY_OF_WEEK) % 7;
		int hodina =  cal.get(Calendar.HOUR_OF_DAY);
		int minuta =  cal.get(Calendar.MINUTE);

		// On a new calendar day the done counter resets, so a stored count only carries over
		// within the same day.
		if ((d != den) || (m != mesic) || (r != rok))
		{ // first time today, reseting the day counter
			todayEventsDone = 0;
			if (lastSendTime > 0)
			{
				strLastSendTime = getTimeDateAsString(lastSendTime);
			}
			else{
				strLastSendTime = "";
			}
		}
			
		if ((AktivniDen[denvTydnu]) && (hodina < Do)) // is active day and the sending window has not ended yet
		{ 
			// Draws from MinUdalosti to MaxUdalosti; for example, 5 and 10 give rand() % 6 + 5, so
			// 5 to 10. Since hodina < Do here, Do - hodina below is at least 1.
			todayEventsPlan = rand() % (MaxUdalosti - MinUdalosti + 1)  + MinUdalosti;
		}
		else{
			todayEventsPlan = 0;
		}
		
	    // Only sends not yet done today are planned, so planning again later the same day does not
	    // repeat sends that were already counted.
	    int plan = todayEventsPlan - todayEventsDone;
	    if (plan < 0){plan = 0;}
		
		alarmTimes.clear();
		for (int i = 0; i < plan; i++)
		{
			int hod, min;
			// Before the window opens, the hour is drawn from Od to Do-1, which needs Do greater
			// than Od. After that, it is drawn from the current hour to Do-1.
			if (hodina <= Od)
			{
				hod = rand() % (Do - Od) + Od;
			}

			else
			{// after Od
				hod = rand() % (Do - hodina) + hodina; // today
			}
			if (hod != hodina)
			{
				min = rand() % 60;
			}
			else
			{ // is the same hour
				// In the current hour the minute runs from now to 59. For example, at 14:37 this
				// gives rand() % 23 + 37, which is 37 to 59, and a result of 37 becomes 38.
				min = rand() % (60 - minuta) + minuta; // today
				if ((min == minuta)&& (min < 59))
				{// same minute as now, ensure some delay
					min++;
				}
			}
			
			// cal still holds today's date, so only the time of day changes.
			cal.set(Calendar.HOUR_OF_DAY, hod);
			cal.set(Calendar.MINUTE, min);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			alarmTimes.add(cal.getTimeInMillis()); // for daytime
		}
		
		Collections.sort(alarmTimes);

		// 23:59:59 plus one second rolls over to 00:00:00 of the next day, so this entry stays
		// last after the sort.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.SECOND, 1);

		alarmTimes.add(cal.getTimeInMillis()); // for the night, to make smooth actualization of day

		// If there is a daytime time, the first one becomes the next send and the alarm is set ten
		// seconds earlier. With no daytime times, the midnight time is returned unchanged and the
		// list is left empty.
		long firstAlarmTime = alarmTimes.get(0);
		alarmTimes.remove(0);
		
		if (alarmTimes.size() > 0)
		{
			nextSendTime = firstAlarmTime;
			strNextSendTime = getTimeAsString(firstAlarmTime);
			firstAlarmTime -= 10000; // ten seconds before
		}
		else{
			strNextSendTime = "";// no event in next time
		}
		return firstAlarmTime;
	}

	
	public long getNextTime()
	{
		long time;
		if (alarmTimes.size() == 0)
		{
			time = 0; // that will return that it is end of the day
		}
		else // there is the time
		{
			// The pending send has now happened, so it becomes the last send.
			lastSendTime = nextSendTime;
			strLastSendTime = strNextSendTime;
			
			time = alarmTimes.get(0);

			alarmTimes.remove(0);
			
			if (alarmTimes.size() > 0)
			{
				// A time less than ten seconds away, or already past, moves to 15 seconds from
				// now, so the returned alarm is about five seconds ahead.
				if (time - 10000 < System.currentTimeMillis())
				{
					time = System.currentTimeMillis() + 15000;
				}
				
				nextSendTime = time;
				strNextSendTime = getTimeAsString(time);
				time -= 10000; // ten seconds before
			}
			else{
				// The midnight entry was taken off; it is returned without the offset and leaves
				// the list empty.
				strNextSendTime = "";// no event in next time
			}
			
			// Runs on every call that takes an entry, including the midnight one.
			todayEventsDone++;
			writeSchedulerData(); // write new state to persistent memory
			
		}
		
		return time;
	}


	public boolean isMidnight()
	{
		// True after the midnight entry is taken, and also before the first createPlan.
		return (alarmTimes.size() == 0);
	}
	
	
	public String getLastTimeAsString()
	{
		return strLastSendTime; 
	}
	
	public String getNextTimeAsString()
	{
		return strNextSendTime; 
	}
	
	public String getCurrentTimeAsString()
	{
		return getTimeAsStringLong(Calendar.getInstance().getTimeInMillis()); 
	}

	public String getCurrentDateAsString()
	{
		return getDateAsString(Calendar.getInstance().getTimeInMillis()); 
	}


	public String getTimeAsString(Long milliseconds)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(milliseconds);
		
		int hod =  cal.get(Calendar.HOUR_OF_DAY);
		int min =  cal.get(Calendar.MINUTE);
		int sec =  cal.get(Calendar.SECOND);

		// The hour is not padded; minutes and seconds have two digits, for example 9:05:00.
		return String.format("%d:%02d:%02d", hod, min, sec);
	}


	public String getTimeAsStringLong(Long milliseconds)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(milliseconds);
		
		int hod =  cal.get(Calendar.HOUR_OF_DAY);
		int min =  cal.get(Calendar.MINUTE);
		int sec =  cal.get(Calendar.SECOND);

		// Gives the same output as getTimeAsString.
		return String.format("%d:%02d:%02d", hod, min, sec);
	}

	
	public String getDateAsString(Long milliseconds)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(milliseconds);
		
		int rok =  cal.get(Calendar.YEAR);
		int mes =  cal.get(Calendar.MONTH) + 1; // Calendar months are zero-based
		int den =  cal.get(Calendar.DAY_OF_MONTH);

		// Day, month and year joined by dots, with no padding.
		return String.format("%d.%d.%d", den, mes, rok);
	}

	
	public String getDatetimeAsString(Long milliseconds)
	{
		return getDateAsString(milliseconds) + " " + getTimeAsString(milliseconds);
	}
	
	
	public String getTimeDateAsString(Long milliseconds)
	{
		return getTimeAsString(milliseconds) + " " + getDateAsString(milliseconds);
	}

}
