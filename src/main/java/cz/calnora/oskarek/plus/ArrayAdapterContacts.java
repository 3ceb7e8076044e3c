/*
 * Binds contact rows for a list and builds a letter index for fast scrolling. getView fills a
 * recycled or newly inflated row from the contact at the given position, caching its child views
 * in a ViewHolder stored in the row's tag. getSections computes the section labels and both lookup
 * arrays from the first letter of each display name. getPositionForSection and
 * getSectionForPosition only read those arrays, so getSections must run before them.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

import cz.calnora.oskarek.plus.Data.Contact;

public class ArrayAdapterContacts extends ArrayAdapter<Data.Contact> implements SectionIndexer {
	
    /**
     * Filled lazily by getSections, where null means not yet computed; it is never reset, so later
     * changes to the list are not reflected.
     */
    private String[] sections = null;
    private int[] pos2sec = null;
    private int[] sec2pos = null;
    
	private final List<Contact> contacts;
	private LayoutInflater inflater;
	
	public ArrayAdapterContacts(Activity context, List<Contact> contacts) {
		super(context, R.layout.list_contacts, contacts);
		this.contacts = contacts;
		inflater = context.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			// A ViewHolder is created only for a fresh row; recycled rows reuse the one stored in
			// their tag.
			rowView = inflater.inflate(R.layout.row_contact, null, true);
			holder = new ViewHolder();
			holder.textViewName = (TextView) rowView.findViewById(R.id.textView_name);
			holder.textViewAddress = (TextView) rowView.findViewById(R.id.textView_address);
			holder.textViewType = (TextView) rowView.findViewById(R.id.textView_type);
			holder.imagePhoto = (ImageView) rowView.findViewById(R.id.imageView_thumbnail);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		Contact c = contacts.get(position);
		holder.textViewName.setText(c.display_name);
		holder.textViewAddress.setText(c.number);
		holder.textViewType.setText(c.display_type);
		holder.imagePhoto.setImageBitmap(c.photo);
		
		return rowView;
	}
	
	static class ViewHolder {
		public TextView textViewName;
		public TextView textViewAddress;
		public TextView textViewType;
		public ImageView imagePhoto;
	}
	
	@Override
	public int getPositionForSection(int section) {
		return sec2pos[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		return pos2sec[position];
	}

	@Override
	public Object[] getSections() {
		if (sections == null) {
			char currchar, prevchar = 0;
			int i, n;
			n = contacts.size();
			pos2sec = new int[n];
			sec2pos = new int[n];
			String chars = "";
			for (i = 0; i < n; i++) {
				// Sections follow list order, so equal initials merge only when adjacent and an
				// unsorted list repeats a letter. For "Adam", "alice", "Bob" the uppercased
				// initials give chars "AB", pos2sec becomes [0,0,1] and sec2pos starts [0,2].
				currchar = contacts.get(i).display_name.toUpperCase().charAt(0);
				if (prevchar != currchar) {
					prevchar = currchar;
					chars += prevchar;
					sec2pos[chars.length()-1] = i;
				}
				pos2sec[i] = chars.length()-1;
			}
			n = chars.length();
			sections = new String[n];
			for (i = 0; i < n; i++) {
				sections[i] = "" + chars.charAt(i);
			}
		}
		return sections;
	}
	
}
