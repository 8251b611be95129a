/*
 * Builds the smiley picker dialog and writes the chosen smiley's text code into an EditText. init
 * stores the dialog id, the activity and the EditText in the shared instance. createDialog
 * inflates the smiles layout, tags each button with the code at the same index of
 * SmileyParser.CODES and gives every button the one shared listener. A click inserts that tag at
 * the cursor and asks the activity to remove the dialog by the stored id. The listener reads the
 * fields only when clicked, so init must run before createDialog, and a later init also redirects
 * clicks in a dialog built earlier.
 */
package cz.calnora;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import cz.calnora.girlfriend.free.R;

/**
 * Singleton for the smileys dialog. init must be called before createDialog. A tap on a smiley
 * puts its code into the EditText at the cursor and removes the dialog.
 */
public final class DialogSmileys {

	/** The smiley buttons of layout smiles, index-aligned with SmileyParser.CODES. */
	private static final int[] BUTTONS = { R.id.imageButton_happy, R.id.imageButton_wink,
			R.id.imageButton_sad, R.id.imageButton_surprise, R.id.imageButton_very_happy,
			R.id.imageButton_tougue_out, R.id.imageButton_angry,
			R.id.imageButton_squiggle_mouth, R.id.imageButton_embarassed,
			R.id.imageButton_sunglasses, R.id.imageButton_crying_face, R.id.imageButton_kiss,
			R.id.imageButton_devious, R.id.imageButton_innocent, R.id.imageButton_skeptical,
			R.id.imageButton_indifferent, R.id.imageButton_nerd, R.id.imageButton_love,
			R.id.imageButton_rose, R.id.imageButton_dead, R.id.imageButton_secret,
			R.id.imageButton_drunk, R.id.imageButton_mohawk, R.id.imageButton_yelling,
			R.id.imageButton_money_mouth, R.id.imageButton_wtf, R.id.imageButton_foot_in_mouth };

	private static DialogSmileys instance;

	private int dialogId;

	private Activity activity;

	private EditText editText;

	public static DialogSmileys getInstance() {
		if (instance == null)
			instance = new DialogSmileys();
		return instance;
	}

	public void init(int id, Activity activity, EditText editText) {
		dialogId = id;
		this.activity = activity;
		this.editText = editText;
	}

	public AlertDialog createDialog() {
		View view = activity.getLayoutInflater().inflate(R.layout.smiles, null, false);
		// The loop runs over BUTTONS and indexes CODES with the same i, so the two arrays must
		// keep the same order. If CODES is shorter, this throws; if two entries are swapped, the
		// wrong code is inserted.
		for (int i = 0; i < BUTTONS.length; i++) {
			// Every id must exist in layout smiles, because a missing one gives null here and
			// setTag then fails.
			View button = view.findViewById(BUTTONS[i]);
			button.setTag(SmileyParser.CODES[i]);
			button.setOnClickListener(listenerSmiley);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.smiley);
		builder.setView(view);
		return builder.create();
	}

	View.OnClickListener listenerSmiley = new View.OnClickListener() {
		public void onClick(View v) {
			// getSelectionStart is -1 when the EditText has no selection, and clamping it to 0
			// inserts at the front instead of failing. For example, with "ab" and the cursor at 1,
			// wink gives "a;-)b".
			int pos = Math.max(editText.getSelectionStart(), 0);
			editText.getText().insert(pos, (String) v.getTag());
			// removeDialog discards the activity's kept instance of the dialog with this id, not
			// just its window.
			activity.removeDialog(dialogId);
		}
	};
}
