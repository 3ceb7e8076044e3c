/*
 * Lets the user choose a phone number from contacts, starred contacts or history, chosen by the
 * intent's type extra, or type one directly. The adapter shows a filtered list that onTextChanged
 * refills from the full list through Data.filterContacts on each edit of the address field. A
 * chosen number passes to goBack, which hands it to the running ListMessages or starts a new one,
 * then finishes this activity.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

public class ListContacts extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

	private ListView list;
	private EditText editAddress;
	private Button buttonUse;
	private ImageView imageDelete;
	private ArrayAdapter<Data.Contact> adapter;
	
	/**
	 * Both lists are Data's static lists; the adapter holds the filtered one, which is filled in
	 * place, not replaced.
	 */
	private List<Data.Contact> listContactsFull;
	private List<Data.Contact> listContactsFiltered;
	
	int type;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Data.getInstance().init(this);

		LayoutInflater factory = getLayoutInflater();
		View view = factory.inflate(R.layout.list_contacts, null, false);
		
		list = (ListView) view.findViewById(R.id.listView_contacts);
		setContentView(view);
		editAddress = (EditText) findViewById(R.id.editText_address);
		buttonUse = (Button) findViewById(R.id.button_use);
		imageDelete = (ImageView) findViewById(R.id.imageView_delete);
		
		editAddress.addTextChangedListener(this);
		buttonUse.setOnClickListener(this);
		imageDelete.setOnClickListener(this);
		
		Intent intent = getIntent();
		// Only 0, 2 and 3 pick a source; with any other value both lists stay null.
		type = intent.getIntExtra("cz.calnora.oskarek.contacts.type", 0);
		switch (type) {
			case 0:
				Data.getInstance().getContacts();
				listContactsFull = Data.listContacts;
				listContactsFiltered = Data.tmpListContacts;
				break;
			case 2:
				Data.getInstance().getContactsStarred();
				listContactsFull = Data.listContactsStarred;
				listContactsFiltered = Data.tmpListContactsStarred;
				break;
			case 3:
				Data.getInstance().getContactsHistory();
				listContactsFull = Data.listContactsHistory;
				listContactsFiltered = Data.tmpListContactsHistory;
				break;
		}
		
		adapter = new ArrayAdapterContacts(this, listContactsFiltered);
		list.setAdapter(adapter); 
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String address;
		// position indexes the filtered list, the same list the adapter shows.
		address = listContactsFiltered.get(position).number;
		goBack(address);
	}

	private void goBack(String address) {
		// An existing messages screen is switched to the address; otherwise the address goes into
		// ListMessages' static field before that activity starts.
		if (ListMessages.instance != null) {
			ListMessages.instance.setContentByAddress(address);
		} else {
			ListMessages.address = address;
			startActivity(new Intent(ListContacts.this, ListMessages.class));
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == buttonUse) {
			String address = editAddress.getText().toString();
			goBack(address);
		} else if (v == imageDelete) {
			// Clearing the field fires onTextChanged, so the list is filtered again with an empty
			// string.
			editAddress.setText("");
		} 
 	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field rather than s; both hold the new text at this point.
		String filter = editAddress.getText().toString();
		Data.getInstance().filterContacts(listContactsFull, listContactsFiltered, filter);
		// Makes the adapter redraw from listContactsFiltered, the list it was built with.
		adapter.notifyDataSetChanged();
	}

}
