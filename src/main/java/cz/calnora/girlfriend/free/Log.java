/*
 * Debug logging that keeps the last 200 timestamped lines in a ring buffer and also forwards them
 * to android.util.Log. It only logs when init has found the package flagged debuggable, so d does
 * nothing and getLog returns an empty string until then. getLog returns the buffer oldest line
 * first.
 */
package cz.calnora.girlfriend.free;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.Date;

public final class Log {
	public static final boolean DEBUG = false;
	
	private static String[] lines;
	/**
	 * Next slot to write, from 0 to 199; once the buffer is full it also marks the oldest line.
	 */
	private static int n = 0;
	
	private static boolean initialized = false;
	private static boolean debuggable = false;
	
	public static void init(Context context) {

		if (!initialized) {
			try {
				// the package name of the class this is being used from
				String pkgName = Log.class.getPackage().getName();
				
				PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
				int flags = pkgInfo.applicationInfo.flags;
				debuggable = (0 != (flags & ApplicationInfo.FLAG_DEBUGGABLE));			
			} catch (PackageManager.NameNotFoundException e) {
				debuggable = false;
			}
			
			if (debuggable) {
				// Allocated only when debuggable, which is the same condition d and getLog check
				// before touching it.
				lines = new String[200];
			}
			
			initialized = true;
		}
	}
	
	/**
	 * One Calendar reused by every timestamp instead of a new one per line.
	 */
	private static final Calendar cal = Calendar.getInstance();

	private static String getMiliTimeAsString(long time) {        
	    cal.setTime(new Date(time));
	    int hour = cal.get(Calendar.HOUR_OF_DAY);
	    int min = cal.get(Calendar.MINUTE);
	    int sec = cal.get(Calendar.SECOND);
	    int msec = cal.get(Calendar.MILLISECOND);
	  
	    // For example, 9:05:03 plus 7 ms formats as "09:05:03.007".
	    return String.format("%02d:%02d:%02d.%03d", hour, min, sec, msec);
	}
	
	static void d(String tag, String txt) {
		
		if (debuggable) {
			String time = Log.getMiliTimeAsString(System.currentTimeMillis());
			String line = time + ": " + tag + "." + txt;		
			
			// ring buffer of the last lines
			lines[n++] = line;
			
			// After slot 199 is written, n becomes 200 and wraps to 0, so the oldest line is
			// overwritten next.
			if (n == lines.length)
				n = 0;
			
			android.util.Log.d(tag, txt);
		}			
	}
	
	static String getLog() {
		String txt = "";
		
		if (debuggable) {			
			
			// Reading starts at slot n and wraps around, so with n=3 it reads 3..199 and then
			// 0..2; slots that were never written are null and are skipped.
			for (int i = 0; i < lines.length; i++) {
				int j = n + i;
				if (j >= lines.length) 
					j -= lines.length;
				
				if (lines[j] != null)
					txt += lines[j] + "\n";
			}					
			txt += "\n";
		}
		
		return txt;
	}
}
