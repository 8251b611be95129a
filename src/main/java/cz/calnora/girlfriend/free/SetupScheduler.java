/*
 * Edits the scheduler settings in Store: which weekdays are enabled, the minimum and maximum
 * message counts and the from and to hours. onCreate fills the check boxes and fields from Store,
 * and each onPause copies them back and saves them with Store.saveCfg.
 */
package cz.calnora.girlfriend.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public class SetupScheduler extends Activity
{
	private CheckBox checkMon, checkTue, checkWed, checkThu, checkFri, checkSat, checkSun;

	private EditText editMin, editMax, editFrom, editTo;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.setup_scheduler, null, false);
		setContentView(view);

		checkMon = (CheckBox) findViewById(R.id.checkBox_mon);
		checkTue = (CheckBox) findViewById(R.id.checkBox_tue);
		checkWed = (CheckBox) findViewById(R.id.checkBox_wed);
		checkThu = (CheckBox) findViewById(R.id.checkBox_thu);
		checkFri = (CheckBox) findViewById(R.id.checkBox_fri);
		checkSat = (CheckBox) findViewById(R.id.checkBox_sat);
		checkSun = (CheckBox) findViewById(R.id.checkBox_sun);

		editMin = (EditText) findViewById(R.id.editText_min);
		editMax = (EditText) findViewById(R.id.editText_max);
		editFrom = (EditText) findViewById(R.id.editText_from);
		editTo = (EditText) findViewById(R.id.editText_to);

		checkMon.setChecked(Store.mon);
		checkTue.setChecked(Store.tue);
		checkWed.setChecked(Store.wed);
		checkThu.setChecked(Store.thu);
		checkFri.setChecked(Store.fri);
		checkSat.setChecked(Store.sat);
		checkSun.setChecked(Store.sun);

		// Numbers are shown as decimal text and parsed again in save.
		editMin.setText("" + Store.minMessages);
		editMax.setText("" + Store.maxMessages);
		editFrom.setText("" + Store.fromHours);
		editTo.setText("" + Store.toHours);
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
		Store.mon = checkMon.isChecked();
		Store.tue = checkTue.isChecked();
		Store.wed = checkWed.isChecked();
		Store.thu = checkThu.isChecked();
		Store.fri = checkFri.isChecked();
		Store.sat = checkSat.isChecked();
		Store.sun = checkSun.isChecked();
		// Each number is parsed in its own try, so a bad field, e.g. empty or "9x", keeps only its
		// own old value and the others are still stored. Values are saved as typed, with no check
		// here that min is at most max or that the hours are in order.
		try
		{
			Store.minMessages = Integer.valueOf(editMin.getText().toString());
		}
		catch (NumberFormatException e)
		{
		}
		try
		{
			Store.maxMessages = Integer.valueOf(editMax.getText().toString());
		}
		catch (NumberFormatException e)
		{
		}
		try
		{
			Store.fromHours = Integer.valueOf(editFrom.getText().toString());
		}
		catch (NumberFormatException e)
		{
		}
		try
		{
			Store.toHours = Integer.valueOf(editTo.getText().toString());
		}
		catch (NumberFormatException e)
		{
		}
		Store.saveCfg(this);
	}
}
