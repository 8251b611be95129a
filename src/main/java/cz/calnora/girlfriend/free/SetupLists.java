/*
 * Shows the names in Store.lists and lets the user download a list by name, create one from sample
 * text, and edit, rename or delete lists through a long-press menu. The adapter wraps the shared
 * Store.lists, so each change to that list is followed by notifyDataSetChanged. Renames and
 * deletes keep Store.listName pointing at an entry that still exists. A static instance lets other
 * code reach this activity, and addNewList posts its work to the UI thread so it can be called
 * from any thread.
 */
package cz.calnora.girlfriend.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class SetupLists extends Activity implements View.OnClickListener
{
	/**
	 * Ids for showDialog and removeDialog; DONE and PROGRESS are also handed to CommDialogs in
	 * onCreate, and onCreateDialog builds those two through CommDialogs.
	 */
	private static final int ID_DIALOG_DONE = 1;
	private static final int ID_DIALOG_PROGRESS = 2;
	private static final int ID_DIALOG_GETNAME = 3;
	private static final int ID_DIALOG_RENAME = 4;

	private Button buttonDownload;
	private Button buttonCreate;
	private ArrayAdapter<String> adapter;

	private Context context;
	private EditText editName;
	private EditText editNewname;
	/**
	 * Position chosen in the last context-menu action; the rename dialog and its OK listener both
	 * read it, so it must be set before showDialog(ID_DIALOG_RENAME).
	 */
	private int selectedIndex;
	/**
	 * Replaced on every onCreate with the newest activity; getInstance returns null until the
	 * first onCreate.
	 */
	private static SetupLists instance;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		instance = this;
		context = this;

		View view = getLayoutInflater().inflate(R.layout.setup_lists, null, false);
		setContentView(view);

		ListView list = (ListView) view.findViewById(R.id.listView_lists);

		// ArrayAdapter shows Store.lists itself rather than a copy, so any edit to that list
		// appears once notifyDataSetChanged is called.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Store.lists);
		list.setAdapter(adapter);
		// Enables the long-press menu built in onCreateContextMenu.
		registerForContextMenu(list);

		buttonDownload = (Button) findViewById(R.id.button_download);
		buttonDownload.setOnClickListener(this);

		buttonCreate = (Button) findViewById(R.id.button_create);
		buttonCreate.setOnClickListener(this);

		CommDialogs.getInstance().init(SetupLists.this, ID_DIALOG_PROGRESS, ID_DIALOG_DONE, null);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Redraws on each start so changes made to Store.lists while this activity was stopped are
		// shown.
		adapter.notifyDataSetChanged();
	}

	public static SetupLists getInstance()
	{
		return instance;
	}

	/**
	 * showDialog caches each dialog after it is first created. The name dialog is dropped with
	 * removeDialog after OK, and the rename dialog before each rename, so the next showDialog
	 * builds them again with fresh content.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			case ID_DIALOG_DONE:
				dialog = CommDialogs.getInstance().createDialogDone();
				break;
			case ID_DIALOG_PROGRESS:
				dialog = CommDialogs.getInstance().createDialogProgress();
				break;
			case ID_DIALOG_GETNAME:
				dialog = createDialogGetName();
				break;
			case ID_DIALOG_RENAME:
				dialog = createDialogRename();
				break;
			default:
				dialog = null;
				break;
		}
		return dialog;
	}

	public void onClick(View v)
	{
		if (v == buttonDownload)
		{
			showDialog(ID_DIALOG_GETNAME);
		}
		else if (v == buttonCreate)
		{
			// Edit takes its name and text from static fields, so both must be set before it
			// starts: a generated name and the sample list text.
			Edit.name = Utils.getNewNameInternal(this);
			Edit.str = this.getResources().getString(R.string.sample_list);
			startActivity(new Intent(this, Edit.class));
		}
	}

	DialogInterface.OnClickListener listenerNameOK = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int id)
		{
			String name = editName.getText().toString();
			// Keeps only the text before the first dot, e.g. "words.txt" becomes "words"; a dot at
			// position 0 is not cut, so ".txt" stays ".txt".
			int dotpos = name.indexOf(".");
			if (dotpos > 0) name = name.substring(0, dotpos);

			// An empty name starts no download and leaves the dialog cached with what was typed.
			if (name.length() > 0)
			{
					CommDialogs.getInstance().startHttpDownload(name);
					removeDialog(ID_DIALOG_GETNAME);
			}
		}
	};

	private AlertDialog createDialogGetName()
	{
		View messageView = getLayoutInflater().inflate(R.layout.enter, null, false);

		TextView text = (TextView) messageView.findViewById(R.id.textResponse);
		text.setText(R.string.enter_name);

		editName = (EditText) messageView.findViewById(R.id.edit_name);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.globe);
		builder.setTitle(R.string.download);
		builder.setView(messageView);
		builder.setPositiveButton(R.string.ok, listenerNameOK);
		return builder.create();
	}

	/**
	 * Adds the name, makes it the current list and sets Girlfriend.reloadList; the name is
	 * appended even if it is already in the list.
	 */
	public void addNewList(final String name)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
						Store.lists.add(name);
						Store.listName = name;
						adapter.notifyDataSetChanged();
						Girlfriend.reloadList = true;
			}
		});
	}

	DialogInterface.OnClickListener listenerRenameOK = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int id)
		{
			String newname = editNewname.getText().toString();
			int dotpos = newname.indexOf(".");
			if (dotpos > 0) newname = newname.substring(0, dotpos);

			// selectedIndex was set by onContextItemSelected before this dialog was shown.
			String oldname = Store.lists.get(selectedIndex);

			// An empty or unchanged name changes nothing, neither the list, the file nor the
			// cached dialog.
			if ((newname.length() > 0) && (!newname.equals(oldname)))
			{
				Store.lists.set(selectedIndex, newname);
				// Moves the current-list pointer along with the rename, so it never names a list
				// that no longer exists.
				if (Store.listName.equals(oldname)) Store.listName = newname;
				Utils.RenameTextInternal(context, oldname, newname);
				adapter.notifyDataSetChanged();
				removeDialog(ID_DIALOG_RENAME);
			}
		}
	};

	private AlertDialog createDialogRename()
	{
		View messageView = getLayoutInflater().inflate(R.layout.enter, null, false);

		TextView text = (TextView) messageView.findViewById(R.id.textResponse);
		text.setText(R.string.enter_rename);

		editNewname = (EditText) messageView.findViewById(R.id.edit_name);
		// Prefills the current name; this is why the dialog must be rebuilt for each rename.
		editNewname.setText(Store.lists.get(selectedIndex));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.rename);
		builder.setView(messageView);
		builder.setPositiveButton(R.string.ok, listenerRenameOK);
		return builder.create();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		int n = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		String title = getResources().getString(R.string.list) + " '" + Store.lists.get(n) + "'";
		menu.setHeaderTitle(title);
		menu.setHeaderIcon(R.drawable.tab_lists);
		menu.add(0, 0, 0, R.string.edit);
		menu.add(0, 1, 0, R.string.rename);
		// Delete is offered only while more than one list exists, so deleting from this menu never
		// empties Store.lists.
		if (Store.lists.size() > 1) menu.add(0, 2, 0, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean result;

		// Item ids 0, 1 and 2 match the ones added in onCreateContextMenu.
		selectedIndex = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		String name = Store.lists.get(selectedIndex);

		switch (item.getItemId())
		{
		case 0:
			Edit.name = name;
			Edit.str = Utils.LoadTextInternal(SetupLists.this, name);
			startActivity(new Intent(this, Edit.class));
			result = true;
			break;

		case 1:
			// A cancelled or unchanged rename leaves its dialog cached with the old name.
			removeDialog(ID_DIALOG_RENAME);
			showDialog(ID_DIALOG_RENAME);
			result = true;
			break;

		case 2:
			// Removes the entry first, so the index fix below works on the shortened list.
			Store.lists.remove(selectedIndex);
			Utils.RemoveTextInternal(context, name);
			adapter.notifyDataSetChanged();
			// When the current list is deleted, the one before it becomes current, or the new
			// first one if index 0 was removed; e.g. deleting index 2 of five makes index 1
			// current, and deleting index 0 makes the old index 1 (now 0) current.
			if (name.equals(Store.listName))
			{
				if (selectedIndex > 0) selectedIndex--;
				Store.listName = Store.lists.get(selectedIndex);
				Girlfriend.reloadList = true;
			}
			result = true;
			break;

		default:
			result = super.onContextItemSelected(item);
		}

		return result;
	}
}
