/*
 * Activity that shows the app's stored settings for editing and writes them back when the user
 * leaves with Back. onCreate binds every widget, fills it from the static fields of Store and
 * hooks up the seek bars and the sound button. The first Back key press runs save(), which copies
 * each widget's value into Store and calls Store.saveConfig. The sound button opens the system
 * notification-tone picker, and its result goes straight into Store.notifySoundUri. LED colour and
 * LED times are kept in Store as real values but shown as indexes into COLORS and TIMES, so each
 * direction converts between the two.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class Settings extends Activity implements
		android.view.View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Request code passed to startActivityForResult in selectSound and matched in
	 * onActivityResult, so the picker's result can be told apart from other results.
	 */
	private static final int PICK_SOUND = 1;

	private EditText editSrc;
	private EditText editFrm;
	private CheckBox checkboxSave;
	private EditText editSgt;

	/**
	 * Each of these seven boxes stands for one bit of Store.sgi; the bit values are set in
	 * onCreate and save().
	 */
	private CheckBox checkboxSgiTm;
	private CheckBox checkboxSgiTmfree;
	private CheckBox checkboxSgiVf;
	private CheckBox checkboxSgiVffree;
	private CheckBox checkboxSgiO2;
	private CheckBox checkboxSgiO2free;
	private CheckBox checkboxSgiSs;

	private EditText editTus;
	private EditText editTpw;
	private Spinner spinnerTcf;

	private CheckBox checkboxPostman;

	private EditText editVus;
	private EditText editVpw;

	private EditText editOus;
	private EditText editOpw;
	private CheckBox checkboxOdc;

	private EditText editSus;
	private EditText editSpw;

	private CheckBox checkboxNotify;
	private CheckBox checkboxNotifyShow;
	private CheckBox checkboxVibra;
	private CheckBox checkboxSound;
	private CheckBox checkboxLED;
	private Button buttonSound;
	private Spinner spinnerLedColor;
	private SeekBar seekbarLedOn;
	private SeekBar seekbarLedOff;
	private TextView textviewLedOn;
	private TextView textviewLedOff;
	/**
	 * Blink durations in milliseconds, one per seek bar position. Position 10 is 20 ms, which
	 * shows as "20ms". Position 28 is 2000 ms, which shows as "2s".
	 */
	private static final int[] TIMES = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 30,
			40, 50, 60, 70, 80, 90, 100, 200, 300, 400, 500, 600, 700, 800,
			900, 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000 };
	/**
	 * ARGB LED colours. The colour spinner's position i maps to COLORS[i], so the entries of
	 * R.array.ledColors must be in the same order.
	 */
	private static final int[] COLORS = { 0xffff0000, 0xffff00ff, 0xff0000ff,
			0xff00ffff, 0xff00ff00, 0xffffff00, 0xffffffff };

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		// Nastaveni zakladnich parametru Activity
		super.onCreate(icicle);
		// Data has to be initialised before dbGetSoundName is called further down.
		Data.getInstance().init(this);
		View view = getLayoutInflater().inflate(R.layout.settings, null, false);
		setContentView(view);

		editSrc = (EditText) view.findViewById(R.id.src);
		editFrm = (EditText) view.findViewById(R.id.frm);
		checkboxSave = (CheckBox) view.findViewById(R.id.saveSent);
		editSgt = (EditText) view.findViewById(R.id.sgt);

		checkboxSgiTm = (CheckBox) view.findViewById(R.id.sgi_tm);
		checkboxSgiTmfree = (CheckBox) view.findViewById(R.id.sgi_tmfree);
		checkboxSgiVf = (CheckBox) view.findViewById(R.id.sgi_vf);
		checkboxSgiVffree = (CheckBox) view.findViewById(R.id.sgi_vffree);
		checkboxSgiO2 = (CheckBox) view.findViewById(R.id.sgi_o2);
		checkboxSgiO2free = (CheckBox) view.findViewById(R.id.sgi_o2free);
		checkboxSgiSs = (CheckBox) view.findViewById(R.id.sgi_ss);

		editTus = (EditText) view.findViewById(R.id.tus);
		editTpw = (EditText) view.findViewById(R.id.tpw);
		spinnerTcf = (Spinner) view.findViewById(R.id.tcf);

		checkboxPostman = (CheckBox) view.findViewById(R.id.postman);

		editVus = (EditText) view.findViewById(R.id.vus);
		editVpw = (EditText) view.findViewById(R.id.vpw);

		editOus = (EditText) view.findViewById(R.id.ous);
		editOpw = (EditText) view.findViewById(R.id.opw);
		checkboxOdc = (CheckBox) view.findViewById(R.id.odc);

		editSus = (EditText) view.findViewById(R.id.sus);
		editSpw = (EditText) view.findViewById(R.id.spw);

		checkboxNotify = (CheckBox) view.findViewById(R.id.checkBox_notify);
		checkboxNotifyShow = (CheckBox) view.findViewById(R.id.checkBox_show);
		checkboxVibra = (CheckBox) view.findViewById(R.id.checkBox_vibra);
		checkboxSound = (CheckBox) view.findViewById(R.id.checkBox_sound);
		checkboxLED = (CheckBox) view.findViewById(R.id.checkBox_led);
		buttonSound = (Button) view.findViewById(R.id.button_sound);
		spinnerLedColor = (Spinner) view.findViewById(R.id.spinner_ledColor);
		seekbarLedOn = (SeekBar) view.findViewById(R.id.seekBar_ledOn);
		seekbarLedOff = (SeekBar) view.findViewById(R.id.seekBar_ledOff);
		textviewLedOn = (TextView) view.findViewById(R.id.textView_ledOn);
		textviewLedOff = (TextView) view.findViewById(R.id.textView_ledOff);

		ArrayAdapter<CharSequence> adapterTcf = ArrayAdapter
				.createFromResource(this, R.array.tcf,
						android.R.layout.simple_spinner_item);
		adapterTcf
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTcf.setAdapter(adapterTcf);

		ArrayAdapter<CharSequence> adapterCol = ArrayAdapter
				.createFromResource(this, R.array.ledColors,
						android.R.layout.simple_spinner_item);
		adapterCol
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLedColor.setAdapter(adapterCol);
		
		// With 37 entries the maximum is 36, so progress always falls in 0..36 and can index TIMES
		// directly.
		seekbarLedOn.setMax(TIMES.length - 1);
		seekbarLedOff.setMax(TIMES.length - 1);
		seekbarLedOn.setOnSeekBarChangeListener(this);
		seekbarLedOff.setOnSeekBarChangeListener(this);

		editSrc.setText(Store.src);
		editFrm.setText(Store.frm);
		checkboxSave.setChecked(Store.saveSent);
		editSgt.setText(Store.sgt);

		// Decodes the Store.sgi bit mask. For example, sgi = 132 = 4 + 128 checks only the Tm and
		// O2 boxes.
		checkboxSgiVf.setChecked((Store.sgi & 32) != 0);
		checkboxSgiVffree.setChecked((Store.sgi & 64) != 0);
		checkboxSgiTm.setChecked((Store.sgi & 4) != 0);
		checkboxSgiTmfree.setChecked((Store.sgi & 8) != 0);
		checkboxSgiO2.setChecked((Store.sgi & 128) != 0);
		checkboxSgiO2free.setChecked((Store.sgi & 256) != 0);
		checkboxSgiSs.setChecked((Store.sgi & 2) != 0);

		editTus.setText(Store.tus);
		editTpw.setText(Store.tpw);
		spinnerTcf.setSelection(Store.tcf);

		checkboxPostman.setChecked(Store.postman);

		editVus.setText(Store.vus);
		editVpw.setText(Store.vpw);

		editOus.setText(Store.ous);
		editOpw.setText(Store.opw);
		checkboxOdc.setChecked(Store.odc);

		editSus.setText(Store.sus);
		editSpw.setText(Store.spw);

		checkboxNotify.setChecked(Store.notify);
		checkboxNotifyShow.setChecked(Store.notifyShow);
		checkboxVibra.setChecked(Store.notifyVibra);
		checkboxSound.setChecked(Store.notifySound);
		checkboxLED.setChecked(Store.notifyLED);
		// Unmatched values leave the index one past the end of the array
		int i;
		// Linear search for the stored colour; i ends at the matching index.
		for (i = 0; i < COLORS.length && Store.notifyLEDColor != COLORS[i]; i++) {
		}
		spinnerLedColor.setSelection(i);
		// The same search maps the stored on time in ms to a seek bar position. For example, 500
		// ms gives position 22.
		for (i = 0; i < TIMES.length && Store.notifyLEDOn != TIMES[i]; i++) {
		}
		seekbarLedOn.setProgress(i);
		for (i = 0; i < TIMES.length && Store.notifyLEDOff != TIMES[i]; i++) {
		}
		seekbarLedOff.setProgress(i);
		buttonSound.setText("Zvuk: "
				+ Data.getInstance().dbGetSoundName(Store.notifySoundUri));
		buttonSound.setOnClickListener(this);

	}

	/** Saves the settings when the user presses the Back button */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count check means a held Back key saves only once. The call to super then
		// handles Back as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			save();
		return super.onKeyDown(keyCode, event);
	}

	private void save() {
		Store.src = editSrc.getText().toString();
		Store.frm = editFrm.getText().toString();
		Store.saveSent = checkboxSave.isChecked();
		Store.sgt = editSgt.getText().toString();

		// Rebuilds the mask from the checkboxes with the same bits that onCreate reads. Bits in
		// the old Store.sgi other than 2, 4, 8, 32, 64, 128 and 256 are not kept.
		int sgi = (checkboxSgiVf.isChecked() ? 32 : 0)
				+ (checkboxSgiVffree.isChecked() ? 64 : 0)
				+ (checkboxSgiTm.isChecked() ? 4 : 0)
				+ (checkboxSgiTmfree.isChecked() ? 8 : 0)
				+ (checkboxSgiO2.isChecked() ? 128 : 0)
				+ (checkboxSgiO2free.isChecked() ? 256 : 0)
				+ (checkboxSgiSs.isChecked() ? 2 : 0);
		Store.sgi = sgi;

		Store.tus = editTus.getText().toString();
		Store.tpw = editTpw.getText().toString();
		// ArrayAdapter item ids equal positions, so this stores the same index that onCreate
		// passes to setSelection.
		Store.tcf = (int) spinnerTcf.getSelectedItemId();

		Store.postman = checkboxPostman.isChecked();

		Store.vus = editVus.getText().toString();
		Store.vpw = editVpw.getText().toString();

		Store.ous = editOus.getText().toString();
		Store.opw = editOpw.getText().toString();
		Store.odc = checkboxOdc.isChecked();

		Store.sus = editSus.getText().toString();
		Store.spw = editSpw.getText().toString();

		Store.notify = checkboxNotify.isChecked();
		Store.notifyShow = checkboxNotifyShow.isChecked();
		Store.notifyVibra = checkboxVibra.isChecked();
		Store.notifySound = checkboxSound.isChecked();
		Store.notifyLED = checkboxLED.isChecked();
		// Turns the spinner position and the seek bar positions back into the real colour and the
		// real times in milliseconds.
		Store.notifyLEDColor = COLORS[spinnerLedColor
				.getSelectedItemPosition()];
		Store.notifyLEDOn = TIMES[seekbarLedOn.getProgress()];
		Store.notifyLEDOff = TIMES[seekbarLedOff.getProgress()];

		// Only here are the Store values persisted. The sound URI set by the picker is also saved
		// by this call.
		Store.saveConfig(this);
	}

	private void selectSound() {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Výběr upozornění");
		// Preselects the currently stored tone in the picker.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri
				.parse(Store.notifySoundUri));
		startActivityForResult(intent, PICK_SOUND);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the picker is cancelled, the stored sound and the button label stay unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_SOUND: {
				Uri uri = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				String sndName = "";
				// A null URI clears the stored sound, and the label then shows "Zvuk: " with no
				// name.
				if (uri != null) {
					Store.notifySoundUri = uri.toString();
					sndName = Data.getInstance().dbGetSoundName(
							Store.notifySoundUri);
				} else
					Store.notifySoundUri = "";
				buttonSound.setText("Zvuk: " + sndName);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Only buttonSound registers this listener, so every click opens the tone picker.
	 */
	public void onClick(View v) {
		selectSound();
	}

	/**
	 * Gives a short label for a TIMES entry. Values under 1000 are shown in ms, and the rest are
	 * shown in whole seconds by integer division: 3000 gives "3s".
	 */
	private String getTimeAsString(int progress) {
		int time = TIMES[progress];
		if (time < 1000)
			return time + "ms";
		return (time / 1000) + "s";
	}

	/**
	 * Keeps each seek bar's label in step with the time it currently selects. The bar is told
	 * apart by identity against the two fields.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == seekbarLedOn)
			textviewLedOn.setText("Doba blikání: " + getTimeAsString(progress));
		else if (seekBar == seekbarLedOff)
			textviewLedOff.setText("Prodleva :" + getTimeAsString(progress));
	}

	/**
	 * Only progress changes matter here, so this callback and the next are left empty.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
