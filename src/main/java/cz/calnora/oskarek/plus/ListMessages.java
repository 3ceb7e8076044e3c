/*
 * Shows one SMS conversation with a compose area beneath it. onCreate builds and wires the views,
 * and when started with an "sms" URI it resolves the number to a contact and conversation;
 * onResume then picks the conversation from the static threadId or address, marks its unread
 * messages, and binds the shared Data.listMessages to an adapter. The static fields keep the
 * recipient, conversation and loaded draft across activity instances and are read by other
 * classes. Back stores the editor text as a draft, tapping a draft loads it into the editor, and
 * Send deletes that draft, saves the state through Store and hands sending to CommDialogs.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ListMessages extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher, AdapterView.OnItemLongClickListener {

	static private final String TAG = "ListMessages";
	/**
	 * Ids for showDialog; onCreateDialog builds the matching dialog, and any other id is passed on
	 * to CommDialogs.createDialog.
	 */
	static private final int
		ID_DIALOG_SMILEYS 	= 0, 
		ID_DIALOG_VOICE 	= 1,
		ID_DIALOG_SEARCH	= 2,
		ID_DIALOG_PROGRESS	= 3,
		ID_DIALOG_ABOUT 	= 4,
		ID_DIALOG_GATES 	= 5,
		ID_DIALOG_MENU 		= 6;

	/**
	 * Request code that onActivityResult checks for a returned voice recognition result.
	 */
	private static final int REQUEST_VOICE_RECOGNITION = 2;
	/**
	 * Id of the draft currently loaded into the editor by editMessage, 0 when none; it is static,
	 * so it outlives this activity instance.
	 */
	static private long draftId;

	/**
	 * onResume selects the conversation by threadId when it is not -1, otherwise by a non-empty
	 * address.
	 */
	public static long threadId = -1;
	public static String address = null;

	public static ListMessages instance;

	private static View view;
    private TextView viewChars, viewPrSmsInfo;
    private static ListView list = null;
    private EditText editMsg, editFrom;
    private Button buttonSend, buttonGate;
    private ImageButton buttonClear, buttonSmiles, buttonShrink, buttonVoice;
    private LinearLayout layoutContact;
	private ArrayAdapter<Data.Message> adapter;
	private static Data.Conversation conversation;
	private static Data.Contact contact;
	private static BroadcastReceiver smsStateReceiver;
	/**
	 * Smiley count of the last rendered text; onTextChanged compares it with SmileyParser.count,
	 * so setting it to 0 makes the next text change rebuild the smiley spans.
	 */
	private int smilesCount;

	private DialogMenu dialogMenu = new DialogMenu();
    
    @Override
    public void onCreate(Bundle icicle) {
        Log.d(TAG, "OnCreate() zacina...");
        
        super.onCreate(icicle);
        
		// Data must be initialised before setCounter and setViewContact below, which read its
		// gates and default photo.
		Data.getInstance().init(this);
		instance = this;
        CommDialogs.ACTIVE_INSTANCE = this;
        
        LayoutInflater li = getLayoutInflater();
        // Kept in the static view, where setViewContact looks up the contact header widgets.
        view = li.inflate(R.layout.list_messages, null, false);
        
        list = (ListView) view.findViewById(R.id.ListView_messages);
        setContentView(view);
		registerForContextMenu(list);
		
		layoutContact = (LinearLayout) findViewById(R.id.LinearLayout_contact);
		
		buttonClear = (ImageButton) findViewById(R.id.imageButton_clear);
		buttonSmiles = (ImageButton) findViewById(R.id.imageButton_smiles);
		buttonShrink = (ImageButton) findViewById(R.id.imageButton_shrink);
		buttonVoice = (ImageButton) findViewById(R.id.imageButton_voice);
		editFrom = (EditText) findViewById(R.id.editText_from);
    	editMsg = (EditText) findViewById(R.id.editText_msg);
    	viewPrSmsInfo = (TextView) findViewById(R.id.textView_prSmsInfo);
		viewChars = (TextView) findViewById(R.id.textView_chars);
		buttonGate = (Button) findViewById(R.id.button_gate);
    	buttonSend = (Button) findViewById(R.id.button_send);
	
		buttonSend.setOnClickListener(this);
		buttonClear.setOnClickListener(this);
		buttonSmiles.setOnClickListener(this);
		buttonShrink.setOnClickListener(this);
		buttonVoice.setOnClickListener(this);
		buttonGate.setOnClickListener(this);
		layoutContact.setOnClickListener(this);
		editMsg.addTextChangedListener(this);
		editFrom.addTextChangedListener(listenerFromChanged);
		
        setCounter();
		showFrom();
		// A null contact shows the placeholder recipient until a conversation or URI supplies one.
		setViewContact(null);
		CommDialogs.getInstance().SetTextViewsMessage(editMsg);
		Utils.initVoiceRecognizer(this);
		DialogSearch.getInstance().init(ID_DIALOG_SEARCH, ID_DIALOG_PROGRESS);
		list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
		
        String dataString = getIntent().getDataString();
        if (dataString != null && dataString.startsWith("sms")) {
              
        	// Takes the text after the first colon, e.g. "sms:123" gives "123"; with no colon
        	// indexOf returns -1 and the whole string is kept.
        	String number = dataString.substring(dataString.indexOf(':') + 1);
        	
			// A URL-encoded plus sign is decoded, so "%2B123" becomes "+123".
			if (number.startsWith("%2B"))
				number = "+" + number.substring(3);
        	Data.Contact c = Data.getInstance().getContact(number);
        	
    		setViewContact(c);

			conversation = Data.getInstance().getConversation(c.number);
        	if (conversation != null) {
                Data.getInstance().getMessages(conversation.thread_id);
                if (adapter != null)
                	adapter.notifyDataSetChanged();
                // Selecting the last index scrolls the list to the newest message.
                list.setSelection(Data.listMessages.size() - 1);
        	} else
        		list.setAdapter(null);
        	// onResume lists the thread of this number, whatever thread was opened before.
        	threadId = -1;
        	address = c.number;
        	Data.isChangedMessages = true;
        }

		//Z receiveru si vezmu referenci a zaregistruju s IntentFilterem
		smsStateReceiver = CommDialogs.getInstance().getSmsStateReceiver();
		// Registered here and unregistered in onDestroy; the static field keeps the reference
		// needed for unregistering.
		registerReceiver(smsStateReceiver, new IntentFilter(CommDialogs.ACTION_SMS_SENT)); 
		
        Log.d(TAG, "OnCreate() konci.");
    }

	@Override
	public void onResume() {
		Log.d(TAG, "onResume()...");
		
	    super.onResume();
	    
		// Reset first, so a conversation from an earlier screen is not shown when neither threadId
		// nor address matches one.
		conversation = null;
		if (threadId != -1)
			conversation = Data.getInstance().getConversation(threadId);
		else if (address != null && address.length() > 0)
			conversation = Data.getInstance().getConversation(address);
		
		// The list is refreshed only when getMessages returns true for the conversation's thread.
		if (conversation != null && Data.getInstance().getMessages(conversation.thread_id)) {
			// count minus read is the number of unread messages, e.g. count 10 and read 7 leaves
			// 3, so the thread is marked and the conversation and unread views are flagged to
			// reload.
			if (conversation.count - conversation.read > 0) {
				Data.getInstance().runThreadDbMarkMessages(conversation.thread_id);
				Data.isChangedConversations = true;
				Data.isChangedMessagesUnread = true;
			}

			// One adapter per activity instance; it wraps Data.listMessages itself, so later
			// changes to that list appear after notifyDataSetChanged.
			if (adapter == null) {
				adapter = new ArrayAdapterMessages(this, Data.listMessages);
				list.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			list.setSelection(Data.listMessages.size() - 1);
			contact = conversation.contact;
			setViewContact(contact);
		}

		// Stays true from here until onPause clears it.
		Data.isVisibleMessages = true;
	  }

	@Override
	public void onPause() {
		super.onPause();
		Data.isVisibleMessages = false;
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop()...");
		
		super.onStop();
	}	
    
	@Override
    public void onDestroy() {
		Log.d(TAG, "onDestroy()...");
		
		super.onDestroy();

		CommDialogs.ACTIVE_INSTANCE = null;
		unregisterReceiver(smsStateReceiver); 
		
	    // Cleared on every destroy, Back included, unless a newer ListMessages has taken its place.
	    if (instance == this)
	    	instance = null; 
    }
    

    @Override
	protected Dialog onCreateDialog(int id) {
    	Log.d(TAG, "onCreateDialog(" + id + ")");
    	
		Dialog dialog;
		switch (id) {
	    	case ID_DIALOG_SMILEYS:
	    		DialogSmileys.getInstance().init(ID_DIALOG_SMILEYS, this, editMsg);
	    		dialog = DialogSmileys.getInstance().createDialog();
	    		break;
	    	case ID_DIALOG_VOICE:
	    		dialog = createDialogRecognizer();
	    		break;
	    	case ID_DIALOG_SEARCH:
		    	dialog = DialogSearch.getInstance().createDialogSearch(this, Data.listMessages);
		    	break;
	    	case ID_DIALOG_PROGRESS:
	    		dialog = DialogSearch.getInstance().createDialogProgress(this);
	    		break;
	    	case ID_DIALOG_ABOUT:
	    		DialogAbout.getInstance().init(ID_DIALOG_ABOUT, this);
	    		dialog = DialogAbout.getInstance().createDialog();
	    		break;
	    	case ID_DIALOG_GATES:
	    		DialogGates.getInstance().init(this);
	    		dialog = DialogGates.getInstance().createDialog();
	    		break;
	    	case ID_DIALOG_MENU:
	    		dialog = dialogMenu.createDialog(this, listenerContextMenu);
	    		break;
			default:
				dialog = CommDialogs.getInstance().createDialog(id);
				break;
			}
		return dialog;
	}

    
	@Override
	public void onActivityResult (int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
    
		// Only successful results are handled; a cancelled recognition leaves the editor
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (reqCode) {
				case REQUEST_VOICE_RECOGNITION:
					String voiceText = Utils.getVoiceRecognitionResult(data);
					String messageArea = editMsg.getText().toString();
					// Example: editor "Hi" (2) and voice "ok" (2) give "Hi\nok"; oldLen becomes 3
					// for the newline, so the selection 3 to 5 highlights exactly the inserted
					// voice text.
					int oldLen = messageArea.length(), addLen = voiceText.length(); 
					if (oldLen > 0) {
						editMsg.setText(messageArea + '\n' + voiceText);
						oldLen++;
					} else
						editMsg.setText(voiceText);
					editMsg.requestFocus();
					
					editMsg.setSelection(oldLen, oldLen + addLen);
					break;
			}
		}
	}

	DialogInterface.OnClickListener listenerRecognizerOK = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// Removing rather than dismissing makes onCreateDialog build the dialog again next
			// time.
			ListMessages.this.removeDialog(ID_DIALOG_VOICE);
		}
	};

    
    private AlertDialog createDialogRecognizer() {
		String text = "Podpora rozpoznávání mluveného textu nebyla nalezena.";
    	// API level 7 is Android 2.1, so older systems get the version hint and newer ones the
    	// install hint.
    	if (Build.VERSION.SDK_INT < 7)
    		text += " Je vyžadován Android 2.1 nebo vyšší.";
    	else
    		text += " Nainstalujte aplikaci 'Hlasové vyhledávání' z Android Marketu.";
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Chyba");
        builder.setPositiveButton("OK", listenerRecognizerOK);
    	builder.setMessage(text);
        
        return builder.create();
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
        // Handle item selection
        boolean ret = false;
        switch (item.getItemId()) {
            case R.id.settings:
                Intent i = new Intent(this, Settings.class);
                startActivity(i);
            	ret = true;
                break;
            case R.id.about:
            	showDialog(ID_DIALOG_ABOUT);
            	ret = true;
                break;
            default:
            	ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }    
    
    
	/**
	 * Also stores the static contact that Back, saveState and onResume read for the recipient
	 * number.
	 */
	public void setViewContact(Data.Contact contact) {
		ListMessages.contact = contact;
		
		ImageView thumbnail = (ImageView) view.findViewById(R.id.ImageView_thumbnail);
    	TextView tvd = (TextView) view.findViewById(R.id.TextView_displayName);
    	TextView tva = (TextView) view.findViewById(R.id.TextView_address);
    	TextView tvt = (TextView) view.findViewById(R.id.TextView_type);

    	if (contact != null && contact.display_name.length() > 0) {
			thumbnail.setImageBitmap(contact.photo);
			tvd.setText(contact.display_name);
			tvt.setText(contact.display_type);
			// When the number doubles as the display name, the address line is left blank instead
			// of repeating it.
			if (contact.number.equals(contact.display_name))
				tva.setText("");
			else
				tva.setText(contact.number);
		} else {
			thumbnail.setImageBitmap(Data.getInstance().photoDefault);
			tvd.setText("Příjemce");
			tvt.setText("");
			tva.setText("Vybrat příjemce zprávy...");
		}
}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Only the first Back event counts, not repeats from a held key; an existing draft is
		// updated, or deleted if the editor is empty, and otherwise non-empty text is added as a
		// new type 0 message.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			String message = editMsg.getText().toString();
			if (draftId > 0) {
				if (message.length() > 0)
					updateMessage(draftId, contact != null ? contact.number : "", message);
				else
					removeMessage(draftId);
			} else if (message.length() > 0)
				addMessage(contact != null ? contact.number : "", message, 0);
			draftId = 0;
		}
		// Calling super keeps the normal Back handling, so the activity still closes after the
		// draft is stored.
		return super.onKeyDown(keyCode, event);
	}	
	
	
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The menu dialog is removed first so onCreateDialog rebuilds it with the entries added
		// below instead of reusing the previous one.
		removeDialog(ID_DIALOG_MENU);
		dialogMenu.init();
		dialogMenu.setIndex(position);
		Data.Message msg = Data.listMessages.get(position);
		
		// Types 3 and 0 are handled as drafts here and in onItemClick, so they get edit and delete
		// entries.
		if (msg.type == 3 || msg.type == 0) {
			dialogMenu.add(0, "Smazat koncept", "Neodeslaná zpráva se trvale smaže.", R.drawable.delete);
			dialogMenu.add(2, "Editovat koncept", "Úprava neodeslané zprávy.", R.drawable.edit);
		} else
			dialogMenu.add(0, "Smazat zprávu", "Zpráva se trvale smaže.", R.drawable.delete);
		if (msg.mark && msg.type == 1)
			dialogMenu.add(1, "Označit jako nepřečtenou", "Zpráva bude vypadat jako nepřečtená.", R.drawable.check);
		dialogMenu.add(3, "Kopírovat text", "Text lze pak vložit do nové zprávy.", R.drawable.copy);
		
		showDialog(ID_DIALOG_MENU);
		return true;
	}    

	DialogInterface.OnClickListener listenerContextMenu  = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int item) {
			int index = dialogMenu.getIndex();
			// Entries differ per message, so the entry's own id is used, not its position; e.g. a
			// marked type 1 message lists ids 0, 1, 3 at positions 0, 1, 2.
			int id = DialogMenu.list.get(item).id;
			switch (id) {
				case 0: removeMessage(index);
						break;
				case 1: markMessage(index, false);
						break;
				case 2: editMessage(index);
						break;
				case 3: copyText(index);
						break;
				default:
			}
			removeDialog(ID_DIALOG_MENU);
		}
	};
	
	
	/**
	 * Removes the entry from the shown list first, then asks Data to delete it in the database by
	 * its id.
	 */
	private void removeMessage(int index) {
		long msgId = Data.listMessages.get(index).id;
		Data.listMessages.remove(index);
		adapter.notifyDataSetChanged();
		Data.getInstance().runThreadDbRemoveMessage(msgId);
		Data.isChangedConversations = true;
		Data.isChangedMessagesUnread = true;
	}
	
	/**
	 * Java picks this overload for a long argument such as draftId; the id is mapped to a list
	 * index, and a message not in the shown list is only deleted in the database.
	 */
	private void removeMessage(long id) {
		int index = Data.getInstance().getMessageIndexOfConversation(id);
		if (index >= 0)
			removeMessage(index);
		else
			Data.getInstance().runThreadDbRemoveMessage(id);
		Data.isChangedConversations = true;
		Data.isChangedMessagesUnread = true;
	}

	private void markMessage(int index, boolean read) {
		Data.getInstance().markMessage(index, read);
		adapter.notifyDataSetChanged();
		long msgId = Data.listMessages.get(index).id;
		Data.getInstance().runThreadDbMarkMessage(msgId, read);
		Data.isChangedConversations = true;
		Data.isChangedMessagesUnread = true;
	}	
	
	private void updateMessage(long id, String address, String message) {
		Data.getInstance().runThreadDbUpdateMessage(id, address, message);
		Data.isChangedConversations = true;
	}	
	
	private void addMessage(String address, String message, int type) {
		Data.getInstance().dbAddMessage(address, message, type);
		Data.isChangedConversations = true;
	}	
	
	
	/**
	 * setText fires onTextChanged, and resetting smilesCount first makes it rebuild the smiley
	 * spans for the loaded body.
	 */
	private void editMessage(int index) {
		String text = Data.listMessages.get(index).body;
		smilesCount = 0; //protoze pak onTextChanged by to mohlo prekreslit
		editMsg.setText(text);
		draftId = Data.listMessages.get(index).id;
	}
	
	private void copyText(int index) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
		String text = Data.listMessages.get(index).body;
		clipboard.setText(text);
	}
	
	
	/**
	 * Records recipient number, text and sender id in Store and persists them before sending
	 * starts.
	 */
	public void saveState() {
		Store.dst = contact != null ? contact.number : "";
		Store.msg = editMsg.getText().toString();
		Store.sid = editFrom.getText().toString();
		Store.saveState(this);
	}
		
	
	public void onClick(View view) {
		if (view == buttonSend) {
			// A loaded draft is deleted before sending, so it does not remain next to the sent
			// message.
			if (draftId > 0) {
				removeMessage(draftId);
				draftId = 0;
			}
			saveState();
			CommDialogs.getInstance().startCommunication();
		} else if (view == layoutContact) {
			startActivity(new Intent(this, TabContacts.class));
		} else if (view == buttonClear) {
			actionClear();
		} else if (view == buttonShrink) {
			actionShrink();
		} else if (view == buttonSmiles)
			showDialog(ID_DIALOG_SMILEYS);
		else if (view == buttonGate)
			showDialog(ID_DIALOG_GATES);
		else if (view == buttonVoice) {
			// Without a recognizer an error dialog is shown instead of starting recognition.
			if (!Utils.voiceRecognizer)
				showDialog(ID_DIALOG_VOICE);
			else
				Utils.startVoiceRecognitionActivity(REQUEST_VOICE_RECOGNITION);
		}
	}
	
	/**
	 * One-level undo for clear and shrink: prevText holds the text before the action and is empty
	 * when there is nothing to undo.
	 */
	private String prevText = "";
    private int prevCursorPos;
    
    private void actionClear() {
    	if (prevText.length() == 0) {
    		prevCursorPos = editMsg.getSelectionStart();
    		String currText = editMsg.getText().toString(); 
    		prevText = editMsg.getText().toString();
    		editMsg.setText("");
    		// Assigned after setText, because setText fires onTextChanged, which empties prevText.
    		prevText = currText;
    	} else {
    		// Restoring also fires onTextChanged and empties prevText, so the next press clears
    		// again.
    		editMsg.setText(prevText);
    		editMsg.setSelection(prevCursorPos);
    	}
    }

    
    private void actionShrink() {
    	smilesCount = 0; //protoze pak onTextChanged by to mohlo prekreslit
    	if (prevText.length() == 0) {
    		prevCursorPos = editMsg.getSelectionStart();
    		String currText = editMsg.getText().toString(); 
    		prevText = editMsg.getText().toString();
    		Utils.shrink(editMsg);
    		// Like in actionClear, this must follow the shrink, whose text change empties
    		// prevText.
    		prevText = currText;
		} else {
			editMsg.setText(prevText);
    		editMsg.setSelection(prevCursorPos);
		}
    }

    
	/**
	 * Set while onTextChanged rewrites the editor, so the setText it calls does not run the
	 * handler again.
	 */
	private boolean block = false;
    
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	if (block) return;
    	
    	setCounter();
		prevText = "";		
		
		int pos = editMsg.getSelectionStart();
		
		// SmileyParser.count is read after this call; the editor is rewritten only when the smiley
		// count differs from the last render.
		CharSequence seq = SmileyParser.getInstance().addSmileySpans(s.toString());
		if (SmileyParser.count != smilesCount) {
			block = true;
			smilesCount = SmileyParser.count;
			editMsg.setText(seq);
			// The converted text can be shorter than the old cursor position, so the cursor is
			// clamped to its length.
			if (pos > seq.length())
				pos = seq.length();
			editMsg.setSelection(pos);
			block = false;
		}
    }

	
	public void afterTextChanged(Editable s) {}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
    
	public void showFrom() {
		int visibility = (Store.typ == Store.TYPE_SMS_ID) ? View.VISIBLE : View.GONE;
		viewPrSmsInfo.setVisibility(visibility);
		editFrom.setVisibility(visibility);
	}


	/**
	 * Caps the sender id at 11 characters: typing a 12th cuts the text to its first 11 and clamps
	 * the cursor to 11; its own block flag stops the setText from re-entering.
	 */
	TextWatcher listenerFromChanged = new TextWatcher() {
		
		boolean block = false;

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (block) return;
			
			block = true;
	    	if (s.length() > 11) {
	    		int pos = editFrom.getSelectionStart();
	    		CharSequence seq = s.subSequence(0, 11);
	    		editFrom.setText(seq);
	    		if (pos > seq.length())
	    			pos = seq.length();
	    		editFrom.setSelection(pos);
			}
			block = false;
		}

		public void afterTextChanged(Editable s) {}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}	
	};
	
	
	public void setCounter() {
		// Store.typ is mapped through TYPE2INDEX to a gate, giving text like "<counter>/<gate
		// name>".
		String gateName = Data.getInstance().getListGates().get(Data.TYPE2INDEX[Store.typ]).name;
		viewChars.setText(Utils.getCounterAsText(editMsg.getText().length()) + "/" + gateName);
	}


	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only draft types 3 and 0 react to a tap, by loading into the editor.
		if (Data.listMessages.get(position).type == 3 || Data.listMessages.get(position).type == 0)
			editMessage(position);
	} 


	/**
	 * Does nothing while no conversation is shown, as for a new message to a new number.
	 */
	public void updateList() {
		if (conversation == null || adapter == null) return;
		Data.getInstance().dbGetMessages(conversation.thread_id);
		adapter.notifyDataSetChanged();
		list.setSelection(Data.listMessages.size() - 1);
	}
	
	/**
	 * Sets contact and conversation from an address; with no conversation the list is left
	 * unchanged.
	 */
	public void setContentByAddress(String address) {
		contact = Data.getInstance().getContact(address);
		setViewContact(contact);
		conversation = Data.getInstance().getConversation(contact.number);
		if (conversation != null) {
			Data.getInstance().getMessages(conversation.thread_id);
			list.setSelection(Data.listMessages.size() - 1);
		}		
	}
}
