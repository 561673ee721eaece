/*
 * Shares a contact as plain text through the system share sheet: one line for the display name,
 * then one line per contact detail. The two cursor-based overloads read the name and details from
 * either the local or the Phonelix contact store. Both then hand off to the overload that takes a
 * ready list.
 */
package cz.branelix.android.phonelix.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.contacts.local.LocalContactManager;

import java.util.ArrayList;

public class ContactShare {
    public static void shareContact(Context context, LocalContactManager phoneContactManager, int contactID) {
        Cursor cursor = phoneContactManager.getContacts(contactID);
        try {
            // Only the first row is used; the cursor is closed in finally even when reading fails.
            cursor.moveToFirst();

            String userName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            ArrayList<ContactInformation> info = phoneContactManager.getContactInformation(cursor);

            shareContact(context, userName, info);
        } finally {
            cursor.close();
        }
    }

    public static void shareContact(Context context, PhonelixContactsManager phonelixContactsManager, String phonelixContactID) {
        Cursor cursor = phonelixContactsManager.getContactByContactID(phonelixContactID);
        try {
            cursor.moveToFirst();
            String uerName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            ArrayList<ContactInformation> info = phonelixContactsManager.getContactInformation(cursor, false);

            shareContact(context, uerName, info);
        } finally {
            cursor.close();
        }
    }

    public static void shareContact(Context context, String userName, ArrayList<ContactInformation> info) {
        // For the name Ann with details a@b and 123, the text is Ann, a@b and 123, each followed
        // by a newline.
        String textToShare = userName + "\n";
        for (ContactInformation i : info) {
            textToShare = textToShare + (i.getData() + "\n");
        }

        shaperContact(context, textToShare);
    }

    public static void shaperContact(Context context, String textToShare) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // NEW_TASK allows the activity to be started from a context that is not an Activity.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }
}
