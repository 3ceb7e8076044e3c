package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public final class DialogAbout {

	private static DialogAbout instance;

	private Activity activity;
	private int dialogId;

	static final String ABOUT_TEXT = "Aplikace pro správu SMS. Umožňuje bezplatné odesílání SMS do sítí Vodafone, O2 a T-Mobile. Odesílá i tzv. aprílové SMS, kde lze určit jméno odesílatele namísto vašeho telefonního čísla. Jsou podporovány i levné a garantované SMS portálu sms.sluzba.cz.\n\n";
	static final String COPYRIGHT = "Copyright © 2005-2011 smsdev.example.";

	/**
	 * Creates the shared instance on the first call; later calls return the same object, so values
	 * from init persist until the next init.
	 */
	public static DialogAbout getInstance() {
		if (instance == null) {
			instance = new DialogAbout();
		}
		return instance;
	}

	public void init(int dialogId, Activity activity) {
		this.dialogId = dialogId;
		this.activity = activity;
	}

	/**
	 * Uses removeDialog rather than dismiss, so the activity drops the cached dialog and the next
	 * showDialog calls createDialog again, rebuilding the text with the current log.
	 */
	DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			activity.removeDialog(dialogId);
		}
	};

	DialogInterface.OnCancelListener listenerCancel = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			activity.removeDialog(dialogId);
		}
	};

	public AlertDialog createDialog() {
		LayoutInflater factory = activity.getLayoutInflater();
		View view = factory.inflate(R.layout.about, null, false);
		TextView text = (TextView)view.findViewById(R.id.about);
		// Log.getLog() is prepended, so any collected log text appears above the description.
		text.setText(Log.getLog() + ABOUT_TEXT
				+ "Verze: " + Store.VERSION + " " + Store.EDITION + "\n\n"
				+ COPYRIGHT
		);
  
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);  
		builder.setTitle("O aplikaci...");  
		builder.setIcon(R.drawable.icon);  
		builder.setPositiveButton("OK", this.listenerOK);  
		builder.setOnCancelListener(this.listenerCancel);  
		builder.setView(view);
		
		return builder.create();
	}

}
