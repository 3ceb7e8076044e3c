package cz.calnora.oskarek.plus;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SmileyParser: this class parses a string looking for smiley strings and
 * converts them to images
 */
public class SmileyParser {

	/**
	 * Null until init is called, since getInstance never creates it.
	 */
	private static SmileyParser sInstance;

	public static SmileyParser getInstance() {
		return sInstance;
	}

	/**
	 * The codes (the text) to which images (smileys) are assigned, e.g. :-).
	 */
	public static final String[] mSmileyTexts = { ":-)", ";-)", ":-(", ":-o",
			":-D", ":-P", ":@", ":-S", ":$", "B-)", ":'(", ":-*", ">:)", "0:)",
			":-/", ":|", ":-B", "<3", "@-}--", "X(", ":-#", ":*)", "-:)", ":O",
			":-$", "o_O", ":-!" };

	/**
	 * Default smiley res IDs corresponding to the mSmileyTexts.
	 */
	public static final int[] DEFAULT_SMILEY_RES_IDS = {
			Smileys.getSmileyResource(Smileys.HAPPY),
			Smileys.getSmileyResource(Smileys.WINK),
			Smileys.getSmileyResource(Smileys.SAD),
			Smileys.getSmileyResource(Smileys.SURPRISE),
			Smileys.getSmileyResource(Smileys.VERY_HAPPY),
			Smileys.getSmileyResource(Smileys.TOUGUE_OUT),
			Smileys.getSmileyResource(Smileys.ANGRY),
			Smileys.getSmileyResource(Smileys.SQUIGGLE_MOUTH),
			Smileys.getSmileyResource(Smileys.EMBARASSED),
			Smileys.getSmileyResource(Smileys.SUNGLASSES),
			Smileys.getSmileyResource(Smileys.CRYING_FACE),
			Smileys.getSmileyResource(Smileys.KISS),
			Smileys.getSmileyResource(Smileys.DEVIOUS),
			Smileys.getSmileyResource(Smileys.INNOCENT),
			Smileys.getSmileyResource(Smileys.SKEPTICAL),
			Smileys.getSmileyResource(Smileys.INDIFFERENT),
			Smileys.getSmileyResource(Smileys.NERD),
			Smileys.getSmileyResource(Smileys.LOVE),
			Smileys.getSmileyResource(Smileys.ROSE),
			Smileys.getSmileyResource(Smileys.DEAD),
			Smileys.getSmileyResource(Smileys.SECRET),
			Smileys.getSmileyResource(Smileys.DRUNK),
			Smileys.getSmileyResource(Smileys.MOHAWK),
			Smileys.getSmileyResource(Smileys.YELLING),
			Smileys.getSmileyResource(Smileys.MONEY_MOUTH),
			Smileys.getSmileyResource(Smileys.WTF),
			Smileys.getSmileyResource(Smileys.FOOT_IN_MOUTH) };

	private final Context mContext;
	/**
	 * Keyed by every entry of mSmileyTexts, so each regex match has a resource.
	 */
	private final HashMap<String, Integer> mSmileyToRes;
	private final Pattern mPattern;

	/**
	 * Must run before getInstance is used. Each call replaces the shared instance.
	 */
	public static void init(Context context) {
		sInstance = new SmileyParser(context);
	}

	private SmileyParser(Context context) {
		mContext = context;
		mSmileyToRes = buildSmileyToRes();
		mPattern = buildPattern();
	}

	/**
	 * Builds the hashtable we use for mapping the string version of a smiley
	 * (e.g. ":-)") to a resource ID for the icon version.
	 */
	private HashMap<String, Integer> buildSmileyToRes() {
		// Pairs the arrays by index, so DEFAULT_SMILEY_RES_IDS needs at least as many entries as
		// mSmileyTexts, in the same order. A duplicate code keeps the later resource.
		HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(
				mSmileyTexts.length);
		for (int i = 0; i < mSmileyTexts.length; i++) {
			smileyToRes.put(mSmileyTexts[i], DEFAULT_SMILEY_RES_IDS[i]);
		}

		return smileyToRes;
	}

	/**
	 * Builds the regular expression we use to find smileys in
	 * {@link #addSmileySpans}.
	 */
	private Pattern buildPattern() {
		// This is only an initial capacity. Each entry grows by its \Q...\E quoting plus the
		// separator, and the builder expands as needed. At least one entry is assumed, so the last
		// character replaced below is always a '|'.
		StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);

		// Build a regex that looks like (:-)|:-(|...), but escaping the smilies
		// properly so they will be interpreted literally by the regex matcher.
		patternString.append('(');
		// At each position the alternatives are tried in array order. A code that begins with
		// another code must therefore be listed before it to match in full.
		for (String s : mSmileyTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Replace the extra '|' with a ')'
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}

	/**
	 * Number of smileys found by the latest addSmileySpans call. It is static, so it is shared by
	 * all callers and overwritten on every call.
	 */
	public static int count = 0;

	/**
	 * Adds ImageSpans to a CharSequence that replace textual emoticons such as
	 * :-) with a graphical version.
	 * 
	 * @param text
	 *            A CharSequence possibly containing emoticons
	 * @return A CharSequence annotated with ImageSpans covering any recognized
	 *         emoticons.
	 */

	public CharSequence addSmileySpans(CharSequence text) {
		// Spans are added to this copy, and the copy is returned.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		count = 0;
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			count++;
			// Every match text comes from mSmileyTexts, so the lookup is never null and the
			// unboxing cannot fail.
			int resId = mSmileyToRes.get(matcher.group());
			// Exclusive on both ends, so text later inserted next to a smiley is not covered by
			// its image.
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return builder;
	}
	
	/**
	 * Maps the named indices below to drawables in sIconIds.
	 */
	static class Smileys {
		private static final int[] sIconIds = { R.drawable.conv_smiley_happy, // 0
				R.drawable.conv_smiley_wink, // 1
				R.drawable.conv_smiley_sad, // 2
				R.drawable.conv_smiley_surprise, // 3
				R.drawable.conv_smiley_very_happy, // 4
				R.drawable.conv_smiley_tougue_out, // 5
				R.drawable.conv_smiley_angry, // 6
				R.drawable.conv_smiley_squiggle_mouth, // 7
				R.drawable.conv_smiley_embarassed, // 8
				R.drawable.conv_smiley_sunglasses, // 9
				R.drawable.conv_smiley_crying_face, // 10
				R.drawable.conv_smiley_kiss, // 11
				R.drawable.conv_smiley_devious, // 12
				R.drawable.conv_smiley_innocent, // 13
				R.drawable.conv_smiley_skeptical, // 14
				R.drawable.conv_smiley_indifferent, // 15
				R.drawable.conv_smiley_nerd, // 16
				R.drawable.conv_smiley_love, // 17
				R.drawable.conv_smiley_rose, // 18
				R.drawable.conv_smiley_dead, // 19
				R.drawable.conv_smiley_secret, // 20
				R.drawable.conv_smiley_drunk, // 21
				R.drawable.conv_smiley_mohawk, // 22
				R.drawable.conv_smiley_yelling, // 23
				R.drawable.conv_smiley_money_mouth, // 24
				R.drawable.conv_smiley_wtf, // 25
				R.drawable.conv_smiley_foot_in_mouth, // 26
		};

		/**
		 * Each value is an index into sIconIds and must equal its position comment there.
		 */
		public static int HAPPY = 0;
		public static int WINK = 1;
		public static int SAD = 2;
		public static int SURPRISE = 3;
		public static int VERY_HAPPY = 4;
		public static int TOUGUE_OUT = 5;
		public static int ANGRY = 6;
		public static int SQUIGGLE_MOUTH = 7;
		public static int EMBARASSED = 8;
		public static int SUNGLASSES = 9;
		public static int CRYING_FACE = 10;
		public static int KISS = 11;
		public static int DEVIOUS = 12;
		public static int INNOCENT = 13;
		public static int SKEPTICAL = 14;
		public static int INDIFFERENT = 15;
		public static int NERD = 16;
		public static int LOVE = 17;
		public static int ROSE = 18;
		public static int DEAD = 19;
		public static int SECRET = 20;
		public static int DRUNK = 21;
		public static int MOHAWK = 22;
		public static int YELLING = 23;
		public static int MONEY_MOUTH = 24;
		public static int WTF = 25;
		public static int FOOT_IN_MOUTH = 26;

		/**
		 * which must be 0..26, and any other value throws ArrayIndexOutOfBoundsException.
		 */
		public static int getSmileyResource(int which) {
			return sIconIds[which];
		}
	}
}
