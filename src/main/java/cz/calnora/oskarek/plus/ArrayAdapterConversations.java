/*
 * Binds conversation summaries to list rows that show the contact, message count, unread badge,
 * snippet, timestamp and photo. Display strings are derived once per conversation and stored back
 * on the object, so scrolling reuses them. When the light scheme is on, rows get a white
 * background when inflated and fixed text colours on every bind.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cz.calnora.oskarek.plus.Data.Conversation;

public class ArrayAdapterConversations extends ArrayAdapter<Data.Conversation> {
	
	private final List<Conversation> conversations;
	private LayoutInflater inflater;
	
	public ArrayAdapterConversations(Activity context, List<Conversation> conversations) {
		super(context, R.layout.row_conversation, conversations);
		this.conversations = conversations;
		inflater = context.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.row_conversation, null, true);
			holder = new ViewHolder();
			holder.textViewContact = (TextView) rowView.findViewById(R.id.textView_contact);
			holder.textViewCount = (TextView) rowView.findViewById(R.id.textView_count);
			holder.textViewUnread = (TextView) rowView.findViewById(R.id.textView_unread);
			holder.textViewSnippet = (TextView) rowView.findViewById(R.id.textView_snippet);
			holder.textViewDatetime = (TextView) rowView.findViewById(R.id.textView_date);
			holder.imagePhoto = (ImageView) rowView.findViewById(R.id.imageView_thumbnail);
			rowView.setTag(holder);
			// The background is set only when the row is created; recycled rows already carry it.
			if (Store.schemeLight) rowView.setBackgroundColor(Color.WHITE);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		Conversation conv = conversations.get(position);
		// A null display_snippet marks a conversation that has not been prepared, and all derived
		// fields are filled together. date_status must be read right after getDateAsString, since
		// it takes the status that call left in Utils.
		if (conv.display_snippet == null) {
			conv.display_snippet = SmileyParser.getInstance().addSmileySpans(conv.snippet);
			conv.display_count = String.valueOf(conv.count);
			// Unread is count minus read, so 5 messages with 3 read gives "2".
			conv.display_unread = String.valueOf(conv.count - conv.read);
			conv.display_time = Utils.getTimeAsString(conv.date);
			conv.display_date = Utils.getDateAsString(conv.date);
			conv.date_status = Utils.last_date_status;
		}
		holder.textViewContact.setText(conv.contact.display_name);
		holder.textViewCount.setText(conv.display_count);
		holder.textViewSnippet.setText(conv.display_snippet);
		holder.textViewDatetime.setText(conv.getDisplayDatetime());
		holder.imagePhoto.setImageBitmap(conv.contact.photo);
		if (Store.schemeLight) {
			holder.textViewContact.setTextColor(Color.BLACK);
			holder.textViewDatetime.setTextColor(0xFF202020);
			holder.textViewSnippet.setTextColor(0xFF505080);
		}
		
		// The badge is hidden with GONE so it takes no space; a recycled row may still show a
		// badge from another conversation, so both branches are needed.
		if (conv.count - conv.read > 0) {
			holder.textViewUnread.setVisibility(View.VISIBLE);
			holder.textViewUnread.setText(conv.display_unread);
		} else {
			holder.textViewUnread.setVisibility(View.GONE);
		}
		return rowView;
	}
	
	static class ViewHolder {
		public TextView textViewContact;
		public TextView textViewCount;
		public TextView textViewUnread;
		public TextView textViewDatetime;
		public TextView textViewSnippet;
		public ImageView imagePhoto;
	}
}
