/*
 * Robolectric tests of the settings screen and its lists, scheduler and messages tabs. Before each
 * test the app statics are reset, the main activity is started, settings are opened through its
 * menu, and TabSettings is built from the intent this started. The main activity stays stopped,
 * and tests that check how a setting changed Create or Auto restart it. Each tab activity is built
 * from the intent its TabHost spec records, and download tests start the local list server
 * themselves.
 */
package cz.calnora.girlfriend.free;

import static cz.calnora.girlfriend.free.GirlfriendTest.click;
import static cz.calnora.girlfriend.free.GirlfriendTest.idle;
import static cz.calnora.girlfriend.free.GirlfriendTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ActivityController<Girlfriend> main;
	private TabSettings settings;

	@Before
	public void openSettings() {
		new GirlfriendTest().freshStart();
		main = Robolectric.buildActivity(Girlfriend.class).setup();
		idle();
		shadowOf(main.get()).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// The main screen is paused and stopped, as when settings covers it, so a later restart
		// shows whether the changed settings reach it.
		main.pause().stop();
		settings = Robolectric.buildActivity(TabSettings.class, intent).setup().get();
		idle();
	}

	/** Robolectric's TabHost records each tab's intent; the test starts it as the host would. */
	private <T extends Activity> ActivityController<T> tab(String tag, Class<T> type) {
		TabHost host = (TabHost) settings.findViewById(android.R.id.tabhost);
		// getContentAsIntent gives the intent the tab would launch. Checking its component makes a
		// tag mapped to the wrong activity fail here.
		Intent intent = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	@Test
	public void settingsShowsThreeTabs() {
		TabHost host = (TabHost) settings.findViewById(android.R.id.tabhost);
		assertEquals("Lists", shadowOf(shadowOf(host).getSpecByTag("tab1")).getIndicatorLabel());
		assertEquals("Scheduler", shadowOf(shadowOf(host).getSpecByTag("tab2")).getIndicatorLabel());
		assertEquals("Messages", shadowOf(shadowOf(host).getSpecByTag("tab3")).getIndicatorLabel());
		tab("tab1", SetupLists.class);
		tab("tab2", SetupScheduler.class);
		tab("tab3", SetupMessages.class);
	}

	private static void enterName(String name) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Waits for the download thread's done dialog (id 1 in SetupLists), reads it and closes it. */
	private static String doneText(SetupLists lists) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about ten seconds, running the main looper each time so
		// that the download thread's posted dialog can appear.
		for (int i = 0; i < 200 && shadowOf(lists).getDialogById(1) == null; i++) {
			Thread.sleep(50);
			idle();
		}
		String text = GirlfriendTest.dialogText();
		GirlfriendTest.ok();
		return text;
	}

	@Test
	public void downloadSavesTheListOrShowsTheError() throws Exception {
		Process server = ListServer.start();
		try {
			SetupLists lists = tab("tab1", SetupLists.class).get();
			click(lists, R.id.button_download);
			enterName("");
			// An empty name starts no download, so dialog 2 is never created.
			assertNull(shadowOf(lists).getDialogById(2));

			click(lists, R.id.button_download);
			enterName("nothing");
			// A 404 from the server is shown as an HTTP error text. A found list is saved under
			// its name, added to Store.lists and made the current list.
			assertEquals("HTTP error 404. The list was not found", doneText(lists));

			click(lists, R.id.button_download);
			enterName("kisses");
			assertEquals("The list kisses was downloaded.", doneText(lists));
			assertEquals("kisses", Store.listName);
			assertTrue(Store.lists.contains("kisses"));
			assertTrue(Utils.LoadTextInternal(lists, "kisses").startsWith("$kiss\n"));

			// Create on the main screen then draws its text from the downloaded list.
			assertTrue(createOnMain().matches("(A kiss|A big hug) (for you|from me).*"));
		} finally {
			server.destroy();
		}
	}

	@Test
	public void createOpensEditThatPreviewsAndSaves() {
		SetupLists lists = tab("tab1", SetupLists.class).get();
		click(lists, R.id.button_create);
		// The create button starts Edit, which is built here from the recorded intent and opens
		// with the name new and the sample list.
		Edit edit = Robolectric.buildActivity(Edit.class, shadowOf(lists).getNextStartedActivity()).setup().get();
		assertEquals("new", text(edit, R.id.editText_name));
		String sample = edit.getString(R.string.sample_list);
		assertEquals(sample, text(edit, R.id.editText_list));
		click(edit, R.id.imageButton_create);
		assertTrue(text(edit, R.id.textView_preview).matches("(Hi|Hello) (darling|my love),.*"));

		((EditText) edit.findViewById(R.id.editText_name)).setText("mine");
		// Saving twice under the same name keeps a single entry in Store.lists and leaves the file
		// text unchanged.
		click(edit, R.id.button_save);
		click(edit, R.id.button_save);
		assertEquals(1, Collections.frequency(Store.lists, "mine"));
		assertEquals(sample, Utils.LoadTextInternal(edit, "mine"));
	}

	/**
	 * Opens the context menu of the row at the list's index in Store.lists. It assumes the
	 * ListView keeps that order and that the row is laid out, because getChildAt only sees child
	 * views that exist.
	 */
	private static AlertDialog contextMenu(ListView view, String list) {
		view.showContextMenuForChild(view.getChildAt(Store.lists.indexOf(list)));
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void choose(AlertDialog menu, int item) {
		// In these tests item 1 opens the rename dialog and item 2 deletes the list.
		menu.getListView().performItemClick(null, item, item);
		idle();
	}

	/** Goes back to the main screen, creates a message there and leaves it again. */
	private String createOnMain() {
		// restart brings the stopped activity back to resumed, so settings changed in the meantime
		// are in place before Create is clicked.
		main.restart();
		idle();
		click(main.get(), R.id.imageButton_create);
		main.pause().stop();
		return text(main.get(), R.id.editText_msg);
	}

	@Test
	public void renameAndDeleteFromTheContextMenu() {
		// Sorting fixes the order that the index lookups and the spinner positions below depend
		// on.
		Collections.sort(Store.lists); // greeting, laska, love, pozdrav, prani, wishes
		main.restart();
		idle();
		((Spinner) main.get().findViewById(R.id.spinner_list)).setSelection(Store.lists.indexOf("love"));
		idle();
		main.pause().stop();
		SetupLists lists = tab("tab1", SetupLists.class).get();
		ListView view = (ListView) lists.findViewById(R.id.listView_lists);
		choose(contextMenu(view, "laska"), 1);
		enterName("laska"); // unchanged: nothing is renamed
		choose(contextMenu(view, "love"), 1);
		assertEquals("love", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_name)).getText().toString());
		// Renaming the current list renames its file and moves Store.listName to the new name.
		enterName("amor");
		assertEquals("amor", Store.listName);
		assertTrue(Utils.fileExistsInternal(lists, "amor"));
		assertFalse(Utils.fileExistsInternal(lists, "love"));

		// the current list in the middle: the one before becomes current, and Create uses it
		choose(contextMenu(view, "amor"), 2);
		assertFalse(Store.lists.contains("amor"));
		assertFalse(Utils.fileExistsInternal(lists, "amor"));
		assertEquals("laska", Store.listName);
		assertTrue(createOnMain().matches("(Lásko|Miláčku|Zlatíčko),.*"));

		// the current list first: the next one becomes current at the same spinner position
		choose(contextMenu(view, "greeting"), 2);
		createOnMain(); // the main screen now shows laska at position 0
		choose(contextMenu(view, "laska"), 2);
		assertEquals("pozdrav", Store.listName);
		assertTrue(createOnMain().matches("(Ahoj|Čau|Dobré ráno) .*"));

		// With only one list left, its context menu offers two items.
		Store.lists.subList(1, Store.lists.size()).clear();
		idle();
		assertEquals(2, contextMenu(view, Store.lists.get(0)).getListView().getCount());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void schedulerTabIsSavedWhenLeftAndUsedByAuto() {
		// Min above max is shown as stored. Afterwards min is typed as 2 and max as a word that is
		// not a number, and pausing keeps max at 2 and saves the hours to Girlfriend.cfg.
		Store.minMessages = 5;
		Store.maxMessages = 2;
		Store.mon = Store.tue = Store.wed = Store.thu = Store.fri = Store.sat = Store.sun = true;
		ActivityController<SetupScheduler> tab = tab("tab2", SetupScheduler.class);
		assertEquals("5", text(tab.get(), R.id.editText_min));
		type(tab.get(), R.id.editText_min, "2");
		type(tab.get(), R.id.editText_max, "many");
		type(tab.get(), R.id.editText_from, "0");
		type(tab.get(), R.id.editText_to, "24");
		// The tab writes its values when paused, that is when it is left.
		tab.pause();
		assertEquals(2, Store.maxMessages);
		assertEquals(24, tab.get().getSharedPreferences("Girlfriend.cfg", 0).getInt("toHours", 0));

		main.restart();
		idle();
		type(main.get(), R.id.editText_dst, "123456789");
		click(main.get(), R.id.imageButton_auto);
		// With min and max both 2, the auto dialog must show a plan of exactly 2.
		assertEquals("2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_todayPlan)).getText().toString());
	}

	@Test
	public void messagesTabIsSavedWhenLeftAndUsedByCreate() {
		ActivityController<SetupMessages> tab = tab("tab3", SetupMessages.class);
		assertEquals("160", text(tab.get(), R.id.editText_machChars));
		type(tab.get(), R.id.editText_machChars, "20");
		// A maxErrors that is not a number leaves it at 0, and capitals only is saved on pause.
		// Create then gives an uppercase message of 1 to 20 characters.
		type(tab.get(), R.id.editText_maxErrors, "x");
		((CheckBox) tab.get().findViewById(R.id.checkBox_capitalsOnly)).setChecked(true);
		tab.pause();
		assertEquals(0, Store.maxErrors);
		assertTrue(tab.get().getSharedPreferences("Girlfriend.cfg", 0).getBoolean("capitalsOnly", false));

		String message = createOnMain();
		assertTrue(message, message.length() > 0 && message.length() <= 20 && message.equals(message.toUpperCase()));
	}
}
