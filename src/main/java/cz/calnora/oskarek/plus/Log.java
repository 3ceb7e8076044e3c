package cz.calnora.oskarek.plus;

/**
 * Logs through android.util.Log and keeps the text, which the About dialog shows.
 */
public final class Log {

	private static final StringBuffer log = new StringBuffer();

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
		log.append(tag).append(": ").append(msg).append('\n');
	}

	public static String getLog() {
		return log.toString();
	}
}
