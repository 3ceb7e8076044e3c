/*
 * Keeps the app's settings and the current message draft in public static fields that the rest of
 * the app reads and writes directly. load fills them once per process: first the version name from
 * the package manager, then the config fields from the NAME_CONFIG preferences file, then the
 * draft fields from NAME_STATE. saveConfig and saveState write the same two groups back under the
 * same keys, and createSmsIdData turns the draft fields into one line of text. Until load has run,
 * every field holds its declared default.
 */
package cz.calnora.oskarek.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Store {
   private static final String TAG = "Store";
   
   /**
    * Null until load runs; load then sets it to the package's versionName, or to an empty string
    * when the package lookup fails.
    */
   public static String VERSION; // z AndroidManifestu,@see load(Context)
   public static final String EDITION = "PLUS BETA4";

   public static final String NAME_CONFIG = "Oskarek.prefs";
   public static final String NAME_STATE = "Oskarek.state";

   // Typ SMS:
   public static final byte TYPE_SMS_AUTO = 0;
   /**
    * The codes skip 4 and 12 to 19, so they are fixed values to compare against, not indexes into
    * an array.
    */
   public static final byte TYPE_SMS_SLUZBA = 1;
   public static final byte TYPE_SMS_TM = 2;
   public static final byte TYPE_SMS_TMFREE = 3;
   public static final byte TYPE_SMS_VF = 5;
   public static final byte TYPE_SMS_VFFREE = 6;
   public static final byte TYPE_SMS_O2 = 7;
   public static final byte TYPE_SMS_O2FREE = 8;
   public static final byte TYPE_EMAIL = 9;
   public static final byte TYPE_IMAP_LIST = 10;
   public static final byte TYPE_IMAP_READ = 11;
   public static final byte TYPE_SMS_ID = 20;
   public static final byte TYPE_SMS_NORMAL = 21;
   
   /**
    * These are plain mutable statics, not constants; createSmsIdData puts PRSMS_TXT_ID at the
    * start of the text it builds, and PRSMS_DST_ID is not read in this class.
    */
   public static String PRSMS_DST_ID = "9002020";
   public static String PRSMS_TXT_ID = "CODE 55500";
   
   /**
    * Set only after both preference files have been read and never cleared here, so every later
    * load call returns at once, even with another Context, and values written to the files by
    * other code are not read again.
    */
   private static boolean loaded = false;
   
   public static void load(Context context) {
      Log.d(TAG, "load() zacina...");
      if (loaded) {
         Log.d(TAG, "load() konci protoze je uz nacteno.");
         return;
      }
      try {
         // Flags 0 asks for no optional package data, since only versionName is needed.
         PackageInfo packageInfo =
         context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
         VERSION = packageInfo.versionName;
      } catch (PackageManager.NameNotFoundException e) {
         VERSION = "";
      }
      // Config is read before state, and loaded is set only afterwards, so if either read throws,
      // loaded stays false and the next load call tries again.
      loadConfig(context);
      loadState(context);
      loaded = true;
      Log.d(TAG, "load() konci");
   }
   
   /**
    * The declared values act as defaults: loadConfig passes each field's current value as the
    * fallback, so a key missing from the file leaves the field as declared here.
    */
   public static String src = "";   // Zdroj
   public static String frm = "";   // Z (ceske znaky bez diakritiky, z Jmena v kontaktech)
   
   public static String tus = "";   // Email T-Mobile cislo@tmobile.cz
   public static String tpw = "";
   public static int tcf = 1;
   public static boolean postman = true;
   
   public static String vus = "";   // Email Vodafone cislo@vodafone.net
   public static String vpw = "";   

   public static String ous = "";   // Email O2 cislo@o2active.cz
   public static String opw = "";
   public static boolean odc = false;
   
   public static String sus = "";   // Email SMS-Active.cz
   public static String spw = "";
   public static String sgt = "";
   public static int sgi = 0;

   public static boolean saveDst = true;
   public static String autoSign = "";
   public static boolean saveSent = true;
   
   public static boolean notify = true;
   public static boolean notifyShow = true;
   public static boolean notifySound = true;
   public static boolean notifyVibra = true;
   public static boolean notifyLED = true;
   public static int notifyLEDColor = 0xFFFF00FF;
   public static int notifyLEDOn = 30;
   public static int notifyLEDOff = 100;
   public static String notifySoundUri = "";
   public static boolean schemeLight = false;
   
   /**
    * Mode 0 is MODE_PRIVATE. Each key string must match the one used in saveConfig; if they
    * differ, the value is saved under one name and looked up under another, and the default wins.
    */
   private static void loadConfig(Context context) {
      Log.d(TAG, "loadConfig() zacina...");

      SharedPreferences settings = context.getSharedPreferences(NAME_CONFIG, 0);

      src = settings.getString("src", src);
      frm = settings.getString("frm", frm);
      
      tus = settings.getString("tus", tus);
      tpw = settings.getString("tpw", tpw);
      tcf = settings.getInt("tcf", tcf);
      postman = settings.getBoolean("postman", postman);
      
      vus = settings.getString("vus", vus);
      vpw = settings.getString("vpw", vpw);

      ous = settings.getString("ous", ous);
      opw = settings.getString("opw", opw);
      odc = settings.getBoolean("odc", odc);

      sus = settings.getString("sus", sus);
      spw = settings.getString("spw", spw);
      sgt = settings.getString("sgt", sgt);
      sgi = settings.getInt("sgi", sgi);
     
      saveDst = settings.getBoolean("saveDst", saveDst);
      autoSign = settings.getString("autoSign", autoSign);
      saveSent = settings.getBoolean("saveSent", saveSent);
      
      notify = settings.getBoolean("notify", notify);
      notifyShow = settings.getBoolean("notifyShow", notifyShow);
      notifyVibra = settings.getBoolean("notifyVibra", notifyVibra);
      notifySound = settings.getBoolean("notifySound", notifySound);
      notifyLED = settings.getBoolean("notifyLED", notifyLED);
      
      notifyLEDColor = settings.getInt("notifyLEDColor", notifyLEDColor);
      notifyLEDOn = settings.getInt("notifyLEDOn", notifyLEDOn);
      notifyLEDOff = settings.getInt("notifyLEDOff", notifyLEDOff);
      notifySoundUri = settings.getString("notifySoundUri", notifySoundUri);
      
      Log.d(TAG, "loadConfig() konci");
   }

   /**
    * The draft fields live in NAME_STATE, a file separate from the settings, so saveState can
    * store them without rewriting the config keys.
    */
   public static int typ = 0;
   public static String dst = "";   // Do
   public static String msg = "";   // Sprava
   public static String sid = "";   // Secret ID
   
   private static void loadState(Context context) {
      Log.d(TAG, "loadState() zacina...");
      
      SharedPreferences settings = context.getSharedPreferences(NAME_STATE, 0);

      typ = settings.getInt("typ", typ);
      dst = settings.getString("dst", dst);
      msg = settings.getString("msg", msg);
      sid = settings.getString("sid", sid);

      Log.d(TAG, "loadState() konci: dst=" + dst + " msg=" + msg + " typ=" + typ);
   }

   /**
    * Writes every key that loadConfig reads, overwriting whatever the file held. commit writes to
    * disk synchronously before it returns, so the calling thread waits for the write; its boolean
    * result is not checked.
    */
   public static void saveConfig(Context context) {
      Log.d(TAG, "saveConfig() zacina...");
      SharedPreferences settings = context.getSharedPreferences(NAME_CONFIG, 0);
      SharedPreferences.Editor editor = settings.edit();
      editor.putString("src", src);
      editor.putString("frm", frm);
      editor.putString("tus", tus);
      editor.putString("tpw", tpw);
      editor.putInt("tcf", tcf);
      editor.putBoolean("postman", postman);
      editor.putString("vus", vus);
      editor.putString("vpw", vpw);
      editor.putString("ous", ous);
      editor.putString("opw", opw);
      editor.putBoolean("odc", odc);
      editor.putString("sus", sus);
      editor.putString("spw", spw);
      editor.putString("sgt", sgt);
      editor.putInt("sgi", sgi);
      editor.putBoolean("saveDst", saveDst);
      editor.putString("autoSign", autoSign);
      editor.putBoolean("saveSent", saveSent);
      editor.putBoolean("notify", notify);
      editor.putBoolean("notifyShow", notifyShow);
      editor.putBoolean("notifyVibra", notifyVibra);
      editor.putBoolean("notifySound", notifySound);
      editor.putBoolean("notifyLED", notifyLED);
      editor.putInt("notifyLEDColor", notifyLEDColor);
      editor.putInt("notifyLEDOn", notifyLEDOn);
      editor.putInt("notifyLEDOff", notifyLEDOff);
      editor.putString("notifySoundUri", notifySoundUri);
      
      editor.commit();
      Log.d(TAG, "saveConfig() konci.");
   }

   /**
    * Writes only the four draft fields, with commit, so they are on disk when the method returns;
    * like saveConfig it does not check whether the write succeeded.
    */
   public static void saveState(Context context) {
      Log.d(TAG, "saveState() zacina: dst=" + dst + " msg=" + msg + " typ=" + typ);
      SharedPreferences settings = context.getSharedPreferences(NAME_STATE, 0);
      SharedPreferences.Editor editor = settings.edit();
      editor.putInt("typ", typ);
      editor.putString("dst", dst);
      editor.putString("msg", msg);
      editor.putString("sid", sid);
      editor.commit();
      Log.d(TAG, "saveState() konci.");
   }
   
   /**
    * Joins the prefix, a space, then sid, dst and msg separated by semicolons, and strips Czech
    * diacritics from the whole result. With sid "ab", dst "123" and msg "Ahoj světe" the result is
    * "CODE 55500 ab;123;Ahoj svete". The 160 is only the buffer's starting capacity, not a length
    * limit.
    */
   public static String createSmsIdData() {
      StringBuffer buffer = new StringBuffer(160);
      buffer.append(PRSMS_TXT_ID);
      buffer.append(' ');
      buffer.append(sid).append(';');
      buffer.append(dst).append(';');
      buffer.append(msg);
      return Utils.removeDiacritics(buffer.toString());
   }
}
