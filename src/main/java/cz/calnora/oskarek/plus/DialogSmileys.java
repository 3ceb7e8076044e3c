/*
 * Shows a grid of smiley image buttons that insert text codes into a message field. createDialog
 * inflates the layout, fills buttonSmiley in the same order as SmileyParser.mSmileyTexts and gives
 * each button the shared click listener. The listener finds the clicked button's index and inserts
 * the matching smiley text at the cursor. It then re-renders the whole text with smiley spans and
 * moves the cursor past the insertion. init must supply the dialog id, activity and edit field
 * before createDialog.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

public final class DialogSmileys {

	private static DialogSmileys instance;
	private int dialogId;
	private Activity activity;
	private EditText editMsg;
	/**
	 * Sized from mSmileyTexts, so button i must correspond to text i.
	 */
	private ImageButton[] buttonSmiley = new ImageButton[SmileyParser.mSmileyTexts.length];

	public static DialogSmileys getInstance() {
		if (instance == null) {
			instance = new DialogSmileys();
		}
		return instance;
	}

	public void init(int dialogId, Activity activity, EditText editMsg) {
		this.dialogId = dialogId;
		this.activity = activity;
		this.editMsg = editMsg;
	}

	View.OnClickListener listenerSmile = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The dialog is removed first, so each opening inflates fresh buttons into this array.
			activity.removeDialog(dialogId);
			int i;
			// Compares by reference, leaving i at the clicked button's position, which then
			// indexes mSmileyTexts.
			for (i = 0; i < buttonSmiley.length; i++) {
				if (view == buttonSmiley[i]) {
					break;
				}
			}
			String smiley = SmileyParser.mSmileyTexts[i];
			// The cursor offset sets where the code goes: with text "ahoj", the cursor at 2 and
			// the smiley ":)", the new text is "ah:)oj" and the cursor moves to 2 + 2 = 4.
			int pos = editMsg.getSelectionStart();
			String oldText = editMsg.getText().toString();
			String newText = oldText.substring(0, pos) + smiley + oldText.substring(pos);
			// toString dropped the old spans, so the whole text is parsed again and spans are
			// rebuilt for every smiley, including earlier ones.
			CharSequence ch = SmileyParser.getInstance().addSmileySpans(newText);
			editMsg.setText(ch);
			editMsg.setSelection(pos + smiley.length());
		}
	};

	public Dialog createDialog() {
		LayoutInflater factory = activity.getLayoutInflater();
		View view = factory.inflate(R.layout.smiles, null, false);
		// The order of these indices must match mSmileyTexts; swapping two lines changes which
		// code a button inserts.
		buttonSmiley[0] = (ImageButton)view.findViewById(R.id.imageButton_happy);
		buttonSmiley[1] = (ImageButton)view.findViewById(R.id.imageButton_wink);
		buttonSmiley[2] = (ImageButton)view.findViewById(R.id.imageButton_sad);
		buttonSmiley[3] = (ImageButton)view.findViewById(R.id.imageButton_surprise);
		buttonSmiley[4] = (ImageButton)view.findViewById(R.id.imageButton_very_happy);
		buttonSmiley[5] = (ImageButton)view.findViewById(R.id.imageButton_tougue_out);
		buttonSmiley[6] = (ImageButton)view.findViewById(R.id.imageButton_angry);
		buttonSmiley[7] = (ImageButton)view.findViewById(R.id.imageButton_squiggle_mouth);
		buttonSmiley[8] = (ImageButton)view.findViewById(R.id.imageButton_embarassed);
		buttonSmiley[9] = (ImageButton)view.findViewById(R.id.imageButton_sunglasses);
		buttonSmiley[10] = (ImageButton)view.findViewById(R.id.imageButton_crying_face);
		buttonSmiley[11] = (ImageButton)view.findViewById(R.id.imageButton_kiss);
		buttonSmiley[12] = (ImageButton)view.findViewById(R.id.imageButton_devious);
		buttonSmiley[13] = (ImageButton)view.findViewById(R.id.imageButton_innocent);
		buttonSmiley[14] = (ImageButton)view.findViewById(R.id.imageButton_skeptical);
		buttonSmiley[15] = (ImageButton)view.findViewById(R.id.imageButton_indifferent);
		buttonSmiley[16] = (ImageButton)view.findViewById(R.id.imageButton_nerd);
		buttonSmiley[17] = (ImageButton)view.findViewById(R.id.imageButton_love);
		buttonSmiley[18] = (ImageButton)view.findViewById(R.id.imageButton_rose);
		buttonSmiley[19] = (ImageButton)view.findViewById(R.id.imageButton_dead);
		buttonSmiley[20] = (ImageButton)view.findViewById(R.id.imageButton_secret);
		buttonSmiley[21] = (ImageButton)view.findViewById(R.id.imageButton_drunk);
		buttonSmiley[22] = (ImageButton)view.findViewById(R.id.imageButton_mohawk);
		buttonSmiley[23] = (ImageButton)view.findViewById(R.id.imageButton_yelling);
		buttonSmiley[24] = (ImageButton)view.findViewById(R.id.imageButton_money_mouth);
		buttonSmiley[25] = (ImageButton)view.findViewById(R.id.imageButton_wtf);
		buttonSmiley[26] = (ImageButton)view.findViewById(R.id.imageButton_foot_in_mouth);

		// Touches every slot, so each one must have been assigned above.
		for (int i = 0; i < buttonSmiley.length; i++) {
			buttonSmiley[i].setOnClickListener(listenerSmile);
		}
		
		// Wrapping the activity in a translucent, title-less theme gives the dialog that style.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Translucent_NoTitleBar));
		builder.setView(view);

		return builder.create();
	}

}
