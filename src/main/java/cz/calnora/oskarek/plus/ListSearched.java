/*
 * Shows the shared Data.listMessagesSearched in one list through ArrayAdapterLinear with true as
 * its third argument; the list is bound once in onCreate and nothing here refreshes it.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ListSearched extends Activity {

	private ListView list;
	private ArrayAdapter<Data.Message> adapter;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.list_linear, null, false);
        
        list = (ListView) view.findViewById(R.id.ListView_linear);
        setContentView(view);
        adapter = new ArrayAdapterLinear(this, Data.listMessagesSearched, true);
        list.setAdapter(adapter);
	}

}
