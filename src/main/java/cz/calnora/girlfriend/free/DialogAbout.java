/*
 * Shows an about dialog through a lazily created singleton: init stores the dialog id and owning
 * activity, createDialog inflates the about layout and fills its text, and the OK button and
 * cancel both remove the dialog by that id. init must run before createDialog, because the
 * inflation and both listeners use the stored activity and id.
 */
package cz.calnora.girlfriend.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

public final class DialogAbout {
	final static String COPYRIGHT = "Copyright \u00A9 2002-2011 vendor.example.";
	
	private static DialogAbout instance;

	private int dialogId;

	private Activity activity;

	/** Function returns instance of about dialog singleton. */
	public static DialogAbout getInstance() {
		if (instance == null)
			instance = new DialogAbout();
		return instance;
	}

	/** Function to initialise about dialog output parameters */
	public void init(int id, Activity activity) {
		dialogId = id;
		this.activity = activity;
	}

	/**
	 * Function creates dialog.
	 */
	public AlertDialog createDialog() {
		// prepare custom layout
		View messageView = activity.getLayoutInflater().inflate(R.layout.about,
				null, false);

		TextView textView = (TextView) messageView.findViewById(R.id.about);
		String msg = activity.getResources().getString(R.string.about_text);
		StringBuilder stringBuilder = new StringBuilder(msg);
		stringBuilder.append(" ").append(Store.VERSION).append(" ").append(Store.EDITION).append("\n\n").append(COPYRIGHT);
		textView.setText(stringBuilder.toString());

		// create dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.about);
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton(R.string.ok, listenerOK);
		builder.setOnCancelListener(listenerCancel);

		builder.setView(messageView);
		return builder.create();
	}

	/**
	 * removeDialog, not dismiss, makes the activity drop its managed dialog, so the next
	 * showDialog for this id builds it afresh.
	 */
	DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			activity.removeDialog(dialogId);
		}
	};

	DialogInterface.OnCancelListener listenerCancel = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			activity.removeDialog(dialogId);
		}
	};

}
