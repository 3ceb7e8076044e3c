package cz.calnora.oskarek.plus;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Three tabs, each a ListContacts activity that differs only in the extra
 * "cz.calnora.oskarek.contacts.type" (0, 2, 3). The tags "tab1", "tab3" and "tab4" are
 * identifiers, not positions; tabs appear in the order they are added.
 */
public class TabContacts extends TabActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.tab_contacts);
      TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
      Drawable d1 = getResources().getDrawable(R.drawable.tab_userlist);
      Drawable d2 = getResources().getDrawable(R.drawable.tab_star);
      Drawable d3 = getResources().getDrawable(R.drawable.tab_history);
      Intent intent1 = new Intent(this, ListContacts.class).putExtra("cz.calnora.oskarek.contacts.type", 0);
      Intent intent2 = new Intent(this, ListContacts.class).putExtra("cz.calnora.oskarek.contacts.type", 2);
      Intent intent3 = new Intent(this, ListContacts.class).putExtra("cz.calnora.oskarek.contacts.type", 3);
      tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("Kontakty", d1).setContent(intent1));
      tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("Oblíbené", d2).setContent(intent2));
      tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator("Předchozí", d3).setContent(intent3));
   }
}
