package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Context menu shown as a list dialog. The entries are static, so the click listener maps the
 * clicked position to the entry id through DialogMenu.list.
 */
public class DialogMenu {

	public static List<Item> list = new ArrayList<Item>();

	/**
	 * Row of the list on which the menu was opened.
	 */
	private int index;

	public static class Item {
		int id;
		String title;
		String description;
		int icon;
	}

	public void init() {
		list.clear();
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void add(int id, String title, String description, int icon) {
		Item item = new Item();
		item.id = id;
		item.title = title;
		item.description = description;
		item.icon = icon;
		list.add(item);
	}

	/**
	 * The listener gets the position of the clicked entry.
	 */
	public Dialog createDialog(final Activity activity, DialogInterface.OnClickListener listener) {
		ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(activity, R.layout.row_menu, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Item item = list.get(position);
				View rowView = inflateRow(activity.getLayoutInflater(), convertView, item.title, item.description);
				((ImageView) rowView.findViewById(R.id.imageView_icon)).setImageResource(item.icon);
				return rowView;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setAdapter(adapter, listener);
		return builder.create();
	}

	/**
	 * Row with icon, title and description, shared with ArrayAdapterGates. The caller sets the
	 * icon.
	 */
	static View inflateRow(LayoutInflater inflater, View convertView, String title, String description) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.row_menu, null, true);
		}
		((TextView) rowView.findViewById(R.id.textView_title)).setText(title);
		((TextView) rowView.findViewById(R.id.textView_description)).setText(description);
		return rowView;
	}
}
