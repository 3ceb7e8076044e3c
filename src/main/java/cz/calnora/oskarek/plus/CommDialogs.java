/*
 * Sends a message either as a GSM SMS or as an HTTP POST to a server, and reports progress and
 * results through three managed dialogs of the activity held in ACTIVE_INSTANCE.
 * startCommunication picks the path from Store.typ. The GSM path hands the text to SmsManager and
 * waits for the sent broadcast, which the receiver from getSmsStateReceiver passes to
 * checkSmsState. The internet path starts an HttpThread that parses the server's byte response and
 * posts a code dialog or a done dialog back to the UI thread. Dialog contents travel through
 * static fields that are set just before showDialog and read by createDialog, and the cookie from
 * a code response is replayed when the entered code is posted.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommDialogs {

	static final String URL = "http://sms-gateway.example/main.php";
	/**
	 * Action of the PendingIntent broadcast that sendSMS attaches; checkSmsState only runs if a
	 * receiver from getSmsStateReceiver is registered for this action.
	 */
	public static final String ACTION_SMS_SENT = "cz.calnora.oskarek.ACTION_SMS_SENT";
	private static final String TAG = "CommDialogs";
	/**
	 * Ids that createDialog understands; the activity passes them through showDialog and
	 * removeDialog.
	 */
	static final int ID_DIALOG_DONE = 10;
	static final int ID_DIALOG_CODE = 11;
	static final int ID_DIALOG_PROGRESS = 12;
	/**
	 * Activity that shows every dialog and runs the UI-thread callbacks; every dialog and SMS path
	 * dereferences it, so it must be set before any of them runs.
	 */
	public static Activity ACTIVE_INSTANCE;
	/**
	 * Text for the done dialog, read by createDialogDone when the dialog is built.
	 */
	private static String dialogDoneText;
	/**
	 * Severity of the done dialog: 0 gives an info title, 1 or 2 an error title, any other
	 * positive value a warning title; 2 also shows the text as a plain message.
	 */
	private static int dialogDoneErr;
	/**
	 * Running HTTP worker, kept so that cancelling the progress dialog can abort it.
	 */
	private static HttpThread httpThread;
	/**
	 * The code dialog inputs (text, bitmap, typ) are filled on the UI thread by
	 * showDialogCodeAsThread just before showDialog.
	 */
	private static String dialogCodeText;
	private static Bitmap dialogCodeBitmap;
	private static int dialogCodeTyp;
	private EditText editCode;
	private ImageView imageCode; 
	/**
	 * Set-Cookie value from the last code response; it is sent with the posted code so that the
	 * server can tie the code to the earlier request.
	 */
	private static String gCookie;
	private String code;
	private EditText editMsg;
	private static CommDialogs instance = null;
    
	public static CommDialogs getInstance() {
	  if(instance == null) {
	    instance = new CommDialogs();
	  }
	  return instance;
	} 
	
	/**
	 * Each call builds a new receiver; getResultCode carries the radio result of the sent SMS into
	 * checkSmsState.
	 */
	public BroadcastReceiver getSmsStateReceiver() {
		return new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        checkSmsState(getResultCode());
		    }
		};				
	}
	
	/**
	 * Removing rather than dismissing makes the activity rebuild the dialog on the next
	 * showDialog, so new text and severity are used instead of a cached dialog.
	 */
	DialogInterface.OnClickListener listenerDialogDoneOk = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			ACTIVE_INSTANCE.removeDialog(ID_DIALOG_DONE);    
		}
	};
	/**
	 * Reads the entered code, drops the code dialog and posts only the "cod" pair with the saved
	 * cookie; the HttpThread constructor shows progress and starts the request at once.
	 */
	DialogInterface.OnClickListener listenerCodeOK = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			code = editCode.getText().toString();
			ACTIVE_INSTANCE.removeDialog(ID_DIALOG_CODE);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		    nameValuePairs.add(new BasicNameValuePair("cod", code));
			httpThread = new HttpThread(URL, nameValuePairs, gCookie);			    
		}
	};
	/**
	 * Besides closing the dialog, aborts a running request; the thread's canceled flag then stops
	 * it from showing any result dialog.
	 */
	DialogInterface.OnCancelListener listenerProgressCancel = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			Log.d(TAG, "OnCancel() pro PROGRESS");
			ACTIVE_INSTANCE.removeDialog(ID_DIALOG_PROGRESS);
			if(httpThread != null && httpThread.isAlive()) {
				Log.d(TAG, "  cancel http komunikace");
				httpThread.cancel();
			}
		}
	};
    
	/**
	 * Builds the dialog for one of the three ids from the current static fields; any other id
	 * yields null.
	 */
	public Dialog createDialog(int id) {
		Dialog dialog;
		
    	switch (id) {
			case ID_DIALOG_DONE:
				dialog = createDialogDone(); 
				break;
        	case ID_DIALOG_CODE:
        		dialog = createDialogCode();
        			break;
        	case ID_DIALOG_PROGRESS :
        		dialog = createDialogProgress();
        		break;
            default:
                dialog = null;
		}
	    return dialog;
    } 
    
    /**
     * Keeps the editor that is cleared after a successful send.
     */
    public void SetTextViewsMessage(EditText editMsg) {
    	this.editMsg = editMsg;
    }
    
	/**
	 * The SMS_ID and SMS_NORMAL types go out over GSM; every other type goes to the server.
	 */
	public void startCommunication() {
    	if(Store.typ == Store.TYPE_SMS_ID || Store.typ == Store.TYPE_SMS_NORMAL) {
    		sendViaGSM();	    			
    	} else {
    		sendViaInternet();
    	}
   	}
    	
    // nastaveni ciloveho cisla a zpravy podle volby pro PR SMS
    public static String PRSMS_DST_ID = "9002020";
    public static String PRSMS_TXT_ID = "CODE 55500";
    
	/**
	 * Posts the Store fields without a cookie; the reply is handled in HttpThread.run.
	 */
	private void sendViaInternet() {
		List<NameValuePair> postData = Communication.createDataPairs();
		httpThread = new HttpThread(URL, postData, null);		
	}

	private void sendViaGSM() {
		String dst, msg;
		
		// SMS_ID sends generated text to the fixed number above; otherwise the user's own
		// destination and text are used.
		if(Store.typ == Store.TYPE_SMS_ID) {
			dst = PRSMS_DST_ID;
			msg = Store.createSmsIdData();
		} else {
			dst = Store.dst;
			msg = Store.msg;
		}
		
		// The limit counts the text as typed, before diacritics are stripped; for example, 175
		// characters gives over = 15, which is reported in an error dialog and nothing is sent.
		if(msg.length() > 160) {
			int over = msg.length() - 160;
			dialogDoneText = "SMS je moc dlouhá, zkraťte ji o " + Utils.getCounterAsText(over) +"."; 
			dialogDoneErr = 1;
			ACTIVE_INSTANCE.showDialog(ID_DIALOG_DONE);  
		} else {
			msg = Utils.removeDiacritics(msg);
			int err = sendSMS(dst, msg);
			// Zero only means SmsManager accepted the message; the outcome arrives later by
			// broadcast, so the progress dialog stays up until checkSmsState replaces it.
			if(err != 0) {
				dialogDoneText = "SMS nelze odeslat!";
				dialogDoneErr = 1; 
				ACTIVE_INSTANCE.showDialog(ID_DIALOG_DONE);  
			} else {
				ACTIVE_INSTANCE.showDialog(ID_DIALOG_PROGRESS);
			}
		}
	}

	
	/**
	 * Error 2 carries exception text from HttpThread and is shown as a plain message; all other
	 * values use the done layout.
	 */
	private AlertDialog createDialogDone() {
		View messageView = ACTIVE_INSTANCE.getLayoutInflater().inflate(R.layout.done, null, false);
		TextView textView = (TextView) messageView.findViewById(R.id.textResponse);
		textView.setText(dialogDoneText);
		AlertDialog.Builder builder = new AlertDialog.Builder(ACTIVE_INSTANCE);
        if(dialogDoneErr == 1 || dialogDoneErr == 2) {
        	builder.setTitle("Chyba");
        } else if(dialogDoneErr > 0) {
        	builder.setTitle("Upozornění");
		} else {
        	builder.setTitle("Info");
        }
        builder.setPositiveButton("OK", listenerDialogDoneOk);
        if(dialogDoneErr == 2) {
            builder.setMessage(dialogDoneText);        	
        } else {
        	builder.setView(messageView);
        }
        return builder.create();
	}
	
	
	/**
	 * editCode is stored in a field because listenerCodeOK reads it later; typ 1 gives a numeric
	 * keyboard, any other value a text one, and the bitmap is centred without scaling.
	 */
	private AlertDialog createDialogCode() {
		View messageView = ACTIVE_INSTANCE.getLayoutInflater().inflate(R.layout.code, null, false);
		TextView textView = (TextView) messageView.findViewById(R.id.textResponse);
		textView.setText(dialogCodeText);
		editCode = (EditText) messageView.findViewById(R.id.editCode);
		if(dialogCodeTyp == 1){
			editCode.setInputType(InputType.TYPE_CLASS_NUMBER);	
		} else {
			editCode.setInputType(InputType.TYPE_CLASS_TEXT);	
		}
		imageCode = (ImageView) messageView.findViewById(R.id.imageCode);
		imageCode.setImageBitmap(dialogCodeBitmap);
		imageCode.setScaleType(ImageView.ScaleType.CENTER);
		AlertDialog.Builder builder = new AlertDialog.Builder(ACTIVE_INSTANCE);
        builder.setTitle("Piktogram");
        builder.setView(messageView);			
        builder.setPositiveButton("OK", listenerCodeOK);
        return builder.create();
	}
	
	/**
	 * The dialog can be cancelled with Back, which runs listenerProgressCancel.
	 */
	private Dialog createDialogProgress() {		
        ProgressDialog dialog = new ProgressDialog(ACTIVE_INSTANCE);
        dialog.setMessage("Odesílání...");
        dialog.setOnCancelListener(listenerProgressCancel);
        return dialog;
	}
	
	/**
	 * Each instance performs one POST; the constructor shows progress and starts the thread, so
	 * creating one is sending.
	 */
	private class HttpThread extends Thread {
		
		String url;
		String cookie;
		List<NameValuePair> postData;
		/**
		 * Volatile because cancel sets it from the UI thread while run reads it on the worker.
		 */
		volatile boolean canceled;
		Communication comm;
		
		HttpThread(String url, List<NameValuePair> postData, String cookie) {
			this.url = url;
			this.postData = postData;
			this.cookie = cookie;
			// showDialog is called here, so the constructor has to run on the UI thread.
			ACTIVE_INSTANCE.showDialog(ID_DIALOG_PROGRESS);
			start();
		}

		public void cancel() {
			canceled = true;
			// comm is null until run() starts; the canceled flag then drops the result.
			if (comm != null)
				comm.cancel();
		}

		@Override
		public void run() {
			int err;
			Bitmap bmp;
			
			Log.d(TAG, "HttpThread().run() zacina...");
			comm = new Communication();
			// http returns 0 on success, the HTTP status for a non-200 reply, or -1 on an
			// exception, including an abort.
			err = comm.http(url, postData, cookie);
			if(!canceled) {
				byte[] data;
				data = comm.getData();
				// Reply layout: byte 0 is the kind. For kind 0, byte 1 is the input type, bytes 2
				// and 3 are width and height, w*h bytes follow, and then the text; for example,
				// w=3 and h=2 put the text at offset 10.
				if(err == 0 && data.length > 4) {
					int id = data[0];
					if(id == 0) { // code dialog
						int typ = data[1];
						int w = data[2];
						int h = data[3];
						String str;

						str = new String(data, (4 + w * h), data.length - 4 - w * h);
						bmp = Utils.createBitmapByData(data);
						// A reply without Set-Cookie keeps the cookie from the earlier reply.
						if(comm.getCookies() != null) {
							gCookie = comm.getCookies();
						}
						Log.d(TAG, "Ulozena cookie pro kod: " + (gCookie != null ? "***" : "null"));
						showDialogCodeAsThread(str, bmp, typ);
					} else if(id == 1) { // done dialog
						// Byte 1 becomes the done dialog severity, the text starts at offset 4,
						// and only rc 0 saves the sent message when saveSent is on.
						int rc = data[1];
						String str; 
						str = new String(data, 4, data.length - 4);
						showDialogDoneAsThread(str, rc);
						if(rc == 0 && Store.saveSent) {
							Data.getInstance().dbAddMessage(Store.dst, Store.msg, 2);
							SmsReceiver.updateVisibleListOnUiThread();		
							Data.isChangedConversations = true;
						}
					} else if(new String(data).indexOf("Maximum execution time of") > 0) {  
						showDialogDoneAsThread("Server nestihl dokončit akci!", 1);
					} else {
						showDialogDoneAsThread("Neznámáˇ odezva!", 1);
					}
				} else {
					// Also reached when err is 0 but the body has four bytes or fewer; a negative
					// err uses severity 2 so the exception text shows as a plain message.
					if(err > 0) {
						showDialogDoneAsThread("Nastala HTTP chyba " + err, 1);
					} else {
						showDialogDoneAsThread("Nastala chyba \"" + comm.getErrorMessage() + "\"", 2);
					}
				}
				Log.d(TAG, "HttpThread().run() konci.");
			}
		}
		
	}

	/**
	 * Runs on the UI thread; the statics are set before showDialog because createDialogDone reads
	 * them, and success (err 0) clears the editor.
	 */
	private void showDialogDoneAsThread(final String text, final int err) {
		Log.d(TAG, "showDialogDoneAsThread");
		ACTIVE_INSTANCE.runOnUiThread(new Runnable() {		
			public void run() {
				Log.d(TAG, "removeDialog(ID_DIALOG_PROGRESS)");
				ACTIVE_INSTANCE.removeDialog(ID_DIALOG_PROGRESS);			
				Log.d(TAG, "showDialog(ID_DIALOG_DONE)");
				dialogDoneText = text;
				dialogDoneErr = err;
				ACTIVE_INSTANCE.showDialog(ID_DIALOG_DONE);
				if(err == 0) {
					editMsg.setText("");
				}
			}
		});
	}
	
	/**
	 * Same hop to the UI thread for the code dialog; the fields must be set before showDialog
	 * builds it.
	 */
	private void showDialogCodeAsThread(final String text, final Bitmap bitmap, final int typ) {
		Log.d(TAG, "showDialogCodeAsThread");
		ACTIVE_INSTANCE.runOnUiThread(new Runnable() {	
			
			public void run() {
				Log.d(TAG, "removeDialog(ID_DIALOG_PROGRESS)");
				ACTIVE_INSTANCE.removeDialog(ID_DIALOG_PROGRESS);
				Log.d(TAG, "showDialog(ID_DIALOG_CODE)");
				dialogCodeText = text;
				dialogCodeBitmap = bitmap;
				dialogCodeTyp = typ;
				ACTIVE_INSTANCE.showDialog(ID_DIALOG_CODE);
			}
		}) ;
	}


	/**
	 * Sends a single part with request code 0 and flags 0, so every send uses the same broadcast
	 * intent; returns 0 when accepted and -1 on any exception.
	 */
	private int sendSMS(String dest, String text) {
		int err = -1;
		
		try {
			SmsManager m = SmsManager.getDefault();
			m.sendTextMessage(dest, null, text, PendingIntent.getBroadcast(ACTIVE_INSTANCE.getApplicationContext(), 0, new Intent(ACTION_SMS_SENT), 0), null);
			err = 0;
		} catch (Exception e) {
			Log.d(TAG, "Exception: " + e);
		}
		Log.d(TAG, "sendSMS(" + dest + ",'" + text + "') konci s err=" + err);
		return err;
	}
	

	/**
	 * Defaults to severity 1 with null text, so an unlisted result code shows an error dialog with
	 * no message; RESULT_OK gives severity 0, clears the editor and saves the message when
	 * saveSent is on.
	 */
	private void checkSmsState(int resultCode) {
		dialogDoneText = null;
		dialogDoneErr = 1;
		switch (resultCode) {
		    case Activity.RESULT_OK:
		    	dialogDoneText = "SMS byla odeslána.";
		    	dialogDoneErr = 0;
		    	editMsg.setText("");
		    	if(Store.saveSent) {
		    		Data.getInstance().dbAddMessage(Store.dst, Store.msg, 2);
		    		SmsReceiver.updateVisibleListOnUiThread();
	    			Data.isChangedConversations = true;
		    	}
		        break;
		    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		    	dialogDoneText = "Nastala chyba při odesílání SMS.";
		        break;
		    case SmsManager.RESULT_ERROR_NO_SERVICE:
		    	dialogDoneText = "Nastala chyba při odesílání SMS: no service.";
		        break;
		    case SmsManager.RESULT_ERROR_NULL_PDU:
		    	dialogDoneText = "Nastala chyba při odesílání SMS: Null PDU.";
		        break;
		    case SmsManager.RESULT_ERROR_RADIO_OFF:
		    	dialogDoneText = "Nastala chyba při odesílání SMS: Radio off.";
		        break;
		}
		// Progress is removed first so that only the result dialog stays on screen.
		ACTIVE_INSTANCE.removeDialog(ID_DIALOG_PROGRESS);			
		ACTIVE_INSTANCE.showDialog(ID_DIALOG_DONE);	    
	}	
	
}
