package cz.calnora.girlfriend.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Singleton that owns the SMS and list-download dialogs for whichever activity last called init.
 * Most of its state is static, so it is shared by every activity that uses it.
 */
public class CommDialogs {

	static final String URL = "http://lists.example/girlfriend/";

	// SMS sending status
	public static final int STATUS_SLEEP = 0;
	public static final int STATUS_SENDING = 1;
	public static final int STATUS_SENT = 2;
	/**
	 * DialogAutosend polls this every second. STATUS_SENT tells it to schedule the next alarm, and
	 * it then resets the value to STATUS_SLEEP.
	 */
	public static int progressStatus = STATUS_SLEEP;

	private static final String TAG = "CommDialogs";

	private static CommDialogs instance;

	public static final String ACTION_SMS_SENT = "cz.calnora.girlfriend.free.ACTION_SMS_SENT";

	// whether progress dialog is shown while sending SMS
	public static boolean showDialogs = true;

	// active activity instance
	public static Activity ACTIVE_INSTANCE;

	// IDs of active dialogs
	private int idDialogProgress;
	private int idDialogDone;

	// error status of dialog done
	private static int dialogDoneErr;
	// text of dialog done
	private static String dialogDoneText;

	private static HttpThread httpThread;

	/**
	 * dst and msg hold the last message given to sendSMS, so checkSmsState can store it once the
	 * sent broadcast reports success. A second send before that result arrives overwrites them.
	 */
	private static String dst;
	private static String msg;

	private String name = "";

	private EditText editMsg;

	/**
	 * Function returns instance of communication dialogs singleton. Instance is
	 * created on first request.
	 */
	public static CommDialogs getInstance() {
		if (instance == null)
			instance = new CommDialogs();
		return instance;
	}

	/**
	 * Function called from activity's onCreate method for communication dialogs
	 * initialisation.
	 */
	public void init(Activity instance, int idDialogProgress, int idDialogDone,
			EditText editMsg) {
		ACTIVE_INSTANCE = instance;
		this.idDialogProgress = idDialogProgress;
		this.idDialogDone = idDialogDone;
		this.editMsg = editMsg;
	}

	public BroadcastReceiver getSmsStateReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The result code is the one the radio attached to the ACTION_SMS_SENT broadcast:
				// RESULT_OK or an SmsManager error.
				checkSmsState(getResultCode());
			}
		};
	}

	public void startHttpDownload(String name) {
		this.name = name;
		// The HttpThread constructor shows the progress dialog and starts the thread, so this must
		// be called on the UI thread. For example, name "love" fetches URL + "love.txt".
		httpThread = new HttpThread(URL + name + ".txt", null, null);
	}

	/**
	 * Function checks destination number. If destination number is small or
	 * empty, an info dialog is displayed.
	 */
	public boolean checkDst(String dst) {
		// A number shorter than 9 characters is rejected. Error code 7 gives the warning title in
		// createDialogDone.
		if (dst.length() < 9) {
			// not valid destination number
			dialogDoneText = ACTIVE_INSTANCE.getResources().getString(
					R.string.number_not_valid);
			dialogDoneErr = 7;
			ACTIVE_INSTANCE.showDialog(idDialogDone);
			return false;
		}
		return true;
	}

	/**
	 * Function start sending of SMS message.
	 */
	public void startGSM(String dst, String msg) {

		// This repeats the checkDst length rule, so callers need not call checkDst first.
		if (dst.length() < 9) {
			// not valid destination number
			dialogDoneText = ACTIVE_INSTANCE.getResources().getString(
					R.string.number_not_valid);
			dialogDoneErr = 7;
			ACTIVE_INSTANCE.showDialog(idDialogDone);
		} else if (msg.length() == 0) {
			// message string is empty
			dialogDoneText = ACTIVE_INSTANCE.getResources().getString(
					R.string.message_empty);
			dialogDoneErr = 7;
			ACTIVE_INSTANCE.showDialog(idDialogDone);
		} else {
			// send SMS
			int err = sendSMS(dst, Utils.removeDiacritics(msg));
			if (err != 0) {
				// SMS not sent
				dialogDoneText = ACTIVE_INSTANCE.getResources().getString(
						R.string.sms_not_sent);
				dialogDoneErr = 1;
				ACTIVE_INSTANCE.showDialog(idDialogDone);
			} else {
				// Only a successful hand-off to SmsManager sets STATUS_SENDING. The final outcome
				// arrives later through checkSmsState.
				progressStatus = STATUS_SENDING;
				if (showDialogs)
					ACTIVE_INSTANCE.showDialog(idDialogProgress);
			}
		}
	}

	/**
	 * Function creates dialog with information about sending results.
	 */
	public AlertDialog createDialogDone() {

		// prepare custom layout
		View messageView = ACTIVE_INSTANCE.getLayoutInflater().inflate(
				R.layout.done, null, false);

		TextView textView = (TextView) messageView.findViewById(R.id.textResponse);
		
		textView.setText(dialogDoneText);

		// create dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(ACTIVE_INSTANCE);
		// dialogDoneErr codes: 0 is info, 1 or 2 is error, any other positive value is a warning.
		// Code 2 shows the text as a plain message instead of the custom layout.
		if (dialogDoneErr == 1 || dialogDoneErr == 2)
			builder.setTitle(R.string.error);
		else if (dialogDoneErr > 0)
			builder.setTitle(R.string.warning);
		else
			builder.setTitle(R.string.info);
		builder.setPositiveButton(R.string.ok, listenerDialogDoneOk);
		if (dialogDoneErr == 2)
			builder.setMessage(dialogDoneText);
		else
			builder.setView(messageView);

		return builder.create();
	}

	DialogInterface.OnClickListener listenerDialogDoneOk = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// The dialog is removed rather than dismissed, so the next showDialog rebuilds it with
			// the current dialogDoneText.
			ACTIVE_INSTANCE.removeDialog(idDialogDone);
		}
	};

	/**
	 * Function creates dialog with information about progress status. User can
	 * hide this dialog & cansel running operation.
	 */
	public Dialog createDialogProgress() {

		ProgressDialog dialog = new ProgressDialog(ACTIVE_INSTANCE);

		String text = ACTIVE_INSTANCE.getResources().getString(
				R.string.In_progress_);

		dialog.setMessage(text);

		dialog.setOnCancelListener(listenerProgressCancel);
		return dialog;
	}

	DialogInterface.OnCancelListener listenerProgressCancel = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			ACTIVE_INSTANCE.removeDialog(idDialogProgress);
			// Cancelling only stops a running download. An SMS already handed to the radio is not
			// recalled.
			if (httpThread != null && httpThread.isAlive())
				httpThread.cancel();
		}
	};

	/**
	 * Function displays dialog done from separate thread.
	 */
	private void showDialogDoneAsThread(final String text, final int err) {
		// HttpThread calls this. Dialogs and views may only be touched on the UI thread.
		ACTIVE_INSTANCE.runOnUiThread(new Runnable() {
			public void run() {
				ACTIVE_INSTANCE.removeDialog(idDialogProgress);
				dialogDoneText = text;
				dialogDoneErr = err;
				ACTIVE_INSTANCE.showDialog(idDialogDone);
				// The message field is cleared only on success, so the user keeps the text after a
				// failure.
				if (err == 0)
					if (editMsg != null)
						editMsg.setText("");
			}
		});
	}

	/**
	 * Function on Android phones sends SMS message to destination phone number.
	 * dest - destination number.
	 * text - sine the text message.
	 * return 0 in case of no error.
	 */
	private int sendSMS(String dest, String text) {
		int err = -1;
		dst = dest;
		msg = text;

		try {
			SmsManager sm = SmsManager.getDefault();
			// Only a sent-status broadcast is requested; the delivery intent is null. Request code
			// 0 and flags 0 give the same PendingIntent for every message.
			sm.sendTextMessage(
					dest,
					null,
					text,
					PendingIntent.getBroadcast(ACTIVE_INSTANCE
							.getApplicationContext(), 0,
							new Intent(ACTION_SMS_SENT), 0), null);
			err = 0;
		} catch (Exception e) {
			// Any exception thrown while handing the message to SmsManager is reported as -1.
			err = -1;
		}
		return err;
	}

	/**
	 * Function on Android phones checks state of sending SMS. 
	 */
	private void checkSmsState(int resultCode) {
		// default text and state
		dialogDoneText = ACTIVE_INSTANCE.getResources().getString(
				R.string.sms_send_error);
		// These defaults cover every result code not matched below.
		dialogDoneErr = 1;

		switch (resultCode) {
		case Activity.RESULT_OK:
			dialogDoneText = ACTIVE_INSTANCE.getResources().getString(
					R.string.sms_sent);
			dialogDoneErr = 0;
			// clear sine text edit when SMS sent OK
			editMsg.setText("");
			if (Store.saveSent)
				storeSMS(dst, msg);
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			dialogDoneText += " Radio off.";
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			dialogDoneText += " Null PDU.";
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			dialogDoneText += " No service.";
			break;
		}

		// The autosend timer waits for STATUS_SENT before planning the next message.
		progressStatus = STATUS_SENT; // this needs for autosending
		if (showDialogs) {
			ACTIVE_INSTANCE.removeDialog(idDialogProgress);
			ACTIVE_INSTANCE.showDialog(idDialogDone);
		}
		Toast.makeText(ACTIVE_INSTANCE, dialogDoneText, Toast.LENGTH_LONG).show();
		// This resets the flag after an autosend send cleared it, so the next manual send shows
		// its progress dialog again.
		showDialogs = true;
	}

	/**
	 * Function on Android phones stores sent SMS to internal database.
	 */
	private void storeSMS(String dst, String msg) {
		ContentValues values = new ContentValues();
		values.put("address", dst);
		values.put("body", msg);
		Context context = ACTIVE_INSTANCE.getApplicationContext();
		// This writes into the system SMS provider's sent box. It is only called when
		// Store.saveSent is set.
		context.getContentResolver().insert(Uri.parse("content://sms/sent"),
				values);
	}

	/**
	 * This class provides sending http request and reading response
	 * data from given URL address.
	 * 
	 */
	private class HttpThread extends Thread {
		String url;
		List<NameValuePair> postData;
		String cookie;
		Communication comm;
		boolean canceled;

		HttpThread(String url, List<NameValuePair> postData, String cookie) {
			this.url = url;
			this.postData = postData;
			this.cookie = cookie;
			ACTIVE_INSTANCE.showDialog(idDialogProgress);
			start();
		}

		public void cancel() {
			canceled = true;
			comm.cancel();
		}

		@Override
		public void run() {
			// send HTTP request
			comm = new Communication();
			int err;
			if (postData != null)
				err = comm.httpPost(url, postData, cookie);
			else
				err = comm.httpGet(url);

			// Once cancelled, the result is dropped and no dialog is shown.
			if (!canceled) {
				byte[] data = comm.getData();
				if (err == 0 && data.length > 0) {
					// The bytes are decoded with the platform default charset.
					String str = new String(data, 0, data.length);
					// save downloaded data string to file
					Utils.SaveTextInternal(ACTIVE_INSTANCE, name, str);
					String msg = ACTIVE_INSTANCE.getResources().getString(
							R.string.list_downloaded);
					msg = String.format(msg, name);
					showDialogDoneAsThread(msg, 0);
					SetupLists.getInstance().addNewList(name);
				} else {
					// A positive err is an HTTP status. Anything else is an internal failure,
					// reported with the exception text.
					if (err > 0) {
						String msg = ACTIVE_INSTANCE.getResources().getString(
								R.string.http_error_ocured);
						String desc = "";
						if (err == 404)
							desc = ". "
									+ ACTIVE_INSTANCE.getResources()
											.getString(R.string.http_error_404);
						showDialogDoneAsThread(msg + " " + err + desc, 1);
					} else {
						String msg = ACTIVE_INSTANCE.getResources().getString(
								R.string.error_ocured);
						showDialogDoneAsThread(msg + " \""
								+ comm.getErrorMessage() + "\"", 2);
					}
				}
			}
		}
	}

}
