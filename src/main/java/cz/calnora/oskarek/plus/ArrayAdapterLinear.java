/*
 * Shows messages in a flat list with the sender's photo, name, type, date and body, either as a
 * normal list or as search results. In search mode, messages arrive without a contact and are
 * completed here on first display: date strings are computed and the contact is looked up by
 * address. Outside search mode, each message must already have its contact and display strings set
 * before it is shown.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cz.calnora.oskarek.plus.Data.Message;

public class ArrayAdapterLinear extends ArrayAdapter<Data.Message> {
	
	private final List<Message> messages;
	private LayoutInflater inflater;
	/**
	 * Decides which body text and size getView uses, and whether a missing contact is resolved.
	 */
	private boolean modeSearch; 
	
	public ArrayAdapterLinear(Activity context, List<Message> messages, boolean search) {
		super(context, R.layout.list_linear, messages);
		this.messages = messages;
		this.modeSearch = search;
		inflater = context.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message msg = messages.get(position);
		
		View rowView = convertView;
		ViewHolder holder;
		
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.row_message, null, true);
			holder = new ViewHolder();
			holder.imageViewPhoto = (ImageView) rowView.findViewById(R.id.imageView_photo);
			holder.textViewContact = (TextView) rowView.findViewById(R.id.textView_contact);
			holder.textViewType = (TextView) rowView.findViewById(R.id.textView_type);
			holder.textViewDate = (TextView) rowView.findViewById(R.id.textView_date);
			holder.textViewBody = (TextView) rowView.findViewById(R.id.textView_body);
			rowView.setTag(holder);
			if (Store.schemeLight) rowView.setBackgroundColor(Color.WHITE);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		// The contact doubles as the marker that this message was prepared, so the lookup runs
		// once per message. date_status is taken right after getDateAsString because it reads what
		// that call left in Utils.
		if (modeSearch && (msg.contact == null)) {
			msg.display_time = Utils.getTimeAsString(msg.date);
			msg.display_date = Utils.getDateAsString(msg.date);
			msg.date_status = Utils.last_date_status;
			msg.contact = Data.getInstance().getContact(msg.address);
		}
		holder.imageViewPhoto.setImageBitmap(msg.contact.photo);
		holder.textViewContact.setText(msg.contact.display_name);
		holder.textViewType.setText(msg.contact.display_type);
		holder.textViewDate.setText(msg.getDisplayDatetime());
		if (modeSearch) {
			holder.textViewBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.textViewBody.setText(msg.display_body_searched);
		} else {
			holder.textViewBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			holder.textViewBody.setText(msg.display_body);
		}
		if (Store.schemeLight) {
			holder.textViewBody.setTextColor(Color.BLACK);
		}
		return rowView;
	}
	
	static class ViewHolder {
		public ImageView imageViewPhoto;
		public TextView textViewContact;
		public TextView textViewType;
		public TextView textViewDate;
		public TextView textViewBody;
	}
}
