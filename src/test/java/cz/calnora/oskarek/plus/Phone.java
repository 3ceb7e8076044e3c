package cz.calnora.oskarek.plus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers: the phone's part between the app's steps.
 */
final class Phone {

	/**
	 * Runs the main looper until the app's background work has done what the test waits for.
	 */
	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timeout");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Waits for the latest dialog to have the title.
	 */
	static AlertDialog awaitDialog(String title) {
		await(() -> dialog() != null && title.equals(shadowOf(dialog()).getTitle()));
		return dialog();
	}

	/**
	 * A ListMessages for a new message to the number, as an sms: intent opens it.
	 */
	static ListMessages compose(String number) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number));
		return Robolectric.buildActivity(ListMessages.class, intent).setup().get();
	}

	/**
	 * The first thread of the conversation list, opened by a tap.
	 */
	static ListMessages openFirstThread() throws ClassNotFoundException {
		ListConversations conversations = Robolectric.buildActivity(ListConversations.class).setup().get();
		ListView threads = conversations.findViewById(R.id.ListView_conversations);
		threads.performItemClick(row(threads, 0), 0, 0);
		return next(conversations);
	}

	/**
	 * SMS rows in the stand-in store that match the selection.
	 */
	static int count(String selection, String... args) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
			.query(Uri.parse("content://sms"), new String[] { "COUNT(*)" }, selection, args, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/**
	 * The activity that the given one started, created as the phone would.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Clicks OK in the latest dialog.
	 */
	static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the entry at the position in the latest list dialog.
	 */
	static void pick(int position) {
		ListView list = dialog().getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The row view of the list at the position.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
