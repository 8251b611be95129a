/*
 * Holds app state and user settings in static fields shared by all activities, with defaults set
 * in the field initializers. load runs its body once per process: it reads the version name, the
 * settings and the state from two SharedPreferences files, writes default list files on first run,
 * then fills lists from the file names. saveCfg and saveState write the fields back, and the
 * settings screens call saveCfg after each edit.
 */
package cz.calnora.girlfriend.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class Store
{
	private static final String TAG = "Store";

	public static final String EDITION = "FREE";
	public static String VERSION;

	/**
	 * Guards load so the lists are built only once; initLists appends, so a second run would
	 * duplicate entries.
	 */
	public static boolean loaded = false;

	// state of the app
	public static String dst = "";
	public static String msg = "";
	public static String listName = "";
	public static int listsCount = 0;
	public static List<String> lists = new ArrayList<String>();

	public static void load(Context context)
	{
		if (!loaded)
		{
			try
			{
				VERSION = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e)
			{
				// Falls back to an empty version when the package lookup fails.
				VERSION = "";
			}

			// State is read before the defaults are created, so on first run createDefaultLists
			// overrides listName with the first default list.
			loadCfg(context);
			loadState(context);

			// if there are no files yet, populate them with default lists
			String[] files = context.fileList();
			// Every file in the app's private files directory counts as a list, so defaults are
			// written only when that directory is empty.
			if (files.length == 0)
			{
				Store.createDefaultLists(context);
				files = context.fileList();
			}

			Store.initLists(files);

			loaded = true;
		}
	}

	// configuration, can be changed by the user
	public static boolean saveDst = true;
	public static boolean saveSent = true;
	public static int maxChars = 160;
	public static int maxErrors = 0;
	public static boolean capitalsOnly = false;
	public static boolean removeBlanks = false;

	// scheduler
	public static boolean mon = true;
	public static boolean tue = true;
	public static boolean wed = true;
	public static boolean thu = true;
	public static boolean fri = true;
	public static boolean sat = true;
	public static boolean sun = true;

	public static int minMessages = 5;
	public static int maxMessages = 10;
	public static int fromHours = 8;
	public static int toHours = 23;

	// load configuration from SharedPreferences
	public static void loadCfg(Context context)
	{
		// Each stored value falls back to the field's current value, so keys never saved keep the
		// initializer defaults.
		SharedPreferences settings = context.getSharedPreferences("Girlfriend.cfg", Context.MODE_PRIVATE);

		saveDst = settings.getBoolean("saveDst", saveDst);
		saveSent = settings.getBoolean("saveSent", saveSent);

		maxChars = settings.getInt("maxChars", maxChars);
		maxErrors = settings.getInt("maxErrors", maxErrors);

		capitalsOnly = settings.getBoolean("capitalsOnly", capitalsOnly);
		removeBlanks = settings.getBoolean("removeBlanks", removeBlanks);

		// scheduler
		mon = settings.getBoolean("mon", mon);
		tue = settings.getBoolean("tue", tue);
		wed = settings.getBoolean("wed", wed);
		thu = settings.getBoolean("thu", thu);
		fri = settings.getBoolean("fri", fri);
		sat = settings.getBoolean("sat", sat);
		sun = settings.getBoolean("sun", sun);

		minMessages = settings.getInt("minMessages", minMessages);
		maxMessages = settings.getInt("maxMessages", maxMessages);
		fromHours = settings.getInt("fromHours", fromHours);
		toHours = settings.getInt("toHours", toHours);
	}

	public static void loadState(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("Girlfriend.state", Context.MODE_PRIVATE);
		dst = settings.getString("dst", dst);
		msg = settings.getString("msg", msg);
		listName = settings.getString("listName", listName);
	}

	private static void createDefaultLists(Context context)
	{
		String[] names = context.getResources().getStringArray(R.array.listNames);
		for (int i = 0; i < names.length; i++)
		{
			// Each name in listNames must match a raw resource name, and the text is saved to a
			// file of the same name.
			int resourceId = context.getResources().getIdentifier(names[i], "raw", context.getPackageName());
			String str = Utils.LoadTextFromResources(context, resourceId);
			Utils.SaveTextInternal(context, names[i], str);
		}
		// The first default becomes current, so listNames needs at least one entry.
		Store.listName = names[0];
		Store.saveState(context);
	}

	private static void initLists(String[] files)
	{
		for (int i = 0; i < files.length; i++)
		{
			String name = files[i];
			// Drops any extension after the first dot, e.g. "basic.txt" gives "basic"; files that
			// share a stem give duplicate entries.
			int dotpos = name.indexOf('.');
			if (dotpos > 0) name = name.substring(0, dotpos);

			Store.lists.add(name);
		}
	}

	/**
	 * Returns the position of listName in lists, or 0 when it is not found, including when lists
	 * is empty.
	 */
	public static int getListIndex()
	{
		for (int i = 0; i < Store.lists.size(); i++)
		{
			if (Store.lists.get(i).equals(listName)) return i;
		}
		return 0;
	}

	public static void saveCfg(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("Girlfriend.cfg", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("dst", dst);
		editor.putString("msg", msg);
		editor.putString("listName", listName);

		editor.putBoolean("saveDst", saveDst);
		editor.putBoolean("saveSent", saveSent);
		editor.putInt("maxChars", maxChars);
		editor.putInt("maxErrors", maxErrors);
		editor.putBoolean("capitalsOnly", capitalsOnly);
		editor.putBoolean("removeBlanks", removeBlanks);

		// scheduler
		editor.putBoolean("mon", mon);
		editor.putBoolean("tue", tue);
		editor.putBoolean("wed", wed);
		editor.putBoolean("thu", thu);
		editor.putBoolean("fri", fri);
		editor.putBoolean("sat", sat);
		editor.putBoolean("sun", sun);

		editor.putInt("minMessages", minMessages);
		editor.putInt("maxMessages", maxMessages);
		editor.putInt("fromHours", fromHours);
		editor.putInt("toHours", toHours);

		// commit writes to storage before returning; its result is ignored.
		editor.commit();
	}

	public static void saveState(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("Girlfriend.state", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("dst", dst);
		editor.putString("msg", msg);
		editor.putString("listName", listName);
		editor.commit();
	}
}
