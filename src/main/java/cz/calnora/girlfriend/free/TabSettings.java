/*
 * Builds the settings screen as three tabs, each hosting one activity: the list manager, the
 * scheduler and the message settings. Each tab gets a tag, a localized label, an icon and an
 * intent for its activity.
 */
package cz.calnora.girlfriend.free;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

public class TabSettings extends TabActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tab_settings);

		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

		Drawable iconLists = getResources().getDrawable(R.drawable.tab_lists);
		Drawable iconScheduler = getResources().getDrawable(R.drawable.tab_scheduler);
		Drawable iconParameters = getResources().getDrawable(R.drawable.tab_parameters);

		// Each tab runs its own activity, so each one saves its changes in its own onPause.
		Intent intentLists = new Intent(this, SetupLists.class);
		Intent intentScheduler = new Intent(this, SetupScheduler.class);
		Intent intentParameters = new Intent(this, SetupMessages.class);

		String label = getResources().getString(R.string.lists);
		// Tabs appear in the order they are added, and tab1 (the lists) is shown first by default.
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(label, iconLists).setContent(intentLists));

		label = getResources().getString(R.string.scheduler);
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(label, iconScheduler).setContent(intentScheduler));

		label = getResources().getString(R.string.messages);
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(label, iconParameters).setContent(intentParameters));
	}
}
