/*
 * Static helpers used across the app: a quiet sleep, a ten-second CPU wake lock, space removal
 * with Czech-aware case toggling, a Czech character-count label, a bitmap built from packed bits,
 * diacritic stripping, date and time formatting, voice input, search highlighting and line-break
 * cleanup. The date and time formatters share one static Calendar, and getDateAsString also
 * reports its format through the static last_date_status. Voice input is split into three calls
 * that must come in order: initVoiceRecognizer stores the Activity, startVoiceRecognitionActivity
 * launches recognition from it, and getVoiceRecognitionResult reads the Intent delivered back to
 * that Activity.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.PowerManager;
import android.speech.RecognizerIntent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
   private static final String TAG = "Utils";
   
   /**
    * An InterruptedException is swallowed, so the caller cannot tell that the sleep ended early.
    */
   public static void sleep(int ms) {
      try {
         Thread.sleep(ms);
      } catch (Exception e) { }
   }

   /**
    * Holds a partial wake lock for 10000 ms, then a Timer thread releases it and cancels its own
    * Timer. Each call creates its own lock and Timer, so overlapping calls each keep the CPU awake
    * for their full ten seconds. Holding the lock requires the WAKE_LOCK permission.
    */
   public static void cpuOn(Context context) {
      final PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
      Log.d(TAG, "Power timer - starting");
      final PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Utils.CpuLock");
      wl_cpu.acquire();
      final Timer mPowerTimer = new Timer();
      mPowerTimer.schedule(new TimerTask() {
         public void run() {
            Log.d(TAG, "Power timer - releasing");
            wl_cpu.release();
            mPowerTimer.cancel();
         }
      }, 10000);
   }

   /**
    * Parallel tables: a character and its case partner share an index, e.g. 'č' is at index 9 in
    * lowers and 'Č' at index 9 in uppers, so both strings must stay the same length and order.
    */
   private static String uppers = "ÁÉĚÍÝÓÚŽŠČŘĎŤŇ";
   private static String lowers = "áéěíýóúžščřďťň";
   
   /**
    * Falls back to the table for Czech capitals that Character.isUpperCase might not report.
    */
   private static boolean isUpperCase(char c) {
      return (Character.isUpperCase(c) || (uppers.indexOf(c) >= 0));
   }
   private static char toUpperCase(char c) {
      int i = lowers.indexOf(c);
      return (i >= 0) ? uppers.charAt(i) : Character.toUpperCase(c);
   }
   private static char toLowerCase(char c) {
      int i = uppers.indexOf(c);
      return (i >= 0) ? lowers.charAt(i) : Character.toLowerCase(c);
   }

   /**
    * Deletes each space and changes the case of the character that moves into its place: it
    * becomes upper case unless the character before it is upper case, in which case it becomes
    * lower case. "ahoj jak se" becomes "ahojJakSe", and "ABC def" becomes "ABCdef". cPrev starts
    * at 0, which is not upper case, so " ahoj" becomes "Ahoj". A space at the end is simply
    * removed. After a deletion, i-- makes the loop test the same position again, and len-- keeps
    * the bound equal to the shortened length.
    */
   public static String shrink(String txt) {
      StringBuffer str = new StringBuffer(txt);
      int len = str.length();
      char cPrev = 0;
      for (int i = 0; i < len; i++) {
         if (str.charAt(i) == ' ') {
            str.deleteCharAt(i);
            if (i == len - 1) break;
            char c = str.charAt(i);
            if (i > 0) cPrev = str.charAt(i - 1);
            if (isUpperCase(cPrev) == false) {
               c = toUpperCase(c);
            } else {
               c = toLowerCase(c);
            }
            len--;
            str.setCharAt(i, c);
            i--; // pro pripad dvou mezer za sebou - obe by zmizely
         }
      }
      return str.toString();
   }
   
   /**
    * Same algorithm as shrink(String), applied to the field's text. Each space deleted before the
    * cursor moves the cursor one place left, so it stays by the same character: "ab cd" with the
    * cursor at 5 becomes "abCd" with the cursor at 4.
    */
   public static void shrink(EditText edit) {
      StringBuffer str = new StringBuffer(edit.getText());
      int len = str.length();
      char cPrev = 0;
      int cursorPos = edit.getSelectionStart();
      for (int i = 0; i < len; i++) {
         if (str.charAt(i) == ' ') {
            str.deleteCharAt(i);
            if (cursorPos > i) cursorPos--;
            if (i == len - 1) break;
            char c = str.charAt(i);
            if (i > 0) cPrev = str.charAt(i - 1);
            if (isUpperCase(cPrev) == false) {
               c = toUpperCase(c);
            } else {
               c = toLowerCase(c);
            }
            len--;
            str.setCharAt(i, c);
            i--; // pro pripad dvou mezer za sebou - obe by zmizely
         }
      }
      edit.setText(str);
      edit.setSelection(cursorPos);
   }

   /**
    * Chooses the Czech plural form: 1 gives "1 znak", 2 to 4 give e.g. "3 znaky", and every other
    * value, including 0 and negatives, gives e.g. "0 znaků".
    */
   public static String getCounterAsText(int n) {
      return new StringBuilder()
         .append(n)
         .append(n == 1 ? " znak" : (n > 1 && n < 5 ? " znaky" : " znaků"))
         .toString();
   }
   
   /**
    * Bytes 2 and 3 give the width in bytes and the height in rows; bytes 0 and 1 are not read.
    * Each data byte holds 8 pixels, most significant bit on the left, so the bitmap is w*8 pixels
    * wide. Set bits are drawn white; clear bits keep the new bitmap's transparent pixels.
    */
   public static Bitmap createBitmapByData(byte[] data) {
      int w = data[2];
      int h = data[3];
      Bitmap bitmapCode = Bitmap.createBitmap(w*8, h, Bitmap.Config.ARGB_8888);
      // Halving the density makes the bitmap draw at about twice its pixel size when density
      // scaling applies.
      bitmapCode.setDensity(bitmapCode.getDensity()/2);
      Canvas c = new Canvas(bitmapCode);
      Paint paint = new Paint();
      paint.setColor(Color.WHITE);
      // With w = 2, the second byte of row y sits at data[4 + 1 + y*2]; if it is 0x81, pixels 8
      // and 15 of that row are drawn.
      for (int y = 0; y < h; y++) {
         for (int x = 0; x < w; x++) {
            for (int n = 0; n < 8; n++) {
               if ((data[x + 4 + y * w] & (0x80 >> n)) != 0) { // data[] indexovat od 4, tam je head
                  c.drawPoint((x << 3) + n, y, paint);
               }
            }
         }
      }
      return bitmapCode;
   }
   
   /**
    * Maps each accented Czech letter to its plain ASCII letter one character at a time, so the
    * output has the same length; any character not listed is copied unchanged.
    */
   public static String removeDiacritics(String str) {
      StringBuffer out = new StringBuffer();
      for (int i = 0; i < str.length(); i++) { 
         char c = str.charAt(i);
         switch (c) {
            case 'á': c = 'a'; break;
            case 'č': c = 'c'; break;
            case 'ď': c = 'd'; break;
            case 'é': c = 'e'; break;
            case 'ě': c = 'e'; break;
            case 'í': c = 'i'; break;
            case 'ň': c = 'n'; break;
            case 'ó': c = 'o'; break;
            case 'ř': c = 'r'; break;
            case 'š': c = 's'; break;
            case 'ť': c = 't'; break;
            case 'ú': c = 'u'; break;
            case 'ů': c = 'u'; break;
            case 'ý': c = 'y'; break;
            case 'ž': c = 'z'; break;
            case 'Á': c = 'A'; break;
            case 'Č': c = 'C'; break;
            case 'Ď': c = 'D'; break;
            case 'É': c = 'E'; break;
            case 'Ě': c = 'E'; break;
            case 'Í': c = 'I'; break;
            case 'Ň': c = 'N'; break;
            case 'Ó': c = 'O'; break;
            case 'Ř': c = 'R'; break;
            case 'Š': c = 'S'; break;
            case 'Ť': c = 'T'; break;
            case 'Ú': c = 'U'; break;
            case 'Ů': c = 'U'; break;
            case 'Ý': c = 'Y'; break;
            case 'Ž': c = 'Z'; break;
         }
         out.append(c);
      }
      return out.toString();
   }

   // Pozor, je nutne synchronizovat === === ===
   static final Calendar cal = Calendar.getInstance();
   /**
    * Set by getDateAsString: 1 when the text has no year (today, yesterday or a date in the
    * current year) and 0 when the year is included. Each call overwrites it, so it must be read
    * right after the call it belongs to.
    */
   public static int last_date_status;
   
   /**
    * Today and yesterday come from a fresh Calendar; subtracting one day also moves the year back
    * when today is the first day of the year, so the last day of the previous year is still
    * reported as "včera". Any other date prints as day.month. without zero padding, with the year
    * appended only when it differs from the current year, and dates later this year are also
    * printed without a year.
    */
   public static String getDateAsString(long t) {
      Calendar tmpCal = Calendar.getInstance();
      int todayYear = tmpCal.get(Calendar.YEAR);
      int todayDay  = tmpCal.get(Calendar.DAY_OF_YEAR);
      tmpCal.add(Calendar.DATE, -1);
      int yesterdayYear = tmpCal.get(Calendar.YEAR);
      int yesterdayDay  = tmpCal.get(Calendar.DAY_OF_YEAR);
      cal.setTime(new Date(t));
      StringBuffer s = new StringBuffer();
      last_date_status = 1; // datum bez roku
      int year = cal.get(Calendar.YEAR);
      int day  = cal.get(Calendar.DAY_OF_YEAR);
      if (year == todayYear && day == todayDay) {
         s.append("dnes");
      } else if (year == yesterdayYear && day == yesterdayDay) {
         s.append("včera");
      } else {
         s.append(cal.get(Calendar.DAY_OF_MONTH));
         s.append('.');
         s.append(cal.get(Calendar.MONTH) + 1);
         s.append('.');
         if (year != todayYear) {
            s.append(year);
            last_date_status = 0; // plny datum s rokem
         }
      }
      return s.toString();
   }
   
   /**
    * Always includes the year, never uses "dnes" or "včera", and leaves last_date_status
    * unchanged.
    */
   public static StringBuffer getDateAsStringBuffer(long t) {
      StringBuffer s = new StringBuffer();
      cal.setTime(new Date(t));
      s.append(cal.get(Calendar.DAY_OF_MONTH));
      s.append('.');
      s.append(cal.get(Calendar.MONTH) + 1);
      s.append('.');
      s.append(cal.get(Calendar.YEAR));      
      return s;
   }
   
   /**
    * The hour is not padded and the minutes are padded to two digits, giving e.g. "9:05" or
    * "14:30".
    */
   public static String getTimeAsString(long t) {
      StringBuffer s = new StringBuffer();
      cal.setTime(new Date(t));
      s.append(cal.get(Calendar.HOUR_OF_DAY));
      s.append(':');
      int min = cal.get(Calendar.MINUTE);
      if (min < 10) s.append('0');
      s.append(min);
      return s.toString();
   }

   /**
    * Every field is zero-padded, e.g. "09:05:07.042".
    */
   public static String getMiliTimeAsString(long t) {
      cal.setTime(new Date(t));
      int hour = cal.get(Calendar.HOUR_OF_DAY);
      int min = cal.get(Calendar.MINUTE);
      int sec = cal.get(Calendar.SECOND);
      int msec = cal.get(Calendar.MILLISECOND);
      return String.format("%02d:%02d:%02d.%03d", hour, min, sec, msec);
   }
   
   /**
    * The date and time parts reuse the shared Calendar one after the other, and last_date_status
    * is updated by the date part.
    */
   public static String getDateTimeAsString(long t) {
      StringBuffer s = new StringBuffer();
      s.append(getDateAsString(t));
      s.append(' ');
      s.append(getTimeAsString(t));
      return s.toString();
   }

   //=== Hlasovy vstup
   static Activity activity;
   /**
    * Once a speech-recognition handler is found this stays true and the query is skipped; while it
    * is false, each init call queries the package manager again. The stored Activity is replaced
    * on every call.
    */
   static boolean voiceRecognizer = false;
   
   public static void initVoiceRecognizer(Activity _activity) {
      activity = _activity;
      if (!voiceRecognizer) {
         PackageManager pm = _activity.getPackageManager();
         List<ResolveInfo> activities =
            pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
         voiceRecognizer = (activities.size() != 0);
      }
   }
   
   /**
    * Launches from the Activity stored by the most recent initVoiceRecognizer call, so the result
    * arrives in that Activity's onActivityResult with requestCode; voiceRecognizer is not checked
    * here.
    */
   public static void startVoiceRecognitionActivity(int requestCode) {
      Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
      intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Rozpoznávání mluveného textu");
      activity.startActivityForResult(intent, requestCode);
   }
   
   /**
    * Takes the first entry of the results list, which holds the recognizer's best match; an empty
    * list gives "".
    */
   public static String getVoiceRecognitionResult(Intent data) {
      ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      String text = "";
      if (matches.size() > 0) {
         text = matches.get(0);
      }
      return text;
   }

   //=== Prace se Spannable
   public static CharSequence findAndMarkText(CharSequence text, String searchText) {
      // LITERAL makes regex characters in searchText match as ordinary text, and CASE_INSENSITIVE
      // marks "Ahoj ahoj" at 0–4 and 5–9 for "AHOJ". The builder is created only on the first
      // match, so text with no match is never copied.
      SpannableStringBuilder builder = null; 
      Pattern pattern = Pattern.compile(searchText,
         Pattern.LITERAL | Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
      Matcher matcher = pattern.matcher(text);
      boolean first = true; 
      while (matcher.find()) {
         if (first) {
            builder = new SpannableStringBuilder(text);
            first = false;
         }
         // An empty search text matches everywhere with zero length, which cannot be marked.
         if (matcher.end() > matcher.start())
            builder.setSpan(new BackgroundColorSpan(0xFF00A000), 
               matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      // Null when nothing matched, so the caller must handle null rather than expect the unmarked
      // text.
      return builder; 
   }
   
   //=== Odstraneni CR LF
   public static String removeCRLF(String str) {
      // CR is removed before LF becomes a space, so "a\r\nb" gives "a b" with one space, while a
      // lone CR just joins its neighbours: "a\rb" gives "ab".
      return str.replace("\r","").replace("\n"," ");
   }
}
