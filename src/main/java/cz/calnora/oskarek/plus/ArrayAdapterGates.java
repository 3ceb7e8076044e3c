/*
 * Shows the gates as rows of the gate dialog: the constructor hands Data's gate list to
 * ArrayAdapter, and getView fills each row through DialogMenu.inflateRow with the gate's name and
 * description, then sets the gate's bitmap as its icon.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * Adapter over Data.getListGates(), in its order, which Data.INDEX2TYPE relies on.
 */
public class ArrayAdapterGates extends ArrayAdapter<Data.Gate> {

	private final Activity activity;

	public ArrayAdapterGates(Activity context) {
		super(context, R.layout.row_menu, Data.getInstance().getListGates());
		activity = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Data.Gate gate = getItem(position);
		// inflateRow reuses convertView when it is given, so a recycled row only gets new texts
		// here and a new icon on the next line.
		View rowView = DialogMenu.inflateRow(activity.getLayoutInflater(), convertView, gate.name, gate.description);
		((ImageView) rowView.findViewById(R.id.imageView_icon)).setImageBitmap(gate.icon);
		return rowView;
	}
}
