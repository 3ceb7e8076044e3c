/*
 * Runs a text search over messages behind two dialogs. The search dialog is prefilled with the
 * last query, and its OK handler stores the query and calls startSearch. startSearch locks the
 * screen orientation, shows the progress dialog and runs Data.getMessagesBySearch on a background
 * thread. When that finishes, a Handler created on the calling thread posts back to remove the
 * progress dialog, unlock the orientation and open ListSearched. init must set both dialog ids;
 * the activity is captured each time a dialog is created.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;

import java.util.List;

public final class DialogSearch {

	private static DialogSearch instance;

	private int idDialogSearch;
	private int idDialogProgress;
	private Activity activity;
	private List<Data.Message> list;

	private EditText editSearch;
	/**
	 * Kept between dialogs, so reopening the search shows the previous query.
	 */
	private String textSearch = "";

	public static DialogSearch getInstance() {
		if (instance == null) {
			instance = new DialogSearch();
		}
		return instance;
	}

	public void init(int idDialogSearch, int idDialogProgress) {
		this.idDialogSearch = idDialogSearch;
		this.idDialogProgress = idDialogProgress;
	}

	DialogInterface.OnClickListener listenerSearchOK = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			activity.removeDialog(idDialogSearch);
			textSearch = editSearch.getText().toString();
			startSearch(textSearch);
		}
	};

	DialogInterface.OnCancelListener listenerCancel = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			activity.removeDialog(idDialogSearch);
		}
	};

	/**
	 * list may be null, as ListConversations passes; it is forwarded unchanged to
	 * getMessagesBySearch.
	 */
	public AlertDialog createDialogSearch(Activity activity, List<Data.Message> list) {
		this.activity = activity;
		this.list = list;
		LayoutInflater factory = activity.getLayoutInflater();
		View view = factory.inflate(R.layout.search, null, false);
		editSearch = (EditText)view.findViewById(R.id.editSearch);
		editSearch.setText(textSearch);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Hledání");
		builder.setIcon(android.R.drawable.ic_menu_search);
		builder.setPositiveButton("OK", this.listenerSearchOK);
		builder.setOnCancelListener(this.listenerCancel);
		builder.setView(view);

		return builder.create();
	}

	public ProgressDialog createDialogProgress(Activity activity) {
		this.activity = activity;
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("Probíhá hledání...");
		// Not cancelable, so the user cannot close it while the thread runs; only the posted
		// runnable removes it.
		dialog.setCancelable(false);
		return dialog;
	}

	private void startSearch(String textSearch) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		// getOrientation gives the display rotation; only ROTATION_0 maps to portrait, and every
		// other rotation locks landscape.
		int orientation = display.getOrientation();
		// zamkne orientaci displeje po dobu hledani
		if (orientation == Surface.ROTATION_0) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		// Locking stops a rotation from recreating the activity while the thread runs, which would
		// leave the activity field pointing at the old instance.
		activity.setRequestedOrientation(orientation);

		activity.showDialog(idDialogProgress);
		// Created here on the UI thread, so post runs the completion on that thread, where view
		// and dialog calls are allowed.
		final Handler handler = new Handler();
		final String text = textSearch;
		Thread t = new Thread() {
			@Override
			public void run() {
				// The return value is unused, so the results reach ListSearched only through
				// Data's state.
				Data.getInstance().getMessagesBySearch(list, text);
				handler.post(new Runnable() {
					@Override
					public void run() {
						activity.removeDialog(idDialogProgress);
						// Releases the lock set above so the screen follows the sensor again.
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						activity.startActivity( new Intent(activity, ListSearched.class));
					}
				});
			}
		};
		t.start();
	}
}
