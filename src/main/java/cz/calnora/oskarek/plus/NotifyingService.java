package cz.calnora.oskarek.plus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

/**
 * Posts the SMS notification from the texts prepared in Data, as Store's notify settings say.
 */
public class NotifyingService extends Service {

	private static final String TAG = "NotifyingService";
	private static final int ID_NOTIFICATION = 1;

	/**
	 * Set while the service runs.
	 */
	public static NotifyingService instance = null;

	/**
	 * Starts the service when it does not run. It is null until the service is created.
	 */
	public static NotifyingService getInstance(Context context) {
		if (instance == null) {
			Log.d(TAG, "getInstance(): spousti se sluzba");
			context.startService(new Intent(context, NotifyingService.class));
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * New SMS: ticker, sender and text from Data.createNewMessageNotifyInfo, with sound,
	 * vibration and LED. With notifyShow off only the unread count is shown.
	 */
	public void showNewMessage() {
		if (!Store.notify) return;
		if (!Store.notifyShow) {
			Data.getInstance().createNotifyInfo();
			Data.tickerText = Data.contentText;
		}
		Notification.Builder builder = createBuilder().setTicker(Data.tickerText);
		int defaults = 0;
		if (Store.notifySound) {
			if (Store.notifySoundUri.length() > 0)
				builder.setSound(Uri.parse(Store.notifySoundUri));
			else
				defaults |= Notification.DEFAULT_SOUND;
		}
		if (Store.notifyVibra) defaults |= Notification.DEFAULT_VIBRATE;
		if (Store.notifyLED) builder.setLights(Store.notifyLEDColor, Store.notifyLEDOn, Store.notifyLEDOff);
		builder.setDefaults(defaults);
		getManager().notify(ID_NOTIFICATION, builder.getNotification());
	}

	/**
	 * Unread count from Data.createNotifyInfo, quietly; removed when nothing is unread.
	 */
	public void showStatus() {
		if (!Store.notify || Data.unread == 0) {
			getManager().cancel(ID_NOTIFICATION);
			return;
		}
		getManager().notify(ID_NOTIFICATION, createBuilder().setNumber(Data.unread).getNotification());
	}

	private Notification.Builder createBuilder() {
		Intent intent = new Intent(this, ListConversations.class);
		return new Notification.Builder(this)
			.setSmallIcon(R.drawable.icon)
			.setWhen(Data.timeMilis)
			.setContentTitle(Data.contentTitle)
			.setContentText(Data.contentText)
			.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
	}

	private NotificationManager getManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
