/*
 * Robolectric tests of the main activity: default lists and restored fields, the chosen list
 * feeding Create, message settings and smileys, the smiley dialog, shrink and clear, the contact
 * picker, send checks and the about box. App statics such as Store survive between tests in one
 * JVM. freshStart therefore resets them before each test, and it is also called in the middle of a
 * test to act as a new launch. The static helpers here are shared with the other test classes.
 */
package cz.calnora.girlfriend.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class GirlfriendTest {

	@Before
	public void freshStart() {
		// the app's statics outlive a test; a new test is a new install
		Store.loaded = false;
		Store.lists.clear();
		Store.listName = Store.dst = Store.msg = "";
		Store.maxChars = 160;
		Store.maxErrors = 0;
		Store.capitalsOnly = Store.removeBlanks = false;
		Store.saveSent = true;
		Girlfriend.reloadList = true;
	}

	static void idle() {
		// The main looper is paused under Robolectric, so posted work waits. idle runs everything
		// due now, which makes UI updates posted by a click visible to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<Girlfriend> start() {
		ActivityController<Girlfriend> controller = Robolectric.buildActivity(Girlfriend.class).setup();
		idle();
		return controller;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textResponse)).getText().toString();
	}

	/**
	 * Presses the positive button of the latest dialog, which must be an AlertDialog, to close a
	 * message box.
	 */
	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void startWritesDefaultListsAndRestoresState() {
		ActivityController<Girlfriend> controller = start();
		Girlfriend activity = controller.get();
		// A positive height shows that layout ran, since setup brings the activity to the visible
		// state.
		assertTrue(activity.findViewById(R.id.editText_msg).getHeight() > 0);
		// On first start the six default lists are written as internal files. The spinner shows
		// all of them and selects greeting.
		assertTrue(Arrays.asList(activity.fileList()).containsAll(Arrays.asList(
				"greeting.txt", "laska.txt", "love.txt", "pozdrav.txt", "prani.txt", "wishes.txt")));
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_list);
		assertEquals(6, spinner.getCount());
		assertEquals("greeting", spinner.getSelectedItem());

		((EditText) activity.findViewById(R.id.editText_dst)).setText("123456789");
		((EditText) activity.findViewById(R.id.editText_msg)).setText("see you");
		// The activity is destroyed and freshStart wipes the statics, so only what the app
		// persisted can bring the fields back. The values below therefore prove saving and
		// reloading, not memory.
		controller.pause().stop().destroy();

		freshStart();
		activity = start().get();
		assertEquals("123456789", text(activity, R.id.editText_dst));
		assertEquals("see you", text(activity, R.id.editText_msg));
	}

	@Test
	public void chosenListFeedsCreateAndIsKept() {
		ActivityController<Girlfriend> controller = start();
		Girlfriend activity = controller.get();
		((Spinner) activity.findViewById(R.id.spinner_list)).setSelection(Store.lists.indexOf("love"));
		idle();
		click(activity, R.id.imageButton_create);
		assertTrue(text(activity, R.id.editText_msg).matches("(My love|Darling|Sweetheart),.*"));
		controller.pause().stop().destroy();

		freshStart();
		activity = start().get();
		assertEquals("love", ((Spinner) activity.findViewById(R.id.spinner_list)).getSelectedItem());
	}

	@Test
	public void createHonoursSettingsAndShowsSmileys() {
		// The smile list is written directly so that its only output is "Hello :-) see you", and
		// the settings then reshape that text.
		Utils.SaveTextInternal(RuntimeEnvironment.getApplication(), "smile", "$a\n\"hello :-)\"\n$b\n\"see you\"\n");
		Store.maxChars = 12;
		Store.capitalsOnly = Store.removeBlanks = true;
		Girlfriend activity = start().get();
		click(activity, R.id.imageButton_create);

		EditText msg = (EditText) activity.findViewById(R.id.editText_msg);
		// Capitals and blank removal give "HELLO:-)SEEYOU", which is 14 characters. The 12 limit
		// keeps 9 of them plus "...". The smiley span starts at index 5, just after HELLO.
		assertEquals("HELLO:-)S...", msg.getText().toString());
		assertEquals("12", text(activity, R.id.textView_chars));
		ImageSpan[] spans = msg.getText().getSpans(0, 12, ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(5, msg.getText().getSpanStart(spans[0]));
	}

	@Test
	public void smileyGoesInAtTheCursor() {
		Girlfriend activity = start().get();
		EditText msg = (EditText) activity.findViewById(R.id.editText_msg);
		msg.setText("ab");
		// The cursor sits between a and b. The wink code goes in there and is drawn as one image
		// span, and dialog 0 must be gone afterwards.
		msg.setSelection(1);
		click(activity, R.id.imageButton_smiles);
		ShadowDialog.getLatestDialog().findViewById(R.id.imageButton_wink).performClick();
		idle();
		assertEquals("a;-)b", msg.getText().toString());
		assertEquals(1, msg.getText().getSpans(0, 5, ImageSpan.class).length);
		assertNull(shadowOf(activity).getDialogById(0));
	}

	@Test
	public void shrinkAndClear() {
		Girlfriend activity = start().get();
		((EditText) activity.findViewById(R.id.editText_msg)).setText("see you soon");
		click(activity, R.id.imageButton_shrink);
		assertEquals("seeYouSoon", text(activity, R.id.editText_msg));
		click(activity, R.id.imageButton_clear);
		assertEquals("", text(activity, R.id.editText_msg));
	}

	/**
	 * A minimal contacts provider: every query returns one row holding one number, whatever uri or
	 * projection is asked for.
	 */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER });
			cursor.addRow(new Object[] { "+420777123456" });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void contactPickerFillsTheNumber() {
		// Registering under the contacts authority routes the query of the picked uri to the
		// provider above.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Girlfriend activity = start().get();
		click(activity, R.id.imageButton_dir);
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(Phone.CONTENT_URI, picker.getData());

		// The provider ignores the id at the end of the uri; the number shown comes from its
		// single row.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
		assertEquals("+420777123456", text(activity, R.id.editText_dst));
	}

	@Test
	public void sendChecksHandsOverAndReportsTheResult() {
		Girlfriend activity = start().get();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		EditText dst = (EditText) activity.findViewById(R.id.editText_dst);
		EditText msg = (EditText) activity.findViewById(R.id.editText_msg);

		// An 8-digit number is refused, and then an empty message is refused. Each error box is
		// closed with ok, and no SMS goes out while either check fails.
		dst.setText("12345678");
		msg.setText("ahoj");
		click(activity, R.id.imageButton_send);
		assertEquals(activity.getString(R.string.number_not_valid), dialogText());
		ok();
		dst.setText("123456789");
		msg.setText("");
		click(activity, R.id.imageButton_send);
		assertEquals(activity.getString(R.string.message_empty), dialogText());
		ok();
		assertNull(sms.getLastSentTextMessageParams());

		// Diacritics are stripped before sending, so "Čau lásko" leaves as "Cau lasko", and a
		// progress dialog then waits for the result.
		msg.setText("Čau lásko");
		click(activity, R.id.imageButton_send);
		assertEquals("Cau lasko", sms.getLastSentTextMessageParams().getText());
		assertEquals("123456789", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// On the sent broadcast the app reports success and clears the message. Because freshStart
		// set saveSent, it also inserts the sent text through the content resolver.
		activity.sendOrderedBroadcast(new Intent(CommDialogs.ACTION_SMS_SENT), null, null, null,
				Activity.RESULT_OK, null, null);
		idle();
		assertEquals(activity.getString(R.string.sms_sent), dialogText());
		assertEquals("", msg.getText().toString());
		ContentValues saved = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("Cau lasko", saved.getAsString("body"));
	}

	@Test
	public void aboutShowsVersionAndEdition() {
		Girlfriend activity = start().get();
		shadowOf(activity).clickMenuItem(R.id.about);
		idle();
		String about = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.about)).getText().toString();
		// The about text must be followed by the version and the edition, "1.0 FREE".
		assertTrue(about, about.startsWith(activity.getString(R.string.about_text) + " 1.0 FREE"));
	}
}
