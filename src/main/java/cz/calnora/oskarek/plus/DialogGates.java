/*
 * Shows a single-choice list built by ArrayAdapterGates. Picking row i maps it through
 * Data.INDEX2TYPE to a type code and stores it in Store.typ. It then has the ListMessages instance
 * save its state, update its counter and show the sender before the dialog is dismissed. init must
 * supply the activity first.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;

public final class DialogGates {

	private static DialogGates instance;

	private Activity activity;

	public static DialogGates getInstance() {
		if (instance == null) {
			instance = new DialogGates();
		}
		return instance;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}

	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int item) {
			// Row position and type code are different values, so the table converts them; row 0
			// stores INDEX2TYPE[0].
			int itemCode = Data.INDEX2TYPE[item];
			Store.typ = itemCode;
			// Relies on ListMessages.instance being set while this dialog is open.
			ListMessages.instance.saveState();
			ListMessages.instance.setCounter();
			ListMessages.instance.showFrom();
			dialog.dismiss();
		}
	};

	public Dialog createDialog() {
		ListAdapter adapter = new ArrayAdapterGates(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// -1 leaves no row checked when the dialog opens.
		builder.setSingleChoiceItems(adapter, -1, listener);
		return builder.create();
	}

}
