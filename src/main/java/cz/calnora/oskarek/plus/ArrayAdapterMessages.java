/*
 * Shows one conversation's messages as bubbles whose layout depends on direction and state.
 * getItemViewType maps each message to one of four layouts, and getViewTypeCount tells the list to
 * keep a separate recycle pool per type, so a convertView always matches the layout its position
 * needs. Smiley spans and date strings are derived once per message and cached on it.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import cz.calnora.oskarek.plus.Data.Message;

public class ArrayAdapterMessages extends ArrayAdapter<Data.Message> {
	
	Activity activity;
	private List<Message> messages;
	private LayoutInflater inflater;
	
	public ArrayAdapterMessages(Activity context, List<Message> messages) {
		super(context, R.layout.list_messages, messages);
		this.messages = messages;
		activity = context;
		inflater = context.getLayoutInflater();
	}
    
	@Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, 0 through 3.
        return 4;
    }
	
	@Override
    public int getItemViewType(int position) {
		Message msg = messages.get(position);
		// 1 = inbox, 2 = sent, anything else is shown as a draft
		if (msg.type == 1) {
			// An inbox message with mark set uses row_message_in, otherwise row_message_in_unread.
			// Type 2 gives view type 2, while type 3 or 5 gives 3, the draft layout.
			if (msg.mark) {
				return 0;
			} else {
				return 1;
			}
		} else {
			if (msg.type == 2)
				return 2;
			else
				return 3;
		}
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message msg = messages.get(position);
		
		View rowView = convertView;
		ViewHolder holder;
		
		if (rowView == null) {
			switch (getItemViewType(position)) {
			case 0:
				rowView = inflater.inflate(R.layout.row_message_in, null, true);
				break;
			case 1:
				rowView = inflater.inflate(R.layout.row_message_in_unread, null, true);
				break;
			case 2:
				rowView = inflater.inflate(R.layout.row_message_out, null, true);
				break;
			case 3:
			default:
				rowView = inflater.inflate(R.layout.row_message_out_draft, null, true);
				break;
			}
			holder = new ViewHolder();
			holder.textViewDate = (TextView) rowView.findViewById(R.id.textView_date);
			holder.textViewBody = (TextView) rowView.findViewById(R.id.textView_body);
			rowView.setTag(holder);
			if (Store.schemeLight) rowView.setBackgroundColor(Color.WHITE);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		// A null display_body marks a message that has not been prepared. date_status is read
		// right after getDateAsString because it takes the status that call left in Utils.
		if (msg.display_body == null) {
			msg.display_body = SmileyParser.getInstance().addSmileySpans(msg.body);
			msg.display_time = Utils.getTimeAsString(msg.date);
			msg.display_date = Utils.getDateAsString(msg.date);
			msg.date_status = Utils.last_date_status;
		}
		holder.textViewDate.setText(msg.getDisplayDatetime());
		holder.textViewBody.setText(msg.display_body);
		if (Store.schemeLight) holder.textViewDate.setTextColor(0xFF505080);
		
		return rowView;
	}
	
	static class ViewHolder {
		public TextView textViewDate;
		public TextView textViewBody;
	}
}
