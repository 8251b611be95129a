/*
 * Static helpers for an Android app: reading a raw resource, reading, saving, renaming, deleting
 * and naming ".txt" files in the app's private files directory, holding screen and CPU wake locks,
 * swapping Czech accented letters for plain ones, and a "shrink" that removes spaces and sets the
 * case of the letter after each. The file helpers all append ".txt" themselves, so callers pass
 * bare names. powerOn and powerOff share the two static wake locks.
 */
package cz.calnora.girlfriend.free;

import android.content.Context;
import android.os.PowerManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils {
	private static final String TAG = "Utils";
	/**
	 * uppers and lowers are parallel: the character at index i of one is the case partner of index
	 * i of the other, which toUpperCase and toLowerCase rely on.
	 */
	private static String uppers ="ÁÉĚÍÝÓÚŽŠČŘĎŤŇ"; // only Czech chars ;)
	private static String lowers ="áéěíýóúžščřďťň";
	static PowerManager.WakeLock wl = null;
	static PowerManager.WakeLock wl_cpu = null;
	
	// load text from resources
	public static String LoadTextFromResources(Context context, int resid)
	{
		StringBuffer s = new StringBuffer();
		// open raw resource
		InputStream is = context.getResources().openRawResource(resid);
		// connect to input stream reader
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		try {
			// read text
			String line;
			// A "\n" follows every line, so the result ends with a newline; an empty resource
			// gives "".
			while ((line = br.readLine()) != null) {
				s.append(line);
				s.append("\n");
			}
			is.close();
			br.close();
		} catch (IOException e) {
		}
		return s.toString();
	}
	
	public static void powerOn(Context context) 
	{
		PowerManager pm = (PowerManager)context.getSystemService(
				Context.POWER_SERVICE);
		if (wl == null) {
			// Each lock is created once, on first call, and reused; ACQUIRE_CAUSES_WAKEUP turns
			// the screen on when acquired.
			wl = pm.newWakeLock(
					PowerManager.FULL_WAKE_LOCK | 
					PowerManager.ACQUIRE_CAUSES_WAKEUP, "Utils.Lock");
		}
		// Android wake locks are reference counted by default, so each powerOn needs its own
		// powerOff before the locks are really let go.
		wl.acquire();
		if (wl_cpu == null) {
			wl_cpu = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "Utils.CpuLock");
		}
		wl_cpu.acquire();
    }
		
	public static void powerOff(Context context) 
	{
		if (wl != null) {
			// Call only after powerOn; releasing a counted lock more times than it was acquired
			// throws.
			wl.release();
		}
		if (wl_cpu != null) {
			wl_cpu.release();
		}
	}
	
	// load internal storage text
	public static String LoadTextInternal(Context context, String filename)
	{
		StringBuffer s = new StringBuffer();
		// A missing file makes openFileInput throw FileNotFoundException, an IOException, so the
		// result is "".
		try {
			// open file from internal storage
			InputStream is = context.openFileInput(filename + ".txt");
			// connect to input stream reader
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			// read text
			String line;
			while ((line = br.readLine()) != null) {
				s.append(line);
				s.append("\n");
			}
			is.close();
			br.close();
		} catch (IOException e) {
		}
		return s.toString();
	}
	
	// Rename text
	public static boolean RenameTextInternal(Context context, String filename, String newname)
	{
        File f = new File(context.getFilesDir(), filename + ".txt");
        File newf = new File(context.getFilesDir(), newname + ".txt");
        // Returns false rather than throwing when the rename fails.
        return f.renameTo(newf);
	}
	
	// Remove text
	public static boolean RemoveTextInternal(Context context, String filename)
	{
        File f = new File(context.getFilesDir(), filename + ".txt");
        return f.delete();
	}
	
	// save to internal storage
	public static void SaveTextInternal(Context context, String filename, String s)
	{
		// open output stream to intern storage; it is closed when the write fails too
		try (FileOutputStream fo = context.openFileOutput(filename + ".txt", 
					Context.MODE_PRIVATE)) {
			// write string converted to bytes
			fo.write(s.getBytes());
		} catch (IOException e) {
		}
	}

	public static String getNewNameInternal(Context context) 
	{
		String name = context.getResources().getString(R.string.new_);
		String newname = name;
		int i=1;
		// Tries the base name, then base1, base2 and so on; if "X" and "X1" exist, "X2" is
		// returned.
		while(fileExistsInternal(context, newname))
		{
			newname = name + i++;
		}
		return newname;
	}

	// does file exist internal
	public static boolean fileExistsInternal(Context context, String filename)
	{
        File f = new File(context.getFilesDir(), filename + ".txt");
        return f.exists();
	}

	public static String removeDiacritics(String str) 
	{
		StringBuffer out = new StringBuffer();
		for(int i = 0 ; i < str.length() ; i++)
		{
			char c = str.charAt(i);
			// Characters not listed pass through unchanged.
			switch(c)
			{
				case 'Á': c = 'A'; break;
				case 'É': c = 'E'; break;
				case 'Ě': c = 'E'; break;
				case 'Í': c = 'I'; break;
				case 'Ó': c = 'O'; break;
				case 'Ú': c = 'U'; break;
				case 'Ů': c = 'U'; break;
				case 'Ý': c = 'Y'; break;
				case 'Ž': c = 'Z'; break;
				case 'Š': c = 'S'; break;
				case 'Č': c = 'C'; break;
				case 'Ř': c = 'R'; break;
				case 'Ď': c = 'D'; break;
				case 'Ť': c = 'T'; break;
				case 'Ň': c = 'N'; break;

				case 'á': c = 'a'; break;
				case 'é': c = 'e'; break;
				case 'ě': c = 'e'; break;
				case 'í': c = 'i'; break;
				case 'ó': c = 'o'; break;
				case 'ú': c = 'u'; break;
				case 'ý': c = 'y'; break;
				case 'ů': c = 'u'; break;
				case 'ž': c = 'z'; break;
				case 'š': c = 's'; break;
				case 'č': c = 'c'; break;
				case 'ř': c = 'r'; break;
				case 'ď': c = 'd'; break;
				case 'ť': c = 't'; break;
				case 'ň': c = 'n'; break;
			}
			out.append(c);
		}
		return out.toString();
	}
	
	private static boolean isUpperCase(char c) {
		// Also true for listed Czech capitals; the char 0 that shrink starts cPrev with is not
		// upper case.
		if(Character.isUpperCase(c) || uppers.indexOf(c)>=0){
			return true;
		}else{
			return false;
		}
	}
	
	// convert character to upper case
	private static char toUpperCase(char c) {
		int i = lowers.indexOf(c);
		if(i>=0){
			return uppers.charAt(i);
		}else{
			return Character.toUpperCase(c);
		}
	}
	
	// convert character to lower case
	private static char toLowerCase(char c) {
		int i = uppers.indexOf(c);
		if(i>=0){
			return lowers.charAt(i);
		}else{
			return Character.toLowerCase(c);
		}
	}
	
	
	// remove spaces, switching the case of the letter after each removed space
	public static String shrink(String txt){
		// Example "ab cd ef": the space at index 2 goes, cPrev 'b' is lower, so 'c' becomes 'C';
		// then the next space goes after 'd', giving "abCdEf".
		StringBuffer str = new StringBuffer(txt);
		int len = str.length();
		char cPrev = 0;
		for(int i=0; i<len; i++){
			if(str.charAt(i) == ' '){
				str.deleteCharAt(i);
				// The removed space was the last character, so no letter follows to change.
				if(i == len-1){
					break;
				}else{
					char c = str.charAt(i);
					// At index 0 there is no previous character, so cPrev keeps its last value, 0
					// at the start.
					if(i>0){
						cPrev = str.charAt(i-1);
					}
					if(!isUpperCase(cPrev)){
						c = toUpperCase(c);
					}else{
						c = toLowerCase(c);
					}
					len--;
					str.setCharAt(i, c);
					// Steps back so the loop re-checks index i, which now holds the shifted
					// character; a run of spaces is thus removed one by one.
					i--;
				}
			}	
		}
		return str.toString();
	}
	
	/**
	 * Same algorithm as shrink(String), applied to the field's text while keeping the cursor in
	 * place.
	 */
	public static void shrink(EditText edit){
		StringBuffer str = new StringBuffer(edit.getText());
		int len = str.length();
		char cPrev = 0;
        
		// prevest na UpperCase
		int cursorPos = edit.getSelectionStart();
		for(int i=0; i<len; i++){
			if(str.charAt(i) == ' '){
				str.deleteCharAt(i);
				// Each space removed before the cursor moves it left by one, so it stays after the
				// same character.
				if(cursorPos>i){
					cursorPos--;
				}
				if(i == len-1){
					break;
				}else{
					char c = str.charAt(i);
					if(i>0){
						cPrev = str.charAt(i-1);
					}
					if(!isUpperCase(cPrev)){
						c = toUpperCase(c);
					}else{
						c = toLowerCase(c);
					}
					len--;
					str.setCharAt(i, c);
					i--;
				}
			}	
		}
		edit.setText(str);
		// Restores the adjusted cursor, since setText replaces the text.
		edit.setSelection(cursorPos);

	}
}
