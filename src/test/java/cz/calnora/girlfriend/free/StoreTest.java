/*
 * Checks that Store's settings survive a save and load, that default lists are written only on a
 * first load, and that an unknown list name falls back to index 0. Store keeps this in static
 * fields shared by all tests, so each test sets what it reads.
 */
package cz.calnora.girlfriend.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void configAndStateSurviveSavingAndLoading() {
		Store.maxChars = 70;
		Store.capitalsOnly = true;
		Store.wed = false;
		Store.toHours = 20;
		Store.dst = "777123456";
		Store.listName = "love";
		Store.saveCfg(context);
		Store.saveState(context);

		// Every field gets a different value, so the asserts pass only if loading restores the
		// saved ones.
		Store.maxChars = 160;
		Store.capitalsOnly = Store.wed = true;
		Store.toHours = 23;
		Store.dst = Store.listName = "";
		Store.loadCfg(context);
		Store.loadState(context);
		assertEquals(70, Store.maxChars);
		assertEquals(true, Store.capitalsOnly);
		assertEquals(false, Store.wed);
		assertEquals(20, Store.toHours);
		assertEquals("777123456", Store.dst);
		assertEquals("love", Store.listName);
	}

	@Test
	public void defaultListsAreWrittenOnTheFirstRunOnly() {
		// Clearing the loaded flag and the lists makes load act as on a fresh start: six lists,
		// with greeting selected.
		Store.loaded = false;
		Store.lists.clear();
		Store.load(context);
		assertEquals(6, Store.lists.size());
		assertEquals("greeting", Store.listName);
		assertEquals("$start\n", Utils.LoadTextInternal(context, "love").substring(0, 7));

		// After love is deleted, a second load must not write the defaults again, which leaves
		// five lists and no love.txt.
		Utils.RemoveTextInternal(context, "love");
		Store.loaded = false;
		Store.lists.clear();
		Store.load(context);
		assertEquals(5, Store.lists.size());
		assertFalse(Arrays.asList(context.fileList()).contains("love.txt"));
	}

	@Test
	public void listIndexFallsBackToTheFirst() {
		Store.lists.clear();
		Store.lists.addAll(Arrays.asList("a", "b", "c"));
		Store.listName = "c";
		assertEquals(2, Store.getListIndex());
		Store.listName = "gone";
		assertEquals(0, Store.getListIndex());
	}
}
