package cz.calnora.girlfriend.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GirlfriendTest {

	@Before
	public void freshStart() {
		// the app's statics outlive a test; a new test is a new install
		Store.loaded = false;
		Store.lists.clear();
		Store.listName = Store.dst = Store.msg = "";
		Girlfriend.reloadList = true;
	}

	private ActivityController<Girlfriend> start() {
		ActivityController<Girlfriend> controller = Robolectric.buildActivity(Girlfriend.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void startWritesDefaultListsAndRestoresState() {
		ActivityController<Girlfriend> controller = start();
		Girlfriend activity = controller.get();
		assertTrue(Arrays.asList(activity.fileList()).containsAll(Arrays.asList(
				"greeting.txt", "laska.txt", "love.txt", "pozdrav.txt", "prani.txt", "wishes.txt")));
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_list);
		assertEquals(6, spinner.getCount());
		assertEquals("greeting", spinner.getSelectedItem());

		((EditText) activity.findViewById(R.id.editText_dst)).setText("123456789");
		((EditText) activity.findViewById(R.id.editText_msg)).setText("see you");
		controller.pause().stop().destroy();

		freshStart();
		activity = start().get();
		assertEquals("123456789", ((EditText) activity.findViewById(R.id.editText_dst)).getText().toString());
		assertEquals("see you", ((EditText) activity.findViewById(R.id.editText_msg)).getText().toString());
	}
}
