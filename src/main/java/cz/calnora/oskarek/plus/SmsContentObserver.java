package cz.calnora.oskarek.plus;

import android.content.Context;
import android.database.ContentObserver;

/**
 * ContentObserver na databazi prijatych zprav - spusti se v pripade, ze se zmenila DB se zpravami
 */
class SmsContentObserver extends ContentObserver{
	private final static String TAG = "SmsContentObserver";
	
	public Context context;
	/**
	 * No Handler is given, so onChange runs on whichever thread delivers the notification. context
	 * must be set before the first change arrives.
	 */
	public SmsContentObserver(){
		super(null);
	}
	
	@Override
	public void onChange(boolean selfChange){
		Log.d(TAG,  "OnChange(): onChangeType="+Data.onChangeType+" zacina (0=THIS0, 1=THIS, 2=ALL)...");
		super.onChange(selfChange);
		
		// Pokud typ onChange je THIS0
		// 	neprovadet zadnou akci
		// v ostatnich pripadech:
		// 	signalizovat nove SMS nebo zmenu stavu
		// 	nastavit priznaky pro update konverzaci
		
		if(Data.onChangeType==Data.ONCHANGETYPE_THIS0){
			// Neprovadet zadnou akci
		} else if(Data.onChangeType==Data.ONCHANGETYPE_THIS){
			// Jen updatovat stav
			SmsReceiver.notifySmsStatus(context);
		} else {
			// Ostatni udalosti - odeslat notifikaci a nastavit priznaky zmeny
			// Pokud je vlastne prijata SMS, odeslat Notify
			Data.getInstance().dbGetLastMessage();
			// Comparing address plus body of the newest DB row with the last received SMS tells a
			// new arrival apart from other DB changes.
			boolean newSms = (Data.lastDbAddress + Data.lastDbBody).equals(Data.lastReceivedAddress + Data.lastReceivedBody);
			if(newSms){
				Log.d(TAG, "OnChange(): detekovana prichozi SMS");
				SmsReceiver.notifyNewSMS(context, Data.lastReceivedAddress, Data.lastReceivedBody);
				// Vymazat indikaci prijate SMS v Data.lastReceived[Address|Body]
				Data.lastReceivedBody="";
				Data.lastReceivedAddress="";
			}else{
				Log.d(TAG, "OnChange(): detekovana jen zmena DB");
				SmsReceiver.notifySmsStatus(context);
			}
			// Nastavit priznak, ze je nutne updatovat datove struktury
			Data.isChangedConversations = true;
			Data.isChangedMessages = true;
		}
		// THIS0 and THIS apply to a single change only, after which full handling is the default
		// again.
		Data.onChangeType = Data.ONCHANGETYPE_ALL;
		Log.d(TAG, "OnChange() konci.");
	}
}
