package cz.calnora.oskarek.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS. The notification comes later, when SmsContentObserver sees the SMS in
 * the database and compares it with the sender and text recorded here.
 */
public class SmsReceiver extends BroadcastReceiver {

	private static final String TAG = "SmsReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		String format = intent.getStringExtra("format");
		StringBuilder body = new StringBuilder();
		String address = "";
		for (int i = 0; i < pdus.length; i++) {
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i], format);
			address = sms.getOriginatingAddress();
			body.append(sms.getMessageBody());
		}
		Data.lastReceivedAddress = address;
		Data.lastReceivedBody = body.toString();
		Log.d(TAG, "onReceive(): SMS od " + address);
		Utils.cpuOn(context);
	}

	public static void notifyNewSMS(Context context, String address, String body) {
		Data.getInstance().createNewMessageNotifyInfo(address, body);
		NotifyingService service = NotifyingService.getInstance(context);
		if (service != null) service.showNewMessage();
		updateVisibleListOnUiThread();
	}

	public static void notifySmsStatus(Context context) {
		Data.getInstance().createNotifyInfo();
		NotifyingService service = NotifyingService.getInstance(context);
		if (service != null) service.showStatus();
		updateVisibleListOnUiThread();
	}

	/**
	 * The visible lists reload on the main thread, from whichever thread this is called.
	 */
	public static void updateVisibleListOnUiThread() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (Data.isVisibleConversations && ListConversations.instance != null)
					ListConversations.instance.updateList();
				if (Data.isVisibleMessages && ListMessages.instance != null)
					ListMessages.instance.updateList();
			}
		});
	}
}
