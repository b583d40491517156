// Stand-in for the phone's text-message store (authority "sms", Telephony.Sms), which belongs to
// the phone and not to the app: the launcher's phone registers it. One SQLite table with only the
// columns that the app reads and selects on; content://sms holds every message, content://sms/inbox
// (and the other boxes) those of one type. Queries run as given; a message stored without a thread
// joins its address's thread, and without a date gets the clock's time.
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;

import java.util.Arrays;

public class SmsProvider extends ContentProvider {
    /** The boxes by message type (Telephony.Sms.MESSAGE_TYPE_INBOX is 1, and so on). */
    private static final String[] BOXES = {"", "inbox", "sent", "draft", "outbox", "failed", "queued"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                + " body TEXT, date INTEGER, type INTEGER)");
        return true;
    }

    /** The message type of a box's address, or 0 for all messages. */
    private static int box(Uri uri) {
        return uri.getPathSegments().isEmpty() ? 0 : Math.max(0, Arrays.asList(BOXES).indexOf(uri.getPathSegments().get(0)));
    }

    /** The selection, limited to the box of the address. */
    private static String where(Uri uri, String selection) {
        if (box(uri) == 0) return selection;
        return Telephony.Sms.TYPE + "=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    /** The selection's arguments, after the box's type if the address names one. */
    private static String[] whereArgs(Uri uri, String[] args) {
        if (box(uri) == 0) return args;
        String[] all = new String[args == null ? 1 : args.length + 1];
        all[0] = String.valueOf(box(uri));
        if (args != null) System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor found = db.query("sms", projection, where(uri, selection), whereArgs(uri, args), null, null, sortOrder);
        found.setNotificationUri(getContext().getContentResolver(), uri);
        return found;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (box(uri) != 0) row.put(Telephony.Sms.TYPE, box(uri));
        if (!row.containsKey(Telephony.Sms.DATE)) row.put(Telephony.Sms.DATE, System.currentTimeMillis());
        if (!row.containsKey(Telephony.Sms.THREAD_ID)) {
            try (Cursor thread = db.rawQuery("SELECT IFNULL((SELECT thread_id FROM sms WHERE address=? LIMIT 1),"
                    + " (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))", new String[]{row.getAsString(Telephony.Sms.ADDRESS)})) {
                thread.moveToFirst();
                row.put(Telephony.Sms.THREAD_ID, thread.getLong(0));
            }
        }
        long id = db.insert("sms", null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int deleted = db.delete("sms", where(uri, selection), whereArgs(uri, args));
        if (deleted > 0) getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int updated = db.update("sms", values, where(uri, selection), whereArgs(uri, args));
        if (updated > 0) getContext().getContentResolver().notifyChange(uri, null);
        return updated;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
