package com.rentavik.clinical.database.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.loader.CursorLoader;
import com.rentavik.clinical.profile.ContactInfo;
import com.rentavik.clinical.util.AppLogger;

/**
 * Loader callbacks that copy every device contact into the user repository. The load result
 * carries only the number of contacts stored, never a Cursor.
 */
public final class ContactSyncLoader implements androidx.loader.app.LoaderManager.LoaderCallbacks {

    private Context context;
    public Callback callback;

    public static int limit = 100;
    /**
     * Built once, when the class is initialised, so assigning limit later leaves this at " LIMIT
     * 100".
     */
    public static final String limitClause = " LIMIT " + limit;

    public ContactSyncLoader(Context context) {
        this.context = context;
    }

    @Override
    public final androidx.loader.content.Loader<CursorLoader.CursorResult> onCreateLoader(int id, android.os.Bundle args) {
        CursorLoader cursorLoader = new CursorLoader(context) {
            @Override
            public final Object loadSnapshot() {
                // The count is boxed into the result's cursor field, so readers must unbox it as a
                // Long and not cast it to a Cursor.
                long i = fetchContacts();
                CursorResult result = new CursorResult();
                result.cursor = i;
                return result;
            }

            // No observer is registered here, so contact changes do not refresh the snapshot
            // through these hooks.
            @Override
            public final void registerObserver(ContentObserver contentObserver) {
            }

            @Override
            public final void unregisterObserver(ContentObserver contentObserver) {
            }
        };
        return cursorLoader;
    }

    // Set to stop a running fetch after the current contact
    public boolean stopRequested;

    /**
     * Stores every device contact with its phone numbers and e-mails in the user repository.
     *
     * @return number of contacts stored
     */
    public final long fetchContacts() {
        // Counts stored contacts; this is not a contact id.
        long id = 0L;
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                do {
                    // The contact id becomes the title and is the selection argument for the phone
                    // and e-mail lookups.
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.title = contactId;
                    contactInfo.name = name;

                    // HAS_PHONE_NUMBER is read as a string and parsed, and phones are queried only
                    // when it is above 0. E-mails are queried for every contact.
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{contactId}, null);
                        if (pCur != null) {
                            if (pCur.moveToFirst()) {
                                do {
                                    String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    contactInfo.phones.add(phoneNo);
                                } while (pCur.moveToNext());
                            }
                            pCur.close();
                        }
                    }

                    Cursor emailCur = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{contactId}, null);
                    if (emailCur != null) {
                        if (emailCur.moveToFirst()) {
                            do {
                                String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                contactInfo.emails.add(email);
                            } while (emailCur.moveToNext());
                        }
                        emailCur.close();
                    }

                    // Each contact is saved before stopRequested is checked, so a stop keeps every
                    // contact saved so far.
                    DailyRoundApplication.getInstance().getUserRepository().saveState(contactInfo, false);
                    id++;

                    AppLogger.debug("ABCD:Fetch count:" + id);

                } while (cursor.moveToNext() && !stopRequested);
            }
            // The stop request is cleared only when the contacts query returned a cursor. If it
            // returned null, the flag stays set for the next run.
            stopRequested = false;
            cursor.close();
        }
        return id;
    }

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        long l = (Long) ((CursorLoader.CursorResult) data).cursor;
        AppLogger.debug("ABCD:Load finished called");
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Runs the whole fetch on the calling thread, then notifies the callback even when no contact
     * was stored.
     */
    public final void finishLoad() {
        Long count = fetchContacts();
        AppLogger.debug("ABCD:Load finished called");
        if (callback != null) {
            count.longValue();
            callback.onDone();
        }
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {

    }


    /**
     * Told that a fetch finished; the count is not passed.
     */
    public interface Callback {
        void onDone();
    }

}
