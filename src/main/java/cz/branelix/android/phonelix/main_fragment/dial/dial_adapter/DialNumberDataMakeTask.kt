/*
 * Builds the rows for the dial list off the main thread from a query string passed as the first
 * parameter. An empty query gives up to 30 distinct numbers from calls logged in the last seven
 * days. A non-empty query gives matching cloud contacts first and then, when contact permission is
 * granted, matching local contacts, skipping any number already in the list. Unless the task has
 * been cancelled, the finished list goes to onShowRecyclerView, which subclasses implement.
 */
package cz.branelix.android.phonelix.main_fragment.dial.dial_adapter

import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract

import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager
import cz.branelix.android.phonelix.contacts.local.LocalContactManager
import cz.branelix.android.phonelix.database.CallDatabase
import cz.branelix.android.phonelix.other.Log
import cz.branelix.android.phonelix.other.PhonelixPermision
import cz.branelix.android.phonelix.wp.WpServicesTask

abstract class DialNumberDataMakeTask(val context: Context) : WpServicesTask<String, Void, ArrayList<DialContactUser>>() {

    private val TAG = "DialNumberDataMakeTask"

    /**
     * These helpers are created when the task is constructed, before doInBackground runs.
     */
    private val callDatabase = CallDatabase(context)
    private val phonelixContactManager = PhonelixContactsManager(context)
    private val localContactManager = LocalContactManager(context)

    override fun doInBackground(vararg params: String): ArrayList<DialContactUser> {
        // initWpService is called before any query runs.
        initWpService(context)
        // At least one parameter is required; a null or empty first parameter selects the
        // recent-calls list.
        return if (params[0].isNullOrEmpty()) {
            createDefaulResult()
        } else {
            createSearchAbleResult(params[0])
        }
    }


    private fun createDefaulResult(): ArrayList<DialContactUser> {
        val result = arrayListOf<DialContactUser>()
        val today = System.currentTimeMillis()
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in Int before it is
        // subtracted from the Long timestamp.
        val predTydnem = today - (1 * 7 * 24 * 60 * 60 * 1000)

        val cursor = callDatabase.getData(predTydnem)
        if (cursor != null) {

            // The loop ends at the end of the cursor, on cancellation, or at 30 entries;
            // duplicates do not count toward the 30.
            while (cursor.moveToNext() && !isCancelled && result.size < 30) {
                val item = createDefaulDialContact(cursor)
                if (!containsNumber(item.number, result)) {
                    result.add(item)
                }
            }
            cursor.close()
        }
        return result
    }

    private fun createSearchAbleResult(number: String): ArrayList<DialContactUser> {
        val result = arrayListOf<DialContactUser>()
        // serarch string in phonelix
        val phonelixCursor = phonelixContactManager.getContactSearchingNumber(number)
        if (phonelixCursor != null) {
            // Cloud matches are added first, so a local contact with the same number string is
            // skipped later.
            while (phonelixCursor.moveToNext() && !isCancelled) {
                val item = createDialContactUser(phonelixCursor)
                if (!containsNumber(item.number, result)) {
                    result.add(item)
                }
            }
            phonelixCursor.close()
        }
        // search local contacts

        if (PhonelixPermision.checkContactListPermision(context)) {
            val localCursor = localContactManager.getNumberCursorSearchingNumberLocal(number)
            if (localCursor != null) {
                while (localCursor.moveToNext() && !isCancelled) {
                    // Each phone row gives a contact id and a number, and the contact row for that
                    // id supplies the name and photo.
                    val id = localCursor.getInt(localCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))
                    val localNumber = localCursor.getString(localCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    val contactUserCursor = localContactManager.getContacts(id)
                    if (contactUserCursor != null && contactUserCursor.moveToFirst()) {
                        if (!containsNumber(localNumber, result)) {
                            result.add(createDialContactUser(contactUserCursor, localNumber))
                        }
                    }
                    // The contact cursor is closed whether or not moveToFirst succeeded.
                    contactUserCursor?.close()

                }
                localCursor.close()
            }
        }


        return result
    }

    override fun onPostExecute(result: ArrayList<DialContactUser>) {
        super.onPostExecute(result)
        // A cancelled task drops its result, so a stale search does not overwrite the list.
        if (!isCancelled) {
            onShowRecyclerView(result)
        }
    }

    abstract fun onShowRecyclerView(result: ArrayList<DialContactUser>)


    /**
     * The stored number loses its first character, so "x123" becomes "123". If the email lookup
     * throws IllegalArgumentException, the email is null and the photo and name then come from
     * local contacts.
     */
    private fun createDefaulDialContact(cursor: Cursor): DialContactUser {
        val number = cursor.getString(cursor.getColumnIndex("number"))
        val sipNumber = number.substring(1)
        val email: String? = try {
            phonelixContactManager.getEmailBySipNumber(sipNumber)
        } catch (e: IllegalArgumentException) {
            null
        }

        val photo = getPhotoId(email, sipNumber)
        val name = getName(email, sipNumber)
        return DialContactUser(sipNumber, if (name.isNullOrEmpty()) sipNumber else name, email, photo)
    }

    /**
     * With an email the photo comes from cloud contacts, otherwise from local contacts; any
     * exception gives a null photo.
     */
    private fun getPhotoId(email: String?, sipNumber: String): String? {
        return try {
            if (email != null) {
                phonelixContactManager.getContactPhotoIDByEmail(email)
            } else {
                localContactManager.getContactPhotoIDByNumber(sipNumber)
            }
        } catch (e: Exception) {
            Log.i(TAG, "getName error", e)
            null
        }
    }

    /**
     * With an email the name is looked up in cloud contacts by number, otherwise in local
     * contacts; any exception gives null, which the caller replaces with the number.
     */
    private fun getName(email: String?, sipNumber: String): String? {
        return try {
            if (email != null) {
                phonelixContactManager.getContactNameByNumber(sipNumber)
            } else {
                localContactManager.getContactNameByNumber(sipNumber)
            }
        } catch (e: Exception) {
            Log.i(TAG, "getName error", e)
            null
        }

    }

    /**
     * An empty localSipNumber marks a cloud cursor: the number is SIP_ADDRESS without its first
     * character and the email is looked up. Otherwise the row is a local contact with a null
     * email, so the adapter shows no cloud icon and the insecure image.
     */
    private fun createDialContactUser(cursor: Cursor, localSipNumber: String = ""): DialContactUser {
        val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Entity.DISPLAY_NAME))
        val sipNumber: String = if (localSipNumber.isEmpty()) {
            cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS)).substring(1)
        } else {
            localSipNumber
        }
        val email: String? = if (localSipNumber.isEmpty()) {
            phonelixContactManager.getEmailBySipNumber(sipNumber)
        } else {
            null
        }
        val pohotoID = cursor.getString(cursor.getColumnIndex("photo_id"))
        return DialContactUser(sipNumber, name, email, pohotoID)
    }

    private fun containsNumber(number: String, data: ArrayList<DialContactUser>): Boolean {
        // Matching uses exact string equality and builds a new list on each call, so the cost
        // grows with the size of the result.
        return data.map { it.number }.contains(number)
    }


}
