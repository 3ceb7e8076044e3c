/*
 * Keeps the app's shared SMS and contact state as one lazily created instance with static lists,
 * and loads that state from the Android SMS, contacts and photo content providers. Callers get the
 * instance from getInstance() and must call init() once before any method that queries, because
 * the Context is only stored there. Contacts are cached in a map keyed by the reversed last nine
 * characters of a number, so conversations, unread messages and searches share one Contact object
 * per number. The isChanged flags gate the get* loaders, and DB writers record in onChangeType
 * what kind of change they made. Some writes run on short-lived background threads.
 */
package cz.calnora.oskarek.plus;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Data obsahuje kontakty, ikony a konverzace
 */
public final class Data {

    /**
     * Used in init() as the LIKE prefix of the addresses to move, giving the pattern
     * POSTMAN_PREFIX followed by "%". POSTMAN_NAME becomes the new address of those messages and
     * the display name of the contact added by addContactPostman().
     */
    public static final String POSTMAN_PREFIX = "991";
    public static final String POSTMAN_NAME = "Postm@n";
    /**
     * Tag pro debug
     */
    private static final String TAG = "Data";
    //Pomocne konstanty
    private static final String[] CONTACT_TYPE = {"", "Domů", "Mobil", "Práce", "Pracovní fax", "Domácí fax", "Pager"};
    public static boolean isVisibleConversations = false;
    public static boolean isVisibleMessages = false;
    public static boolean isVisibleUnread = false;
    /**
     * Prevod indexu v seznamu bran (poradi v getListGates) na id brany
     */
    public static final int[] INDEX2TYPE =
        {
            0, 2, 3, 5, 6, 7, 8, 1, 20, 21
        };
    /**
     * Prevod id brany na index v seznamu bran
     */
    public static final int[] TYPE2INDEX =
        {
            0, 7, 1, 2, 3, 0, 4, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 9
        };
    public Bitmap photoEmail;
    /**
     * Placeholder rows built in init(): msgNoUnread has id -1, msgMarkAll has id -2, and
     * msgNotFound keeps the default id 0.
     */
    public Message msgNoUnread;
    public Message msgMarkAll;
    public Message msgNotFound;
    //Adresa posledni zpravy v databazi
    public static String lastDbAddress = "";
    //Body posledni zpravy v databazi
    public static String lastDbBody = "";
    //Casovy udaj posledni zpravy v databazi
    public static long lastDbTime = 0;
    //Adresa posledni prijate zpravy
    public static String lastReceivedAddress = "";
    //Body posledni prijate zpravy
    public static String lastReceivedBody = "";
    /**
     * When true, getMessages() reloads listMessages from the DB. dbGetMessages() clears it again.
     */
    public static boolean isChangedMessages = false;
    /**
     * Seznam nalezenych zprav
     */
    public static List<Message> listMessagesSearched = null;
    public Bitmap photoDefault = null;
    //Udaje pro notifikaci
    static String tickerText;
    /**
     * Notification texts, filled by createNewMessageNotifyInfo() for one new message or by
     * createNotifyInfo() for the unread total.
     */
    static String contentTitle;
    static String contentText;
    static int unread;
    static long timeMilis;
    /**
     * Working copies made by getContacts(), getContactsStarred() and getContactsHistory().
     * Filtering or editing them leaves the cached source lists untouched.
     */
    public static List<Contact> tmpListContacts = null;
    public static List<Contact> tmpListContactsStarred = null;
    public static List<Contact> tmpListContactsHistory = null;
    /**
     * true -> seznam je potreba aktualizovat
     */
    public static boolean isChangedConversations = false;
    /**
     * true -> seznam neprectenych zprav je potreba aktualizovat
     */
    public static boolean isChangedMessagesUnread = false;
    //Definice udalosti pri zmene
    public static int ONCHANGETYPE_THIS0 = 0;
    /**
     * dbMoveMessages() records ONCHANGETYPE_THIS0. The single-row and single-conversation DB
     * writes record ONCHANGETYPE_THIS. init() resets the value to ONCHANGETYPE_ALL.
     */
    public static int ONCHANGETYPE_THIS = 1;
    public static int ONCHANGETYPE_ALL = 2;

    /**
     * Staticka instance tohoto objektu.
     */
    private static Data instance = null;
    /**
     * Static, like instance, so the body of init() runs once per process no matter how many times
     * or from where it is called.
     */
    private static boolean initialized = false;
    // Fotky kontaktu podle id fotky
    private static HashMap<Long, Bitmap> mapPhotos = null;
    /**
     * Seznam kontaktu
     */
    public static List<Contact> listContacts = null;
    // Kontakty podle klice z cisla
    private static HashMap<String, Contact> mapContacts = null;
    /**
     * Seznam hvezdickovanych kontaktu
     */
    public static List<Contact> listContactsStarred = null;
    /**
     * Seznam kontaktu z historie konverzaci
     */
    public static List<Contact> listContactsHistory = null;
    /**
     * seznam bran
     */
    private static List<Gate> listGates = null;
    /**
     * List konverzaci
     */
    public static List<Conversation> listConversations = null;
    //Seznam zprav z aktualni konverzace
    public static List<Message> listMessages = null;
    /**
     * Seznam neprectenych zprav
     */
    public static List<Message> listMessagesUnread = null;

    /**
     * Kind of the last change made through this class, so readers can choose how much to refresh.
     */
    public static int onChangeType = ONCHANGETYPE_ALL;
    //thread_id cilove konverzace pri presunu zprav
    private static long thread_id = 0;
    /**
     * Null until init() runs. Every provider query and every bitmap decode goes through it.
     */
    private Context context;
    int index_id = -1;
    int index_thread_id;
    int index_read;
    int index_date;
    int index_body;
    int index_type;
    int index_address;

    /**
     * Vrati jedinou instanci objektu, pripadne ji vytvori.
     */
    public static Data getInstance() {
        // Lazy creation without locking. Every later call returns the same object.
        if (instance == null) {
            instance = new Data();
        }
        return instance;
    }
    /**
     * Inicializace, probehne jen jednou.
     */
    public void init(Context context) {

        // Runs once. Later calls do nothing and keep the first Context.
        if (initialized == false) {

            Log.d(TAG, "init() zacina... (initialized=false)");

            this.context = context;

        // Načte store
            Store.load(this.context);

            // inicializuje SmileyParser
            SmileyParser.init(context);

        // Inicializace bitmap
            photoDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.contact);
            // Decoded before any contact is built, because unknown contacts and the Postm@n
            // contact take these bitmaps.
            photoEmail = BitmapFactory.decodeResource(context.getResources(), R.drawable.mail);

            // Store.load() has already run above, so this Store.postman flag, and Store.notify
            // below, reflect saved settings.
            if (Store.postman == true) {
            // Presun zprav Postm@n do jedne konverzace
                dbMoveMessages(POSTMAN_PREFIX + "%", POSTMAN_NAME);
            }

        // inicializace pomocnych zprav
            msgNoUnread = new Message();
            // msgNotFound reuses this same Contact below, so changing its fields affects both
            // placeholders.
            Contact tmpContact = new Contact();
            tmpContact.photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            tmpContact.display_name = "";
            tmpContact.display_type = "";
            msgNoUnread.id = -1;
            msgNoUnread.contact = tmpContact;
            msgNoUnread.display_date = "";
            msgNoUnread.display_time = "";
            msgNoUnread.display_body = "Žádná nepřečtená zpráva...";

            msgMarkAll = new Message();

            Contact tmpContact2 = new Contact();
            tmpContact2.photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            tmpContact2.display_name = "Označit vše";
            tmpContact2.display_type = "";
            msgMarkAll.id = -2;
            msgMarkAll.contact = tmpContact2;
            msgMarkAll.display_date = "";
            msgMarkAll.display_time = "";
            msgMarkAll.display_body = "Všechny zprávy se označí jako přečtené...\nKliknutím na zprávu se zobrazí příslušná konverzace.";

            msgNotFound = new Message();
            msgNotFound.contact = tmpContact;
            msgNotFound.display_date = "";
            msgNotFound.display_time = "";
            msgNotFound.display_body_searched = "Hledaný text nebyl nalezen...";

            // All three flags start true, so the first getConversations(), getMessages() and
            // getMessagesUnread() each read the DB.
            isChangedConversations = true;
            isChangedMessages = true;
            isChangedMessagesUnread = true;

            // The service is started only when notification is on and no instance exists yet,
            // which avoids a second start.
            if ((Store.notify == true) && (NotifyingService.instance == null)) {
            // spusti se NotifyingService (pokud jeste nebezi)
                NotifyingService.getInstance(this.context);
            }
            onChangeType = ONCHANGETYPE_ALL;

            initialized = true;

            Log.d(TAG, "init() konci.");
        } // initialized == false

    }
    /**
     * Přidá bránu do seznamu
     */
    private void addGate(int id, String name, String description, int resID) {
        // Needs the Context from init(), so getListGates() must not be called before init().
        Gate gate = new Gate();
        gate.id = id;
        gate.name = name;
        gate.description = description;
        gate.icon = BitmapFactory.decodeResource(context.getResources(), resID);

        listGates.add(gate);
    }
    /**
     * Vrátí seznam bran. Pokud seznam bran nebyl inicializován, provede to.
     */
    public List<Gate> getListGates() {
        if (listGates == null) {

            // The order of the addGate calls sets the list index that INDEX2TYPE and TYPE2INDEX
            // translate. For example, position 7 holds id 1, INDEX2TYPE[7] is 1 and TYPE2INDEX[1]
            // is 7. Type ids missing from the list map to index 0, the automatic gate.
            listGates = new ArrayList<Gate>();

            addGate(0, "Automaticky", "Vybere se nejvhodnější brána.", R.drawable.icon);
            addGate(2, "t-zones", "T-Mobile brána s registrací.", R.drawable.tm);
            addGate(3, "t-zones free", "T-Mobile anonymní brána.", R.drawable.tm);

            addGate(5, "Vodafone park", "Vodafone brána s registrací.", R.drawable.vf);
            addGate(6, "Vodafone free", "Vodafone anonymní brána.", R.drawable.vf);

            addGate(7, "1188.cz", "O2 brána s registrací.", R.drawable.o2);
            addGate(8, "1188.cz free", "O2 anonymní brána.", R.drawable.o2);

            addGate(1, "sms.sluzba.cz", "Levné a garantované SMS.", R.drawable.sluzbacz);

            addGate(20, "Aprílová SMS", "SMS s libovolným odesílatelem.", R.drawable.conv_smiley_happy);
            addGate(21, "Běžná SMS", "SMS dle vašeho tarifu.", R.drawable.mail);
        }

        return listGates;
    }
    /**
     *  Přidá kontakt Postm@n bez čísla s ikonou e-mailu.
     */
    private void addContactPostman() {
        Contact tmpContact;

        // The contact has an empty number and is stored under the key of its name. A lookup of
        // POSTMAN_NAME, the address given to moved messages, then finds it instead of creating an
        // unknown contact.
        tmpContact = new Contact();
        tmpContact.number = "";
        tmpContact.display_name = POSTMAN_NAME;
        tmpContact.display_type = "";
        tmpContact.photo = photoEmail;

        mapContacts.put(num2key(tmpContact.display_name), tmpContact);
    }

    /**
     * Saves the current list of contacts
     *
     * @return the current list of contacts
     */
    public Bundle saveContacts() {
        Bundle map;

        map = new Bundle();

        // Requires listContacts to be loaded. It writes three parallel arrays of equal length.
        // Photos, photo ids, keys and the starred flag are not saved.
        int siz = listContacts.size();
        String[] names = new String[siz];
        String[] numbers = new String[siz];
        int[] types = new int[siz];
        for (int i = 0; i < siz; i++) {
            Data.Contact contact = listContacts.get(i);
            names[i] = contact.display_name;
            numbers[i] = contact.number;
            types[i] = contact.type;
        }
        map.putStringArray("contactNames", names);
        map.putStringArray("contactNumbers", numbers);
        map.putIntArray("contactTypes", types);
        return map;
    }

    /**
     * Restores a list of contacts
     *
     * @param map the map returned by saveContacts
     */
    public void restoreContacts(Bundle map) {
        // The three arrays are parallel and come from saveContacts. Only name, number and type
        // survive; search is rebuilt from them for filterContacts, and photo and key stay unset.
        String[] names = map.getStringArray("contactNames");
        String[] numbers = map.getStringArray("contactNumbers");
        int[] types = map.getIntArray("contactTypes");
        Data.Contact contact;

        if (listContacts == null) {
            listContacts = new ArrayList<Contact>();
        } else {
            listContacts.clear();
        }
        // The length of names drives the loop, so numbers and types must have at least as many
        // entries.
        int siz = names.length;
        for (int i = 0; i < siz; i++) {
            contact = new Contact();
            contact.display_name = names[i];
            contact.number = numbers[i];
            contact.type = types[i];
            contact.search = (contact.display_name.toUpperCase()) + " " + contact.number;
            listContacts.add(contact);
        }

    }

    /**
     * Do an SQL query to get photos from the phone's db into a java map by photo id.
     *
     * @returns 0
     */
    public int dbGetPhotos() {
        Cursor sq;
        byte[] data;

        int columnDataIdx;
        int columnIdIdx;
        long photoId;

        Log.d(TAG, "dbGetPhotos()...");

        // The map is cleared rather than replaced, so any reference to it stays valid while it is
        // emptied and refilled.
        if (mapPhotos == null) {
            mapPhotos = new HashMap<Long, Bitmap>();
        } else {
            mapPhotos.clear();
        }

        ContentResolver resolver = context.getContentResolver();
        // Null projection and selection fetch every photo row. The column indexes are looked up by
        // name once, on the first row.
        Uri queryUri = Uri.parse("content://contacts/photos");
        sq = resolver.query(queryUri, null, null, null, null);
        if (sq != null) {

            if (sq.moveToFirst()) {

                columnDataIdx = sq.getColumnIndex("data");
                columnIdIdx = sq.getColumnIndex("_id");

                do {
                    data = sq.getBlob(columnDataIdx);
                    photoId = sq.getLong(columnIdIdx);

                    if ((data != null) && (data.length > 0)) {
                        BitmapFactory.Options opts;
                        opts = new BitmapFactory.Options();

                        // The first decode only fills outWidth and outHeight without allocating
                        // pixels, so the sample size can be chosen before the real decode.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, opts);

                        // zmensi fotku na nejvyse 96 bodu
                        opts.inSampleSize = 1;
                        // The loop halves both sides until neither exceeds 96. For a 400x300 photo
                        // it goes 200x150 with size 2, then 100x75 with size 4, then 50x37 with
                        // size 8, and decodes at one eighth.
                        while ((opts.outHeight > 96) || (opts.outWidth > 96)) {
                            opts.inSampleSize *= 2;
                            opts.outHeight /= 2;
                            opts.outWidth /= 2;
                        }

                        opts.inJustDecodeBounds = false;
                        // A null result, from data BitmapFactory cannot decode, is skipped, so
                        // that photo id stays out of the map.
                        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                        if (photo != null) {
                            mapPhotos.put(photoId, photo);
                        }
                    }
                } // while
                while (sq.moveToNext());

            } // if fromFirst

            sq.close();
        }

        Log.d(TAG, "dbGetPhotos() nacetlo " + mapPhotos.size() + " obrazku.");

        // Always returns 0, whether or not any photo was read.
        return 0;
    }

    /**
     * Do an SQL query to get photos from the DB for the contacts in mapContacts
     * and assign them to the contacts. */
    public void dbGetPhotosForContacts() {
        Cursor cp;
        byte[] data;

        long photoId;

        Log.d(TAG, "dbGetPhotosForContacts()...");

        // Created but not cleared here, so photos already decoded by dbGetPhotos() or an earlier
        // call are kept and not fetched again.
        if (mapPhotos == null) {
            mapPhotos = new HashMap<Long, Bitmap>();
        }

        // we try to avoid photos that already exist in mapPhotos
        // add photo ids to a Select statement
        String sSelection = "";
        Contact contact;
        // This is a live view of mapContacts, walked twice: once to build the query and once to
        // assign photos.
        Collection<Contact> cContacts = mapContacts.values();
        Iterator<Contact> itrContact = cContacts.iterator();

        while (itrContact.hasNext()) {
            contact = itrContact.next();
            photoId = contact.photoid;
            // Photo id 0 means the contact has no photo. Ids already in mapPhotos, including ids
            // cached earlier with photoDefault, are not asked for again.
            if ((photoId != 0) && (mapPhotos.containsKey(photoId) == false)) {
                if (sSelection.length() > 0) {
                    sSelection += " OR ";
                }
                // The selection grows to, for example, "(_id=12) OR (_id=40)". When no contact
                // needs a photo it stays empty and no query runs.
                sSelection += "(_id=" + photoId + ")";
            }
        } // while iterator
        if (sSelection.length() > 0) {

            String[] projection = {"_id", "data"};
            ContentResolver resolver = context.getContentResolver();
            Uri queryUri = Uri.parse("content://contacts/photos");

            // The projection fixes the column order, so column 0 is _id and column 1 is data
            // below.
            cp = resolver.query(queryUri, projection, sSelection, null, null);
            if (cp != null) {

                if (cp.moveToFirst()) {

                    do {
                        photoId = cp.getLong(0);
                        data = cp.getBlob(1);

                        if ((data != null) && (data.length > 0)) {
                            BitmapFactory.Options opts;
                            opts = new BitmapFactory.Options();

                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(data, 0, data.length, opts);

                            // zmensi fotku na nejvyse 96 bodu
                            opts.inSampleSize = 1;
                            while ((opts.outHeight > 96) || (opts.outWidth > 96)) {
                                opts.inSampleSize *= 2;
                                opts.outHeight /= 2;
                                opts.outWidth /= 2;
                            }

                            opts.inJustDecodeBounds = false;
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                            if (bitmap != null) {
                                mapPhotos.put(photoId, bitmap);
                                Log.d(TAG, "Z DB nacten obrazek id=" + photoId);
                            }
                        }
                    } // while
                    while (cp.moveToNext());

                } // if fromFirst

                cp.close();
            } // cp != null
        } // sSelection

        // For photoid add photo to contact
        itrContact = cContacts.iterator();
        while (itrContact.hasNext()) {
            contact = itrContact.next();
            // Only contacts without a photo are touched. A contact that already has a bitmap keeps
            // it.
            if (contact.photo == null) {
                Bitmap photo = mapPhotos.get(contact.photoid);
                if (photo != null) {
                    contact.photo = photo;
                } else {
                    contact.photo = photoDefault;
                    // photoDefault is cached under the missing id, including 0, so the next call
                    // neither queries that id nor repeats this branch for it.
                    mapPhotos.put(contact.photoid, photoDefault);
                }
            }
        } // while iterator

        Log.d(TAG, "dbGetPhotosForContacts() obsahuje " + mapPhotos.size() + " obrazku.");
    } // dbGetPhotosForContacts

    /** Do an SQL query to get all contacts with a number into listContacts.
     *
     * @returns 0 */
    public int dbGetContacts() {
        Cursor cr;

        Contact contact;

        Log.d(TAG, "dbGetContacts()...");

        // Requires listContacts to exist and mapPhotos to be filled, which getContacts() ensures
        // by creating the list and calling dbGetPhotos() first.
        if (mapContacts == null) {
            mapContacts = new HashMap<String, Contact>();
        }

        ContactAccessor contactAccessor = ContactAccessor.getInstance();

        // A null selection asks ContactAccessor for every contact. Columns are read by position:
        // name, number, starred, type, photo id, key.
        cr = contactAccessor.getContactCursor(this.context, null);

        if (cr != null) {

            if (cr.moveToFirst()) {
                do {
                    contact = new Contact();
                    contact.display_name = cr.getString(0);
                    contact.number = cr.getString(1);
                    contact.starred = cr.getInt(2);
                    contact.type = cr.getInt(3);
                    contact.photoid = cr.getLong(4);
                    contact.key = cr.getString(5);

                    // Rows without a number are dropped, so listContacts holds only contacts that
                    // can receive a message.
                    if (contact.number != null) {
                        // Type indexes outside CONTACT_TYPE give an empty label instead of an
                        // array index error.
                        contact.display_type = (contact.type >= 0 && contact.type < CONTACT_TYPE.length) ? CONTACT_TYPE[contact.type] : "";
                        contact.search = (contact.display_name.toUpperCase()) + " " + contact.number;
                        // Looks only in mapPhotos as filled by dbGetPhotos(). A contact without a
                        // photo there gets photoDefault.
                        contact.photo = mapPhotos.get(contact.photoid);
                        if (contact.photo == null) {
                            contact.photo = photoDefault;
                        }

                        listContacts.add(contact);
                    }
                }

                while (cr.moveToNext());

            } // if fromFirst

            cr.close();
        }

        // Of this method's contacts, only the Postm@n contact goes into mapContacts. The others
        // are added to listContacts only.
        addContactPostman();

        Log.d(TAG, "getContacts() nacetlo " + listContacts.size() + " cisel.");

        return 0;
    } // dbGetContacts (-void-)

    /** Do an SQL query to get the contacts matching the selection into mapContacts.
     *
     * @param sSelection      the selection, nothing is queried if empty */
    private void dbGetContacts(String sSelection) {
        Cursor cr;

        Contact contact;
        String sNaturalKey;

        Log.d(TAG, "dbGetContacts(" + sSelection + ") zacina...");

        if (mapContacts == null) {
            mapContacts = new HashMap<String, Contact>();
        }

        // Conversations moved to POSTMAN_NAME find their contact with the e-mail icon here.
        addContactPostman();

        // An empty selection skips the query, so only the Postm@n contact is added.
        if (sSelection.length() > 0) {

            ContactAccessor contactAccessor = ContactAccessor.getInstance();
            cr = contactAccessor.getContactCursor(this.context, sSelection);
            if (cr != null) {
                if (cr.moveToFirst()) {
                    do {
                        contact = new Contact();
                        contact.display_name = cr.getString(0);
                        contact.number = cr.getString(1);
                        contact.starred = cr.getInt(2);
                        contact.type = cr.getInt(3);
                        contact.photoid = cr.getLong(4);
                        contact.key = cr.getString(5);

                        if (contact.number != null) {
                            contact.display_type = (contact.type >= 0 && contact.type < CONTACT_TYPE.length) ? CONTACT_TYPE[contact.type] : "";
                            // Rows whose numbers share the same key overwrite each other, so the
                            // last one read wins.
                            sNaturalKey = num2key(contact.number);
                            mapContacts.put(sNaturalKey, contact);

                            Log.d(TAG, "Z DB nacten kontakt " + contact.number);
                        }
                    }

                    while (cr.moveToNext());

                } // if fromFirst

                cr.close();
            } // cr != null
        }
        Log.d(TAG, "dbGetContacts(" + sSelection + ") konci.");
    } // dbGetContacts (-sSelection-)

/**
* Klic kontaktu: nejvyse 9 poslednich znaku cisla v obracenem poradi.
*/
    private String num2key (String sNumber)
        {
        // Builds the key from the end of the number. "+420123456789" and "123456789" both give
        // "987654321", so a number with and without a country prefix maps to the same contact.
        // Numbers shorter than nine characters are reversed whole, and "" gives "".
        StringBuffer sb = new StringBuffer();
        int keylen, keyfrom;

        keylen = sNumber.length();
        // keyfrom is the index of the ninth character from the end, or 0 for short numbers.
        keyfrom = (keylen>9) ? (keylen-9) : 0;
        for(int i = keylen-1; i>=keyfrom; i--)
            {
            sb.append(sNumber.charAt(i));
            }
        return sb.toString();
        }

    /**
     * Kontakty, nactou se jen poprve
     */
    public void getContacts() {
        // The DB is read only while listContacts is null. Later calls reuse the cached list even
        // if the phone's contacts changed.
        if (listContacts == null) {
        // necacheovano
            listContacts = new ArrayList<Contact>();
            dbGetPhotos();
            dbGetContacts();
        }

        // A new copy on every call, so each caller gets its own list in tmpListContacts.
        tmpListContacts = new ArrayList<Contact>(listContacts);
    }

    /**
     * Hvezdickovane kontakty, vyberou se jen poprve
     */
    public void getContactsStarred() {
        int i;
        Contact tmpContact;

        // Built once from listContacts, so getContacts() must have run first. It keeps entries
        // whose starred value is exactly 1.
        if (listContactsStarred == null) {
        // necacheovano
            listContactsStarred = new ArrayList<Contact>();

            for (i = 0; i < listContacts.size(); i++) {
                tmpContact = listContacts.get(i);
                if (tmpContact.starred == 1) {
                    listContactsStarred.add(tmpContact);
                }

            }
        }
        tmpListContactsStarred = new ArrayList<Contact>(listContactsStarred);
    }

    /**
     * Kontakty z historie konverzaci
     */
    public void getContactsHistory() {
        int i;
        Contact tmpContact;
        Conversation tmpConversation;

        // The history list is rebuilt on every call, unlike the starred list.
        if (listContactsHistory == null) {
            listContactsHistory = new ArrayList<Contact>();
        } else {
            listContactsHistory.clear();
        }
        // Conversations are loaded here only when the list was never created. An existing but
        // stale list is used as it is.
        if (listConversations == null) {
            getConversations();
        }

        for (i = 0; i < listConversations.size(); i++) {
            tmpConversation = listConversations.get(i);
            tmpContact = tmpConversation.contact;
            // Skips contacts with an empty number or name, and contacts whose name equals their
            // number, which is how getContact() builds unknown numbers. What remains are
            // conversations with named contacts.
            if ((tmpContact.number.length() > 0) && (tmpContact.display_name.length() > 0)) {
                if (!tmpContact.number.equals(tmpContact.display_name)) {
                    listContactsHistory.add(tmpContact);
                }

            }
        }

        tmpListContactsHistory = new ArrayList<Contact>(listContactsHistory);
    }

    /**
     * Clears the target list, fills it from the source list and returns the same target object.
     * The source list is only read.
     */
    public List<Contact> filterContacts(List<Contact> listContactsNotFiltered, List<Contact> listContactsFiltered, String sFormSearch) {
        int i;
        Contact tmpContact;
        // Contact.search holds the upper-cased name plus the number, so upper-casing the query
        // makes names match regardless of case. For example, "604" matches any contact whose
        // number contains those digits.
        String sSearchUpper = sFormSearch.toUpperCase();

        listContactsFiltered.clear();
        for (i = 0; i < listContactsNotFiltered.size(); i++) {
            tmpContact = listContactsNotFiltered.get(i);
            if (tmpContact.search.indexOf(sSearchUpper) >= 0) {
                listContactsFiltered.add(tmpContact);
            }
        }
        return listContactsFiltered;
    }

    /**
     * Konverzace
     */
    public void dbGetConversations() {
        String[] projection;
        String selection, sortOrder;

        Cursor cc;

        Conversation tmpConversation;

        Log.d(TAG, "dbGetConversations() zacina...");

        // The list is cleared rather than replaced, so references held elsewhere see the new
        // content.
        if (listConversations == null) {
            listConversations = new ArrayList<Conversation>();
        } else {
            listConversations.clear();
        }
        if (mapContacts == null) {
            mapContacts = new HashMap<String, Contact>();
        }

        // A single projection entry carries several SQL expressions. Rows are then read by
        // position: thread_id, message count, sum of read flags, address, body, date.
        projection = new String[] {
          "thread_id, COUNT(*), SUM(read), address, body, date"
        };
        // GROUP BY se vklada pres selection
        selection = "0=0) GROUP BY (thread_id";
        sortOrder = "date DESC";

        cc = context.getContentResolver().query(Uri.parse("content://sms"), projection, selection, null, sortOrder);
        if (cc != null) {
            if (cc.moveToFirst()) {
                do {
                    tmpConversation = new Conversation();
                    tmpConversation.thread_id   = cc.getLong(0);
                    tmpConversation.count       = cc.getInt(1);
                    tmpConversation.read        = cc.getInt(2);
                    // An SMS row without an address gives null, read as the empty number.
                    tmpConversation.address     = cc.isNull(3) ? "" : cc.getString(3);

                    tmpConversation.snippet     = cc.getString(4);
                    tmpConversation.date        = cc.getLong(5);

                    // kontakt se priradi jen kdyz uz je nacteny
                    if (mapContacts.containsKey(num2key(tmpConversation.address)) == true) {
                        tmpConversation.contact = getContact(tmpConversation.address);
                    }

                    listConversations.add(tmpConversation);

                }

                while (cc.moveToNext());
            }
            cc.close();
        }

        // Cleared even when the cursor was null, so a failed query is not retried until the flag
        // is set again.
        isChangedConversations = false;
        Log.d(TAG, "dbGetConversations() nacetlo " + listConversations.size() + " konverzaci.");
    }

    /**
     * Selection pro kontakty konverzaci, ktere jeste nejsou nactene
     */
    private String getSelectionForConversation() {
        // Builds one OR-chain of LIKE clauses so all uncached conversation contacts are fetched in
        // one query.
        String ss = "";
        String sKeyName = ContactAccessor.getInstance().getKeyName();

        for (int i = 0; i < listConversations.size(); i++) {
            String sNumber = listConversations.get(i).address;
            // jen cisla, ktera jeste nejsou v mapContacts
            if ((sNumber.length() != 0) && (num2key(sNumber).charAt(0) >= '0') && (num2key(sNumber).charAt(0) <= '9') && (mapContacts.containsKey(num2key(sNumber)) == false)) {
                if (ss.length() > 0) ss += " OR ";
                // Doubling single quotes keeps the key a valid SQL string literal. The trailing %
                // makes it a prefix match on the key column named by ContactAccessor.
                ss += "(" + sKeyName + " LIKE '" + num2key(sNumber).replace("'", "''") + "%')";
                Log.d(TAG, "Je potreba zjistit kontakt  " + sNumber);
            }

        }
        return ss;
    } // getSelectionForConversation


    /**
     * Nacte konverzace a jejich kontakty, pokud se zmenily
     */
    public boolean getConversations() {
        int i;

        Conversation tmpConversation;

        String sSelection;
        boolean resOut = false;

        // Does nothing and returns false unless the flag is set. The steps must run in this order:
        // load conversations, build the selection from them, fetch the missing contacts, attach
        // contacts, then photos.
        if (isChangedConversations == true) {
            dbGetConversations();
            sSelection = getSelectionForConversation();
            // With an empty selection only the Postm@n contact is added, but the attach loop below
            // still runs.
            dbGetContacts(sSelection);

            for (i = 0; i < listConversations.size(); i++) {
                tmpConversation = listConversations.get(i);
                // fQueryDB is false because the batch query above already looked up every missing
                // number. Numbers still unknown get a contact built from the number without a
                // second query.
                tmpConversation.contact = getContact(tmpConversation.address, false);
            }

            // Pro jistotu... muze nastat ze foto kontaktu nebylo nacteno z DB
            dbGetPhotosForContacts();
            resOut = true;
        }

        return (resOut);
    } // getConversations (-void-)

    /**
     * Zpravy z konverzace
     */
    public void dbGetMessages(long thread_id) {
        String[] projection;
        String selection, sortOrder;

        Cursor cc;
        Message tmpMessage;

        Log.d(TAG, "getMessages(" + thread_id + ")...");

        if (listMessages == null) {
            listMessages = new ArrayList<Message>();
        } else {
            listMessages.clear();
        }

        projection = new String[] {
          "_id, body, date, read, type"
        };
        // The id is a long, so concatenating it cannot inject SQL.
        selection = "thread_id=" + thread_id;
        sortOrder = "date";

        // Looked up before the query. It may trigger getConversations() if the list was never
        // loaded, and null means the thread is not in listConversations.
        Conversation conversation = getConversation(thread_id);
        cc = context.getContentResolver().query(Uri.parse("content://sms"), projection, selection, null, sortOrder);
        if (cc != null) {
            if (cc.moveToFirst()) {
                do {
                    tmpMessage = new Message();
                    tmpMessage.id = cc.getLong(0);
                    tmpMessage.body = cc.getString(1);
                    tmpMessage.date = cc.getLong(2);
                    tmpMessage.read = cc.getInt(3);
                    tmpMessage.type = cc.getInt(4);
                    // mark mirrors the read state and is flipped later by markMessage(int,
                    // boolean).
                    tmpMessage.mark = (tmpMessage.read != 0);
                    // The thread's address, which a search in the thread shows with its contact.
                    tmpMessage.address = (conversation != null) ? conversation.address : "";

                    listMessages.add(tmpMessage);
                }

                while (cc.moveToNext());

            } // if fromFirst

            cc.close();
        }

        // Cleared after the reload, so the next getMessages() returns false until someone sets the
        // flag again.
        isChangedMessages = false;
        Log.d(TAG, "dbGetMessages() nacetlo " + listMessages.size() + " zprav.");
    }

    /**
     * Nacte zpravy z konverzace, pokud se zmenily
     */

public boolean getMessages(long thread_id)
    {
    boolean resOut = false;

    // The thread_id argument does not decide whether to reload. Switching to another thread must
    // also set isChangedMessages, or the previous thread's messages stay in listMessages.
    if (isChangedMessages == true)
        {
        dbGetMessages(thread_id);
        resOut = true;
        }

    return (resOut);
    }

    /**
     * Nacte posledni zpravu z inboxu
     */
    public void dbGetLastMessage() {
        String[] projection;
        String selection, sortOrder;
        Cursor cc;

        projection = new String[] {
          "address, body, date"
        };
        selection = null;
        // The LIMIT is appended through the sort order, so only the newest inbox row is read. With
        // an empty inbox the three static fields keep their old values.
        sortOrder = "date DESC LIMIT 0,1";

        cc = context.getContentResolver().query(Uri.parse("content://sms/inbox"), projection, selection, null, sortOrder);
        if (cc != null) {
            if (cc.moveToFirst()) {
                lastDbAddress = cc.getString(0);
                lastDbBody = cc.getString(1);
                lastDbTime = cc.getLong(2);
            }
            cc.close();
        }
        Log.d(TAG, "dbGetLastMessage(): address=" + lastDbAddress + " body=" + Utils.removeCRLF(lastDbBody) + " timestamp=" + lastDbTime);
    }

    /**
     * Vraci pocet neprectenych SMS v databazi
     */
    public int dbGetUnreadCount() {
        String[] projection;
        String selection;
        int count;

        Cursor cr;

        count = 0;
        projection = new String[] {
          "COUNT(*)"
        };
        // Counts unread rows across all SMS folders, not only the inbox. It returns 0 when the
        // cursor is null or empty.
        selection = "read=0";

        cr = context.getContentResolver().query(Uri.parse("content://sms"), projection, selection, null, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                count = cr.getInt(0);
            }
            cr.close();
        }
        return count;
    } // dbGetUnreadCount ()

    /**
     * Vrací všechny zprávy vyhovující hledanému textu
     */
    private List<Message> dbGetSearchedMessages(String searchedText) {
        String[] projection;
        String selection, sortOrder;
        String[] selectionArgs;

        Cursor cc;

        Message tmpMessage;
        List<Message> listMessagesSearched;

        listMessagesSearched = new ArrayList<Message>();

        projection = new String[] {
          "address, body, date"
        };

        // The text is bound as an argument, so quotes in it are safe. % and _ typed by the user
        // still act as LIKE wildcards.
        selection = "body LIKE ?";
        selectionArgs = new String[] {
          ("%" + searchedText + "%")
        };

        sortOrder = "date DESC";
        cc = context.getContentResolver().query(Uri.parse("content://sms"), projection, selection, selectionArgs, sortOrder);
        if (cc != null) {
            if (cc.moveToFirst()) {
                do {
                    tmpMessage = new Message();
                    tmpMessage.address = cc.getString(0);
                    tmpMessage.body = cc.getString(1);
                    tmpMessage.date = cc.getLong(2);

                    // display_body is filled here because getMessagesBySearch() marks the found
                    // text in it.
                    tmpMessage.display_body = SmileyParser.getInstance().addSmileySpans(tmpMessage.body);

                    listMessagesSearched.add(tmpMessage);

                }

                while (cc.moveToNext());

            }
            cc.close();
        }
        return listMessagesSearched;
    } // dbGetSearchedMessages

    /**
     * Naplni listMessagesSearched zpravami obsahujicimi hledany text
     */
    public void getMessagesBySearch(List<Message> listMessagesOriginal, String searchedText) {

        // A null list means a search of the whole SMS database. Otherwise only the given messages
        // are filtered in memory.
        if (listMessagesOriginal == null) {
        // databazova varianta
            listMessagesSearched = dbGetSearchedMessages(searchedText);

            for (int i = 0; i < listMessagesSearched.size(); i++) {
                Message tmpMessage = listMessagesSearched.get(i);
                tmpMessage.display_body_searched = Utils.findAndMarkText(tmpMessage.display_body, searchedText);

            }
        } else {
            CharSequence display_body;
            // It keeps only messages for which findAndMarkText returns non-null.
            listMessagesSearched = new ArrayList<Message>();

            for (int i = 0; i < listMessagesOriginal.size(); i++) {
                Message tmpMessage = listMessagesOriginal.get(i);
                display_body = tmpMessage.display_body;
                if (display_body == null) {
                    display_body = SmileyParser.getInstance().addSmileySpans(tmpMessage.body);
                }

                // Uses display_body when present, else a freshly parsed body, so the marked text
                // includes the smiley spans.
                tmpMessage.display_body_searched = Utils.findAndMarkText(display_body, searchedText);
                if (tmpMessage.display_body_searched != null) {
                    listMessagesSearched.add(tmpMessage);
                }

            } // for

        }
        // An empty result is replaced by the single msgNotFound placeholder, so
        // listMessagesSearched is never empty after this method.
        if (listMessagesSearched.size() == 0) {
            listMessagesSearched.add(msgNotFound);

        }
    }

    /**
     * Pro listMessages
     * @return index zpravy, -1 pokud neni nalezena
     */
    public int getMessageIndexOfConversation(long id) {
        // Linear search by message id. It returns -1 when listMessages holds no such id.
        for (int i = 0; i < listMessages.size(); i++) {
            if (listMessages.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pro listAll
     * @return vzdy -1
     * TODO
     */
    public int getMessageIndexOfAllMessages(long id) {
        return -1;
    }

    /**
     * Compares addresses exactly, not by num2key, so the same number written with and without a
     * prefix does not match.
     */
    private int getConversationIndex(String address) {
        for (int i = 0; i < listConversations.size(); i++) {
            if (listConversations.get(i).address.equals(address)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Naplni listMessagesUnread
     */
    public void dbGetUnreadMessages() {
        String[] projection;
        String selection, sortOrder;

        Cursor cr;

        Message tmpMessage;

        Log.d(TAG, "dbGetUnreadMessages() zacina...");

        if (listMessagesUnread == null) {
            listMessagesUnread = new ArrayList<Message>();
        } else {
            listMessagesUnread.clear();
        }

        projection = new String[] {
          "_id, address, body, date, type, thread_id"
        };
        // Only unread rows, newest first, with thread_id kept so a tap can open the matching
        // conversation.
        selection = "read=0";
        sortOrder = "date DESC";

        cr = context.getContentResolver().query(Uri.parse("content://sms"), projection, selection, null, sortOrder);
        if (cr != null) {
            if (cr.moveToFirst()) {
                do {
                    tmpMessage = new Message();
                    tmpMessage.id   = cr.getLong(0);
                    tmpMessage.address  = cr.getString(1);
                    tmpMessage.body = cr.getString(2);
                    tmpMessage.date = cr.getLong(3);
                    tmpMessage.type = cr.getInt(4);
                    tmpMessage.thread_id    = cr.getLong(5);

                    tmpMessage.display_body = SmileyParser.getInstance().addSmileySpans(tmpMessage.body);
                    // getDateAsString() sets Utils.last_date_status, so it must run right before
                    // date_status is copied. Getting the time after the date would still work, but
                    // another date call in between would not.
                    tmpMessage.display_time = Utils.getTimeAsString(tmpMessage.date);
                    tmpMessage.display_date = Utils.getDateAsString(tmpMessage.date);
                    tmpMessage.date_status = Utils.last_date_status;
                    // May query the contacts DB for each unknown number, since this uses the
                    // one-argument getContact().
                    tmpMessage.contact = getContact(tmpMessage.address);

                    listMessagesUnread.add(tmpMessage);

                }

                while (cr.moveToNext());

            } // if fromFirst

            cr.close();

        }
        Log.d(TAG, "dbGetUnreadMessages() nacetlo " + listMessagesUnread.size() + " neprectenych zprav.");
        isChangedMessagesUnread = false;
    } // dbGetUnreadMessages (-void-)

    /**
     * Nacte neprectene zpravy, pokud se zmenily
     */
    public boolean getMessagesUnread() {
        boolean resOut = false;

        // Reloads only when the flag is set and returns whether it did.
        if (isChangedMessagesUnread == true) {
            dbGetUnreadMessages();
            resOut = true;
        }

        return (resOut);
    }

    /**
     * Vrati kontakt k cislu, pripadne ho dohleda v DB; neznamy kontakt se vytvori z cisla
     */
    public Contact getContact(String sNumber, boolean fQueryDB) {
        // Finds the contact for a number by key. If asked, it first queries the DB for an uncached
        // key. When nothing is found it creates a placeholder with the number as name and
        // photoDefault, caches it and returns it, so the result is never null.
        Contact tmpContact = null;
        // An SMS row without an address gives null, taken as the empty number of a draft without
        // a recipient.
        if (sNumber == null) {
            sNumber = "";
        }
        String sNaturalKey = num2key(sNumber);

        if (mapContacts == null) {
            mapContacts = new HashMap<String, Contact>();
        }

        // Only uncached keys trigger a query, so each number is looked up in the DB at most once
        // while mapContacts lives.
        if ((fQueryDB) && (mapContacts.containsKey(sNaturalKey) == false)) {
            String sKeyName = ContactAccessor.getInstance().getKeyName();
            dbGetContacts("(" + sKeyName + " LIKE '" + sNaturalKey.replace("'", "''") + "%')");
        }

        if (sNumber != null) {
            tmpContact = mapContacts.get(sNaturalKey);
        }

        if (tmpContact == null) {
            // Kontakt nebyl nalezen, vytvori se z cisla
            tmpContact = new Contact();
            tmpContact.number = sNumber;
            tmpContact.display_name = sNumber;
            tmpContact.display_type = "";
            tmpContact.photo = photoDefault;

            // Caching the placeholder stops later calls from querying the DB again for the same
            // unknown number.
            mapContacts.put(sNaturalKey, tmpContact);
        }
        return tmpContact;
    } // getContact

    public Contact getContact(String sNumber) {
        return getContact(sNumber, true);
    } // getContact

    /**
     * Jmeno kontaktu k cislu, pokud neni znamo, vrati cislo
     */
    public String getNameByNumber(String phone) {
        Contact tmpContact;

        // Lookup only, with no DB query and no placeholder. It requires mapContacts to exist and
        // falls back to the number itself.
        tmpContact = mapContacts.get(num2key(phone));
        if (tmpContact != null) return tmpContact.display_name;
        else return phone;

    }

    /**
     * Upravi pocet prectenych zprav v konverzaci zpravy */
    public void markMessage(Message msg, boolean marking) {
        Conversation tmpConversation;
        // The conversation is located by the message's address, so msg.address must be set exactly
        // as in listConversations.
        int iConversation = getConversationIndex(msg.address);

        tmpConversation = listConversations.get(iConversation);
        // Updates the in-memory count only. For example, count 5 and read 3, marked as read, give
        // read 4 and display_unread "1".
        tmpConversation.read += ((marking) ? 1 : -1);
        tmpConversation.display_unread = String.valueOf(tmpConversation.count - tmpConversation.read);
    }

    /**
     * Oznaci zpravu v listMessages jako prectenou / neprectenou
     */
    public void markMessage(int iMessage, boolean marking) {
        Message tmpMessage;

        tmpMessage = listMessages.get(iMessage);
        // Changes only the cached message. The DB row is changed separately by dbMarkMessage().
        tmpMessage.read = (marking) ? 1 : 0;
        tmpMessage.mark = marking;
    }

    /**
     * Oznaci zpravu v DB
     @param value precteno / neprecteno
     */
    public void dbMarkMessage(long id, boolean value) {
        Log.d(TAG, "dbMarkMessage(" + id + "," + value + ") zacina...");

        // Recorded before the update, even if the provider call fails.
        onChangeType = ONCHANGETYPE_THIS;

        // The row is addressed through the inbox URI by its _id, so the selection is null.
        Uri uri = Uri.parse("content://sms/inbox/" + id);
        ContentValues newValues = new ContentValues();

        newValues.put("read", value);
        context.getContentResolver().update(uri, newValues, null, null);

        Log.d(TAG, "dbMarkMessage(" + id + "," + value + ") konci.");
    }

    /**
     * Oznaci vsechny zpravy v inboxu
     @param value precteno / neprecteno
     */
    public void dbMarkAllMessage(boolean value) {
        Log.d(TAG, "dbMarkAllMessage(" + value + ") zacina...");

        onChangeType = ONCHANGETYPE_THIS;

        Uri newUri = Uri.parse("content://sms/inbox/");
        ContentValues newValues = new ContentValues();

        // The update only touches rows in the opposite state, so a true value changes only rows
        // with read=0, and the provider reports only real changes.
        newValues.put("read", value);

        // meni se jen zpravy s opacnym stavem
        if (value == true) {
            context.getContentResolver().update(newUri, newValues, "read=?", new String[] {
                            "0"
                          });
        } else {
            context.getContentResolver().update(newUri, newValues, "read=?", new String[] {
                            "1"
                          });
        }
        Log.d(TAG, "dbMarkAllMessage(" + value + ") konci.");
    }

    /**
     * Presune zpravy z adresy oldNumber (muze obsahovat %) k adrese newNumber
     */
    public int dbMoveMessages(String oldNumber, String newNumber) {

        // Moves every message matching oldNumber to newNumber and, when one is known, into a
        // single target thread. It returns the number of rows the provider updated.
        int iRes = 0;
        Cursor iCursor;
        String selection, sortOrder, where;

        Log.d(TAG, "dbMoveMessages(" + oldNumber + " -> " + newNumber + ") zacina...");

        String[] projection = {
          "thread_id"
        };

        selection = "address=?";

        // The LIMIT inside the sort order picks the highest thread id that already uses newNumber.
        sortOrder = "thread_id DESC LIMIT 0,1";
        iCursor = context.getContentResolver().query(Uri.parse("content://sms"), projection, selection, new String[] {
                        newNumber
                      }, sortOrder);
        if (iCursor != null) {
            if (iCursor.moveToFirst()) {
                // thread_id is static and is kept when the query returns no row. In that case the
                // value from an earlier call is reused, or, if it is still 0, the newest thread of
                // the messages to be moved is taken below, so that they all end in one thread.
                thread_id = iCursor.getLong(0);
            }
            iCursor.close();
        }
        // If no thread exists for newNumber yet, the newest inbox thread among the messages being
        // moved becomes the target.
        if (thread_id == 0) {
            iCursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), projection, "address LIKE ?", new String[] {
                            oldNumber
                          }, sortOrder);
            if (iCursor != null) {
                if (iCursor.moveToFirst()) {
                    thread_id = iCursor.getLong(0);
                }
                iCursor.close();
            }
        }

        onChangeType = ONCHANGETYPE_THIS0;

        Uri uri = Uri.parse("content://sms/inbox");
        ContentValues cv = new ContentValues();
        cv.put("address", newNumber); //Set destination address
        // With no thread found, thread_id stays unset and only the address changes.
        if (thread_id != 0) {
            cv.put("thread_id", thread_id); //Set destination thread_id
        }

        // A % in oldNumber switches to LIKE. Otherwise it matches exactly, so a literal % in a
        // real address is never matched exactly. The "(0=0) AND" only prefixes an always-true
        // term.
        if (oldNumber.contains("%")) {
        // s wildcardy
            where = "(0=0) AND (address LIKE ?)";
        } else {
        // presna adresa
            where = "address=?";
        }
        // Only inbox rows are moved. Sent messages to the same address keep their old address.
        iRes = context.getContentResolver().update(uri, cv, where, new String[] {
                        oldNumber
                      });

        Log.d(TAG, "dbMoveMessages(" + oldNumber + " -> " + newNumber + ") konci, zmeneno zaznamu: " + iRes);

        return iRes;
    }

    /**
     * Upravi zpravu v listMessages
     * @param iMessage
     * @param address
     * @param body
     */
    public void updateMessage(int iMessage, String address, String body) {
        Message tmpMessage;

        // Updates the cached copy only. dbUpdateMessage() writes the DB.
        tmpMessage = listMessages.get(iMessage);

        tmpMessage.address = address;
        tmpMessage.body = body;
        tmpMessage.display_body = SmileyParser.getInstance().addSmileySpans(body);
        // May query contacts for the new address through getContact() with the DB lookup on.
        tmpMessage.contact = getContact(address);
    }

    /**
     * Upravi adresu a text zpravy v DB
     */
    public void dbUpdateMessage(long id, String address, String body) {
        Log.d(TAG, "dbUpdateMessage(" + id + ")...");

        onChangeType = ONCHANGETYPE_THIS;

        // Uses the general sms URI by id, so the row is found in whatever folder it is in.
        Uri uri = Uri.parse("content://sms/" + id);

        ContentValues newValues = new ContentValues();
        newValues.put("address", address);
        newValues.put("body", body);

        context.getContentResolver().update(uri, newValues, null, null);

        Log.d(TAG, "dbUpdateMessage(" + id + ").");
    }

    /**
     * Oznaci konverzaci v listConversations jako prectenou
     */
    public void markConversation(int iConversation, boolean value) {
        Conversation tmpConversation;

        tmpConversation = listConversations.get(iConversation);
        // Always marks the whole conversation as read by making read equal to count, and clears
        // the unread label shown for it.
        tmpConversation.read = tmpConversation.count; //Oznacit konverzaci jako prectenou
        tmpConversation.display_unread = "";
    }

    /**
     * Oznaci zpravy konverzace v DB
     @param value precteno / neprecteno
     */
    public void dbMarkConversation(long thread_id, boolean value) {
        Log.d(TAG, "dbMarkConversation(" + thread_id + "," + value + ")...");

        onChangeType = ONCHANGETYPE_THIS;

        // The conversations URI selects all messages of one thread, and read=? limits the change
        // to those in the opposite state.
        Uri uri = Uri.parse("content://sms/conversations/" + thread_id);
        ContentValues newValues = new ContentValues();

        newValues.put("read", value);

        // meni se jen zpravy s opacnym stavem
        if (value == true) {
            context.getContentResolver().update(uri, newValues, "read=?", new String[] {
                            "0"
                          });
        } else {
            context.getContentResolver().update(uri, newValues, "read=?", new String[] {
                            "1"
                          });
        }

        Log.d(TAG, "dbMarkConversation(" + thread_id + "," + value + ").");
    }

    /**
     * Smaze konverzaci z DB
     */
    public void dbRemoveConversation(long id) {
        onChangeType = ONCHANGETYPE_THIS;

        // Deletes every message of the thread. The cached lists are not changed here.
        Uri uri = Uri.parse("content://sms/conversations/" + id);
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Odebere zpravu z listMessages
     */
    public void removeMessage(int iMessage) {
        // Removes the cached row only and flags conversations for reload. The DB is not touched.
        listMessages.remove(iMessage);
        isChangedConversations = true;
    }

    /**
     * Smaze zpravu z DB a znovu nacte konverzace
     */
    public void removeMessage(long id) {
        dbRemoveMessage(id);
        // The reload runs right away through getConversations, so new conversations get their
        // contacts and photos too.
        isChangedConversations = true;
        getConversations(); //Je potreba to aktualizovat
    }

    /**
     * Smaze zpravu z DB
     */
    public void dbRemoveMessage(long id) {
        onChangeType = ONCHANGETYPE_THIS;

        // Deletes by _id from any SMS folder.
        Uri uri = Uri.parse("content://sms/" + id);
        context.getContentResolver().delete(uri, null, null);
    }

    ///////////////////////
    // Operace s DB ve vlaknech
    public void runThreadDbRemoveConversation(long id) {
        // Each call starts its own thread, so the caller returns before the DB write ends and
        // calls are not ordered against each other.
        new ThreadDbRemoveConversation(id);
    }

    public void runThreadDbMarkMessages(long thread_id) {
        new ThreadDbMarkMessages(thread_id);
    }

    public void runThreadDbMarkMessage(long id, boolean value) {
        new ThreadDbMarkMessage(id, value);
    }

    public void runThreadDbRemoveMessage(long id) {
        new ThreadDbRemoveMessage(id);
    }

    public void runThreadDbUpdateMessage(long id, String address, String body) {
        new ThreadDbUpdateMessage(id, address, body);
    }

    /**
     * Konverzace podle cisla
     */
    public Conversation getConversation(String address) {
        int i;
        Conversation tmpConversation, ret;
        Contact tmpContact;

        // Matches by num2key on both sides, so different formats of the same number find the same
        // conversation.
        String addr = num2key(address);

        if (listConversations == null) {
            getConversations();
        }

        ret = null;
        // The loop stops at the first match. The ret == null condition ends it early.
        for (i = 0; ((i < listConversations.size()) && (ret == null)); i++) {
            tmpConversation = listConversations.get(i);
            tmpContact = tmpConversation.contact;
            if (tmpContact == null) {
                // A conversation without a contact is resolved here, which can query the DB and
                // caches the result in mapContacts, though not in the conversation itself.
                tmpContact = getContact(tmpConversation.address);
            }
            // Compares using the contact's number, which for the Postm@n contact is empty, so such
            // conversations never match here.
            String a = num2key(tmpContact.number);
            if (addr.equals(a)) {
                ret = listConversations.get(i);
            }

        }
        return ret;
    }

    /**
     * Konverzace podle thread_id
     */
    public Conversation getConversation(long thread_id) {
        int i;
        Conversation ret;

        if (listConversations == null) {
            getConversations();
        }

        ret = null;

        // Linear search that returns the first conversation with this thread_id, or null.
        for (i = 0; ((i < listConversations.size()) && (ret == null)); i++) {
            if (thread_id == listConversations.get(i).thread_id) {
                ret = listConversations.get(i);
            }
        }

        return ret;
    }

    public void createNewMessageNotifyInfo(String address, String body) {
        // Needs mapContacts loaded because getNameByNumber() reads it without null checks. Unknown
        // numbers appear as the raw number.
        String tmpName = Data.getInstance().getNameByNumber(address);
        Data.tickerText = "SMS od " + tmpName + ": " + body;
        Data.contentTitle = tmpName;
        Data.contentText = body;
        Data.timeMilis = System.currentTimeMillis();
    }

    public void createNotifyInfo() {
        // Runs a COUNT query. It leaves tickerText as last set by createNewMessageNotifyInfo().
        Data.unread = dbGetUnreadCount();
        Data.contentTitle = "SMS";
        Data.contentText = "Nepřečtené zprávy: " + Data.unread;
        Data.timeMilis = System.currentTimeMillis();
    }

    /**
     * Nazev zvuku podle URI
     */
    public String dbGetSoundName(String sndUri) {

        Uri systemUri;
        int columnIndex;
        String outSoundName;

        // The default label is returned when the URI gives no row or the row has no title column.
        outSoundName = "výchozí";
        systemUri = Uri.parse(sndUri);

        ContentResolver resolver = this.context.getContentResolver();
        Cursor c = resolver.query(systemUri, null, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                columnIndex = c.getColumnIndex("title");
                if (columnIndex >= 0) {
                    outSoundName = c.getString(columnIndex);
                }
            }
            c.close();
        }

        return outSoundName;
    }

    // Ulozi SMS do databaze, type 1 (inbox), type 2 (sent)
    public int dbAddMessage(String address, String body, int type) {
        int iError;
        ContentValues values;

        iError = 0;

        // Recorded before the insert, even if it then fails.
        onChangeType = ONCHANGETYPE_THIS;

        values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("type", type);
        // Any exception from the provider is caught and reported as return value 1. Success
        // returns 0.
        try {
            context.getContentResolver().insert(Uri.parse("content://sms"), values);
        } catch (Exception e) {
            iError = 1;
            Log.d(TAG, "Chyba u ukladani SMS: " + e);
        }

        return iError;
    }

    /**
     * One contact number. A person with several numbers appears as several Contact objects, one
     * per number.
     */
    public class Contact {
        Bitmap photo;
        long photoid;
        String key;
        String number;
        String display_name;
        int type;
        int starred; //Favorite or not
        String display_type;
        // velkymi pismeny jmeno a cislo pro hledani
        String search;

        @Override
        public String toString() {
            return "Contact [photo=" + photo + ", display_name=" + display_name + ", type=" + type + ", starred=" + starred + ", number=" + number + "]";
        }
    }

    public class Message {
        long date;
        String body;
        int read;
        long thread_id;
        int type;
        long id;
        String address;
        Contact contact;
        String display_date;
        String display_time;
        CharSequence display_body;
        CharSequence display_body_searched;
        boolean mark = false;
        int date_status;
        int delivery_status;

        /**
         * Recomputes the date text when date_status is nonzero, then stores the new status from
         * Utils, and returns the date and time joined by a space.
         */
        public String getDisplayDatetime() {
            if (date_status != 0) {
                display_date = Utils.getDateAsString(date);
                date_status = Utils.last_date_status;
            }
            return (display_date + " " + display_time);
        }

    @Override
        public String toString() {
            return "Message [date=" + date + ", body=" + body + ", read=" + read + ", type=" + type + ", id=" + id + ", address=" + address + "]";
        }
    }

    /**
     * One SMS gate in getListGates(). The id is the gate type that TYPE2INDEX translates.
     */
    public class Gate {
        int id;
        String name;
        String description;
        Bitmap icon;
    }

    public class ContactPhoto {
        long id;
        Bitmap photo;
        byte[] data;

        @Override
        public String toString() {
            return "ContactPhoto [data=" + data + ", id=" + id + ", photo=" + photo + "]";
        }
    }

    /**
     * Pro listConversations
     * */
    public class Conversation
        {
        /**
         * One row of the grouped SMS query. Count is the number of messages and read the sum of
         * their read flags, so count minus read gives the unread number.
         */
        long thread_id;
        String display_count;

        Contact contact;
        int count, read;
        String address;
        String snippet;
        long date;
        String display_date;
        String display_time;
        int date_status;

        // pocet neprectenych zprav
        String display_unread;
        CharSequence display_snippet;

        /**
         * Same date refresh rule as Message.getDisplayDatetime().
         */
        public String getDisplayDatetime()
            {
            if (date_status!=0)
                {
                display_date=Utils.getDateAsString(date);
                date_status=Utils.last_date_status;
                }

            return (display_date + " " + display_time);
            }
        }

    /**
     * Each thread class starts itself in its constructor and makes one DB call in run(). The
     * object is not kept, so the work cannot be joined or cancelled.
     */
    public class ThreadDbRemoveMessage extends Thread
        {
        long id;

        ThreadDbRemoveMessage(long id)
            {
            this.id = id;
            // start() in the constructor means the thread may run before the constructor has
            // returned. The fields are set first for that reason.
            start();
            }

        @Override
        public void run()
            {
            Data.getInstance().dbRemoveMessage(id);
            }
        }

    public class ThreadDbRemoveConversation extends Thread {
        long id;

        ThreadDbRemoveConversation(long id) {
            this.id = id;
            start();
        }

        @Override
        public void run() {
            // Uses the enclosing instance directly, while ThreadDbRemoveMessage goes through
            // getInstance(). Both reach the same object once getInstance() has created it.
            Data.this.dbRemoveConversation(id);
        }
    }

    public class ThreadDbUpdateMessage extends Thread {
        long id;

        String address;
        String body;

        ThreadDbUpdateMessage(long id, String address, String body) {
            this.id = id;
            this.address = address;
            this.body = body;

            start();
        }

        @Override
        public void run() {
            Data.getInstance().dbUpdateMessage(id, address, body);
        }
    }

    /**
     * Oznaci konverzaci jako prectenou ve vlakne
     */
    public class ThreadDbMarkMessages extends Thread {

        long thread_id;

        ThreadDbMarkMessages(long thread_id) {
            this.thread_id = thread_id;
            start();
        }

        @Override
        public void run() {
            // Always marks as read. The flag is not passed in.
            dbMarkConversation(thread_id, true);
        }
    } // ThreadDbMarkMessages

    /**
     * Oznaci zpravu ve vlakne
     */
    public class ThreadDbMarkMessage extends Thread {
        long id;
        boolean read;

        ThreadDbMarkMessage(long id, boolean read) {
            this.id = id;
            this.read = read;
            start();
        }

        @Override
        public void run() {
            // Runs dbMarkMessage() off the caller's thread, so onChangeType is set only when this
            // thread runs.
            dbMarkMessage(id, read);
        }
    } // ThreadDbMarkMessage
}
