/*
 * Main screen for composing and sending a message. onCreate initialises the smiley parser and
 * scheduler, loads Store, fills the spinner from Store.lists, and restores the saved destination
 * and message. Selecting a list loads its text into list, and the create button builds a message
 * from it through vzkazik. onStart copies the Store settings into vzkazik before any build.
 * Sending and auto-send go through the CommDialogs and DialogAutosend singletons, whose dialogs
 * onCreateDialog builds on demand. A text watcher shows the character count and re-applies smiley
 * spans.
 */
package cz.calnora.girlfriend.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import cz.calnora.ContactAccessor;
import cz.calnora.DialogSmileys;
import cz.calnora.SmileyParser;

import java.util.Locale;

public class Girlfriend extends Activity implements View.OnClickListener, 
		AdapterView.OnItemSelectedListener, TextWatcher {
	private static final String TAG = "Girlfriend";

	/**
	 * Kept in a field so onDestroy unregisters the same receiver that onCreate registered.
	 */
	private static BroadcastReceiver smsStateReceiver;
	
	//// GUI
	private Spinner spinnerList;
	private TextView viewChars;
	private EditText editDst, editMsg;
	private ImageButton buttonCreate, buttonDir, buttonSend, buttonAuto, buttonClear, buttonShrink, buttonSmiles;
	
	/**
	 * Starts true, so the first selection after launch loads the list text even when it matches
	 * Store.listName; onItemSelected clears it after loading.
	 */
	public static boolean reloadList = true;
	
	/**
	 * Text of the selected list, loaded in onItemSelected and passed to vzkazik.create and
	 * DialogAutosend.set.
	 */
	private static String list;
	private Message vzkazik = new Message();
	
	ArrayAdapter<String> adapter;
	private static final int PICK_CONTACT = 1;
	/**
	 * Dialog ids for showDialog and onCreateDialog; sharing the value 1 with PICK_CONTACT is
	 * harmless because request codes and dialog ids are matched separately.
	 */
	private static final int ID_DIALOG_PROGRESS = 1;
	private static final int ID_DIALOG_DONE = 2;
	private static final int ID_DIALOG_ABOUT = 3;
	private static final int ID_DIALOG_AUTOSEND = 4;
	private static final int ID_DIALOG_SMILEYS = 0;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
              
        SmileyParser.init(this); // MUST init parser as this happens first!
        Scheduler.getInstance().init(this);

		AdView adView = (AdView) findViewById(R.id.adView);
	    AdRequest request = new AdRequest();
	    adView.loadAd(request);
        
        // Store must be loaded before the adapter is built, because ArrayAdapter wraps Store.lists
        // itself rather than a copy; names added later appear after notifyDataSetChanged.
        Store.load(this);                
        spinnerList = (Spinner) findViewById(R.id.spinner_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Store.lists);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerList.setAdapter(adapter);
        spinnerList.setOnItemSelectedListener(this);
                
		buttonCreate = (ImageButton) findViewById(R.id.imageButton_create);
		buttonCreate.setOnClickListener(this);
		buttonDir = (ImageButton) findViewById(R.id.imageButton_dir);
		buttonDir.setOnClickListener(this);			
		buttonSend = (ImageButton) findViewById(R.id.imageButton_send);
		buttonSend.setOnClickListener(this);

		buttonAuto = (ImageButton) findViewById(R.id.imageButton_auto);
		buttonAuto.setOnClickListener(this);
		
		buttonShrink = (ImageButton) findViewById(R.id.imageButton_shrink);
		buttonShrink.setOnClickListener(this);				
		buttonClear = (ImageButton) findViewById(R.id.imageButton_clear);
		buttonClear.setOnClickListener(this);

		editDst = (EditText) findViewById(R.id.editText_dst);
		editDst.setText(Store.dst);		
		
		viewChars = (TextView) findViewById(R.id.textView_chars);
		
		editMsg = (EditText) findViewById(R.id.editText_msg);
		// The listener is attached before setText, so the restored message gets its character
		// count and smiley spans at once.
		editMsg.addTextChangedListener(this);
		
		editMsg.setText(Store.msg);
				
		buttonSmiles = (ImageButton) findViewById(R.id.imageButton_smiles);
		buttonSmiles.setOnClickListener(this);							

		smsStateReceiver = CommDialogs.getInstance().getSmsStateReceiver();
		// Listens for CommDialogs.ACTION_SMS_SENT broadcasts until onDestroy.
		registerReceiver(smsStateReceiver, new IntentFilter(CommDialogs.ACTION_SMS_SENT));
    }

    @Override
    public void onStart() {
    	super.onStart();
        
    	CommDialogs.getInstance().init(this, ID_DIALOG_PROGRESS, ID_DIALOG_DONE, editMsg);
    	DialogAutosend.getInstance().init(ID_DIALOG_AUTOSEND, this);
    	
        // Copied on every start, so settings changed in TabSettings apply when the user returns.
        vzkazik.MaximalneZnaku = Store.maxChars;
    	vzkazik.MaximalneChyb = Store.maxErrors;
    	vzkazik.OdstranitMezery = Store.removeBlanks;
    	vzkazik.JenVelkaPismena = Store.capitalsOnly;
    	
    	vzkazik.setLanguage(Locale.getDefault().getLanguage());

    	// Refreshes the spinner for any names added to Store.lists while this screen was stopped.
    	adapter.notifyDataSetChanged();
    	spinnerList.setSelection(Store.getListIndex());
    	// A spinner reports no selection when another list became current at the same position.
    	if (reloadList) onItemSelected(spinnerList, null, Store.getListIndex(), 0);
    }

	@Override
	public void onStop() {

		// Saved in onStop so the destination and message survive until the next onCreate restores
		// them.
		Store.dst = editDst.getText().toString();
		Store.msg = editMsg.getText().toString();
		
		Store.saveState(this);
		
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();

        unregisterReceiver(smsStateReceiver);
		CommDialogs.ACTIVE_INSTANCE = null;
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Each case first inits its singleton with this activity, so the dialog is bound to the
    	// current instance; an unknown id returns null.
    	Dialog dialog = null;
    	
    	switch(id) {
    	case ID_DIALOG_SMILEYS:
    		DialogSmileys.getInstance().init(ID_DIALOG_SMILEYS, this, editMsg);
    		dialog = DialogSmileys.getInstance().createDialog();
    		break;
    	case ID_DIALOG_PROGRESS:
    		CommDialogs.getInstance().init(this, ID_DIALOG_PROGRESS, ID_DIALOG_DONE, editMsg);
    		dialog = CommDialogs.getInstance().createDialogProgress();
    		break;
    	case ID_DIALOG_DONE:
    		CommDialogs.getInstance().init(this, ID_DIALOG_PROGRESS, ID_DIALOG_DONE, editMsg);
    		dialog = CommDialogs.getInstance().createDialogDone();
    		break;
    	case ID_DIALOG_ABOUT:
    		DialogAbout.getInstance().init(ID_DIALOG_ABOUT, this);
    		dialog = DialogAbout.getInstance().createDialog();
            break;
    	case ID_DIALOG_AUTOSEND:
    		DialogAutosend.getInstance().init(ID_DIALOG_AUTOSEND, this);
    		dialog = DialogAutosend.getInstance().createDialog();
            break;
    	}
    	
    	return dialog;
    }
        
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case R.id.about:
        	DialogAbout.getInstance().init(ID_DIALOG_ABOUT, this);
            showDialog(ID_DIALOG_ABOUT);
            return true;
        case R.id.settings:
        	 Intent settingsActivity = new Intent(this, TabSettings.class);
             startActivity(settingsActivity);
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }
       
			
	public void onClick(View view) {
		if (view == buttonCreate) {
			vzkazik.create(list);
            // Resetting to 0 makes the next onTextChanged re-set spans whenever the new text has
            // any smileys: a count of 2 differs from 0, while a count of 0 leaves the text as it
            // is.
            smilesCount = 0;
            
            editMsg.setText(vzkazik.Text);
	        // Places the caret after the last character.
	        editMsg.setSelection(vzkazik.Text.length());
	        editMsg.requestFocus();
	    }
		else if (view == buttonDir) {
			pickContact();
		}
		else if (view == buttonSend) {
			String dst = editDst.getText().toString();
			String msg = editMsg.getText().toString();
			CommDialogs.getInstance().startGSM(dst, msg);			
		}
		else if (view == buttonSmiles) {
			showDialog(ID_DIALOG_SMILEYS);
		}		
		else if (view == buttonAuto) {
			String dst = editDst.getText().toString();
			// If checkDst rejects the destination, no dialog is shown.
			if (CommDialogs.getInstance().checkDst(dst)) {
				DialogAutosend.getInstance().set(dst,vzkazik,list);
				showDialog(ID_DIALOG_AUTOSEND);
			}
			
		} else if (view == buttonShrink) {
            // Reset for the same reason as after create, so spans are re-applied to the shrunk
            // text.
            smilesCount = 0;
            
            Utils.shrink(editMsg);
			editMsg.requestFocus();
		} 
		else if (view == buttonClear) {
			editMsg.setText("");
			editMsg.requestFocus();
		}
	}   
	
	
  
    /////////////// PICK CONTACT
    
    void pickContact()
    {
        startActivityForResult(ContactAccessor.getInstance().getContactPickerIntent(), PICK_CONTACT);        
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        
        switch (reqCode) {
            // Other request codes fall through and are ignored.
            case (PICK_CONTACT) :
                if (resultCode == Activity.RESULT_OK) {
                    String phone = ContactAccessor.getInstance().getContactPhone(data, this);
                    // A null phone leaves the destination field unchanged.
                    if (phone != null) {
                			    	
                    	editDst.setText(phone);
                        editDst.setSelection(phone.length());
                        editDst.requestFocus();                        
                    }
                }
                break;
        }
    }  
  
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	// The position indexes Store.lists, the same list the adapter displays.
    	String listName = Store.lists.get(position);    	
    	// Reselecting the current list does nothing unless a reload is pending, so the text is not
    	// reloaded or saved again.
    	if (listName.equals(Store.listName) && !(reloadList))
    		return;

    	Store.listName = listName;
    
    	// The index is read back from Store after listName is set, and the text is loaded by that
    	// index.
    	int listIndex = Store.getListIndex();
    	list = Utils.LoadTextInternal(this,  Store.lists.get(listIndex));

    	// The reload pass only clears the flag; a real user change is also persisted with
    	// saveState.
    	if (reloadList) {
    		reloadList = false;
    	} else {
    		Store.saveState(this);
    	}
    }
    
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Set while onTextChanged calls setText itself, because that call fires onTextChanged again
     * and would otherwise recurse.
     */
    boolean block = false;
    int smilesCount;
    
	@Override	
	public void afterTextChanged(Editable s) {
		return;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		return;
	}    
		
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	
    	if (block)
    		return;    	    
    	    	
        int len = s.length();
        // Counts the raw characters of s, including each character of a smiley code.
        viewChars.setText("" + len);

        if (SmileyParser.getInstance() != null) {        	        	        	
        	// The caret is saved first because setText moves it.
        	int pos = editMsg.getSelectionStart();
        			
        	CharSequence seq = SmileyParser.getInstance().addSmileySpans(s.toString());
        	// Re-set the text only when the number of smileys changed, guarding against re-entry
        	if (SmileyParser.count != smilesCount) {
        		 block = true;
        		 smilesCount = SmileyParser.count;
        	
            	editMsg.setText(seq);        	      	
            	// Clamps the caret when seq is shorter than the old position; for example, a caret
            	// at 12 in a 10-character seq moves to 10.
            	if (pos > seq.length())
            		pos = seq.length();
            		
            	editMsg.setSelection(pos);
            	block = false;
        	}
        }
    }
}
