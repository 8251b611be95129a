/*
 * Edits the message settings kept in Store: onCreate copies the current values into text fields
 * and check boxes, and each onPause writes them back and saves them with Store.saveCfg.
 */
package cz.calnora.girlfriend.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public class SetupMessages extends Activity
{
	private EditText editMaxChars;
	private EditText editMaxErrors;
	private CheckBox checkCapitalsOnly;
	private CheckBox checkRemoveBlanks;
	private CheckBox checkSaveSent;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.setup_parameters, null, false);
		setContentView(view);

		editMaxChars = (EditText) findViewById(R.id.editText_machChars);
		editMaxErrors = (EditText) findViewById(R.id.editText_maxErrors);
		checkCapitalsOnly = (CheckBox) findViewById(R.id.checkBox_capitalsOnly);
		checkRemoveBlanks = (CheckBox) findViewById(R.id.checkBox_removeBlanks);
		checkSaveSent = (CheckBox) findViewById(R.id.checkBox_saveSent);

		// Numbers are shown as decimal text and read back in save.
		editMaxChars.setText("" + Store.maxChars);
		editMaxErrors.setText("" + Store.maxErrors);
		checkCapitalsOnly.setChecked(Store.capitalsOnly);
		checkRemoveBlanks.setChecked(Store.removeBlanks);
		checkSaveSent.setChecked(Store.saveSent);
	}

	@Override
	public void onPause()
	{
		// Saving on every pause keeps edits when the user switches tabs or leaves the app.
		save();
		super.onPause();
	}

	private void save()
	{
		try
		{
			// Text that is not a whole number, e.g. "" or "12a", throws and leaves the previous
			// value in Store.
			Store.maxChars = Integer.valueOf(editMaxChars.getText().toString());
		}
		catch (NumberFormatException e)
		{
		}

		try
		{
			Store.maxErrors = Integer.valueOf(editMaxErrors.getText().toString());
		}
		catch (NumberFormatException e)
		{
		}
		Store.capitalsOnly = checkCapitalsOnly.isChecked();
		Store.removeBlanks = checkRemoveBlanks.isChecked();
		Store.saveSent = checkSaveSent.isChecked();
		Store.saveCfg(this);
	}
}
