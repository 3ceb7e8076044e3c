/*
 * Shows Data.listMessagesSearched in a list through ArrayAdapterLinear, which is built in
 * onCreate.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ListLinear extends Activity {

	/**
	 * Static, so other code can reach the view and adapter; each onCreate replaces both with the
	 * newest instance's.
	 */
	public static ListView list;
	public static ArrayAdapter<Data.Message> adapter;

	private static final String TAG = "ListLinear";

	@Override
	public void onCreate(Bundle icicle) {
		log("onCreate()...");
	    super.onCreate(icicle);
		LayoutInflater factory = getLayoutInflater();
		View view = factory.inflate(R.layout.list_linear, null, false);
	    list = (ListView) view.findViewById(R.id.ListView_linear);
	    setContentView(view);  
		adapter = new ArrayAdapterLinear(this, Data.listMessagesSearched, true);
	    list.setAdapter(adapter); 
	}

    private static void log(String s) {
        Log.d(TAG, s);
    }


}
