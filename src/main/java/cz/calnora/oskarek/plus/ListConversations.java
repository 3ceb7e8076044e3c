/*
 * Main list of SMS conversations. onCreate builds the view, registers one SmsContentObserver on
 * the SMS provider when none exists yet, and sets up DialogSearch. onResume reloads conversations
 * from Data and creates the adapter once over Data.listConversations. Tapping a row opens
 * ListMessages for that thread, the new-message area opens one with nothing selected, and a long
 * press shows a one-item menu that deletes the conversation. onCreateDialog builds each dialog by
 * id, and the static instance lets other code call updateList.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ListConversations extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = "ListConversations";

	private static final int ID_DIALOG_ABOUT = 1;
	private static final int ID_DIALOG_SEARCH = 2;
	private static final int ID_DIALOG_PROGRESS = 3;
	private static final int ID_DIALOG_MENU = 4;

	/**
	 * Set in onCreate, so it refers to the most recently created instance.
	 */
	public static ListConversations instance;
	/**
	 * Static, so only the first onCreate in a process registers the observer; later instances only
	 * replace its context.
	 */
	public static SmsContentObserver smsContentObserver;

	private ListView list;
	ArrayAdapter<Data.Conversation> adapter;
	private LinearLayout layoutNewMessage;

	private DialogMenu dialogMenu = new DialogMenu();

	DialogInterface.OnClickListener listenerContextMenu = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int item) {
			// Uses the row saved in onItemLongClick; thread_id is read before the removal shifts
			// the list.
			int index = dialogMenu.getIndex();
			long thread_id = Data.listConversations.get(index).thread_id;
			switch (item) {
				case 0: // smazat
					// The row leaves the in-memory list first so it disappears at once; the
					// database deletion is then requested with the saved id.
					Data.listConversations.remove(index);
					adapter.notifyDataSetChanged();
					Data.getInstance().runThreadDbRemoveConversation(thread_id);
					break;
			}
			// Drops the cached dialog so the next long press builds it again for its own row.
			removeDialog(ID_DIALOG_MENU);
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		log("onCreate() zacina...");
		super.onCreate(icicle);
		Data.getInstance().init(this);
		instance = this;

		LayoutInflater factory = getLayoutInflater();
		View view = factory.inflate(R.layout.list_conversations, null, false);
		list = (ListView) view.findViewById(R.id.ListView_conversations);
		setContentView(view);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		layoutNewMessage = (LinearLayout) findViewById(R.id.LinearLayout_newMessage);
		layoutNewMessage.setOnClickListener(this);

		if (smsContentObserver == null) {
			smsContentObserver = new SmsContentObserver();
			getApplicationContext().getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsContentObserver);
		}
		// The observer outlives any one activity, so its context is pointed at the newest
		// instance.
		smsContentObserver.context = this;

		DialogSearch.getInstance().init(ID_DIALOG_SEARCH, ID_DIALOG_PROGRESS);

		log("onCreate() konci.");
	}

	@Override
	public void onResume() {
		log("onResume()...");
		super.onResume();
		// getConversations reports whether the list changed; the adapter is created only once,
		// because it wraps the same list object.
		boolean listChanged = Data.getInstance().getConversations();
		if (adapter == null) {
			adapter = new ArrayAdapterConversations(this, Data.listConversations);
			list.setAdapter(adapter);
		}
		if (listChanged) {
			adapter.notifyDataSetChanged();
		}
		// True only between onResume and onPause.
		Data.isVisibleConversations = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		Data.isVisibleConversations = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Data.isChangedMessages = true;
		Data.Conversation conv = Data.listConversations.get(position);
		ListMessages.threadId = conv.thread_id;
		startActivity(new Intent(ListConversations.this, ListMessages.class));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case ID_DIALOG_ABOUT:
				dialog = DialogAbout.getInstance().createDialog();
				break;
			case ID_DIALOG_SEARCH:
				// Passes null as the list to search.
				dialog = DialogSearch.getInstance().createDialogSearch(this, null);
				break;
			case ID_DIALOG_PROGRESS:
				dialog = DialogSearch.getInstance().createDialogProgress(this);
				break;
			case ID_DIALOG_MENU:
				dialog = dialogMenu.createDialog(this, listenerContextMenu);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onSearchRequested() {
		showDialog(ID_DIALOG_SEARCH);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.about:
				DialogAbout.getInstance().init(ID_DIALOG_ABOUT, this);
				this.showDialog(ID_DIALOG_ABOUT);
				break;
			case R.id.settings:
				startActivity(new Intent(ListConversations.this, Settings.class));
				break;
			default:
				ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	String code = "";
	/**
	 * Maps key codes to digits: KEYCODE_7 minus KEYCODE_0 is 7, which gives '7'.
	 */
	private static final char[] KEY2CHAR = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9' };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Digits build up in code until Enter, which logs it, also logs when it is shorter than 6
		// characters, and clears it; every key still reaches the superclass.
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			code += KEY2CHAR[keyCode - KeyEvent.KEYCODE_0];
		}
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			log("Vlozen kod " + code);
			if (code.length() < 6) {
				log(" kod je prilis kratky.");
			}
			code = "";
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Discards a dialog cached for an earlier row, so showDialog below builds it with this
		// row's name.
		removeDialog(ID_DIALOG_MENU);
		String name = Data.listConversations.get(position).contact.display_name;
		dialogMenu.init();
		dialogMenu.setIndex(position); // na jaky radek bylo kliknuto
		// Item 0 matches case 0 in listenerContextMenu.
		dialogMenu.add(0, "Smazat", "Smaže zprávy konverzace " + name + ".", R.drawable.delete);
		showDialog(ID_DIALOG_MENU);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Clears both static selectors before starting ListMessages, so no earlier thread or
		// address carries over.
		ListMessages.threadId = -1L;
		ListMessages.address = null;
		startActivity(new Intent(ListConversations.this, ListMessages.class));
	}

	/**
	 * Reloads from the database, with the contacts of new numbers, and scrolls back to the top.
	 */
	public void updateList() {
		// Sets the flag before calling getConversations, so the reload that follows sees it set.
		Data.isChangedConversations = true;
		Data.getInstance().getConversations();
		adapter.notifyDataSetChanged();
		list.setSelection(0);
	}

	private static void log(String s) {
		Log.d(TAG, s);
	}

}
