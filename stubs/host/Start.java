// The start, a stand-in for the phone's launcher (see the class comment).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import cz.calnora.oskarek.plus.ListConversations;

/**
 * The start, in the phone's place: registers the stand-ins, seeds them from stubs/phone.txt,
 * launches ListConversations as the launcher would, creates the service that the app started and
 * prints what the screen shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		PhoneProvider.install();
		long now = System.currentTimeMillis();
		for (String line : Files.readAllLines(Paths.get("stubs/phone.txt"))) {
			String[] f = line.split("\\|");
			if (f[0].equals("contact"))
				PhoneProvider.addContact(f[1], f[2], f[3].equals("1"), f[4].equals("1"));
			else if (f[0].equals("sms"))
				PhoneProvider.addSms(f[1], f[2], now - Long.parseLong(f[3]) * 60000, Integer.parseInt(f[4]), Integer.parseInt(f[5]));
		}
		Gateway gateway = Gateway.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ListConversations activity = Robolectric.buildActivity(ListConversations.class, launcher).setup().get();
		startServices();
		shadowOf(Looper.getMainLooper()).idle();

		print(activity.getWindow().getDecorView(), "");
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			System.out.println("[menu] " + menu.getItem(i).getTitle());
		gateway.stop();
	}

	/**
	 * Creates the services that the app asked the phone to start.
	 */
	@SuppressWarnings("unchecked")
	public static void startServices() throws ClassNotFoundException {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		}
	}

	/**
	 * Texts of the visible views, hints of empty fields, and every row of a list.
	 */
	public static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "- radek " + (i + 1));
				print(list.getAdapter().getView(i, null, list), indent + "    ");
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent);
		} else if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
			System.out.println(indent + "[" + ((EditText) view).getHint() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText().toString().replace("\n", "\n" + indent));
		}
	}
}
