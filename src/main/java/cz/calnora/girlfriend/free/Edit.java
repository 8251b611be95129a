/*
 * Edits one named text list and saves it. The fields start from the static name and str, and
 * saving writes the edited values back into them. The create button builds a Message from the
 * edited text and previews its Text with smiley spans. The save button stores the text under the
 * name through Utils and adds the name to Store.lists if it is missing.
 */
package cz.calnora.girlfriend.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cz.calnora.SmileyParser;

public class Edit extends Activity implements View.OnClickListener {
	private static final String TAG = "Edit";

	/**
	 * Public and static, so other code can set them before this activity opens.
	 */
	public static String name, str;
	private EditText editList;
	private TextView textPreview;
	private EditText editName;
	private ImageButton buttonCreate;
	private Button buttonSave;
	
	private Message vzkazik = new Message();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit);
		editList = (EditText) findViewById(R.id.editText_list);
		editList.setText(str);
		textPreview = (TextView) findViewById(R.id.textView_preview);
		editName = (EditText) findViewById(R.id.editText_name);
		editName.setText(name);
		
		buttonCreate = (ImageButton) findViewById(R.id.imageButton_create);
		buttonCreate.setOnClickListener(this);
		buttonSave = (Button) findViewById(R.id.button_save);
		buttonSave.setOnClickListener(this);		
	}
	
	@Override
	public void onClick(View view) {
		if (view == buttonCreate) {
			String text = editList.getText().toString();
			vzkazik.create(text);
			// Only the preview shows spans; the edited text stays plain.
			CharSequence seq = SmileyParser.getInstance().addSmileySpans(vzkazik.Text);
			textPreview.setText(seq);
		}
		else if (view == buttonSave) {
			name = editName.getText().toString();
			str = editList.getText().toString();
			Utils.SaveTextInternal(this, name, str);
			// The contains check keeps each name once in Store.lists.
			if (!Store.lists.contains(name))
				Store.lists.add(name);
		}		
	}

}
