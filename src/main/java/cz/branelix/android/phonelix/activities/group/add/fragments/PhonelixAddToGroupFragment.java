/*
 * Shows cloud contacts that are not yet in the group, each row with a checkbox for choosing them.
 * getContactList asks PhonelixContactsManager for cloud contacts without the current group
 * members. createContactCursorAdapter wraps that cursor in an AddToGroupPhonelixAdapter holding a
 * SelectedContactManager for the host. A list item click rebuilds the contact as a PhonelixUser
 * from the cursor and reports it to that same manager.
 */
package cz.branelix.android.phonelix.activities.group.add.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cz.branelix.android.phonelix.activities.group.add.AddToGroupComunicator;
import cz.branelix.android.phonelix.activities.group.add.adapters.AddToGroupPhonelixAdapter;
import cz.branelix.android.phonelix.activities.group.add.adapters.SelectedContactManager;
import cz.branelix.android.phonelix.activities.select_contact.fragments.SelectedPhonelixContacts;
import cz.branelix.android.phonelix.custom_view.concact_screen.ContactCursorAdapter;
import cz.branelix.android.phonelix.items.PhonelixUser;

public class PhonelixAddToGroupFragment extends SelectedPhonelixContacts  {

    AddToGroupComunicator selectedContactComunicator;

    public void refresh() {
        getAdapter().notifyDataSetChanged();
    }

    private AddToGroupPhonelixAdapter getAdapter() {

        return (AddToGroupPhonelixAdapter) getListAdapter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement AddToGroupComunicator, or this cast throws ClassCastException.
        // createContactCursorAdapter and getContactList both read this field, so they need
        // onAttach to have run first.
        selectedContactComunicator = (AddToGroupComunicator) activity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contactsFilter.showEmergencyLayout(false);

        concactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // moveToPosition returns false for a position outside the cursor, so the click is
                // ignored instead of reading a row that does not exist.
                if (!contactCursor.moveToPosition(position)) {
                    return;
                }

                // The variable named mail holds the contact_id column. The email is then looked up
                // by that id, the same way the adapter builds its user for the row.
                String mail = contactCursor.getString(contactCursor.getColumnIndex("contact_id"));
                String email = phonelixContactsManager.getEmailByID(mail);
                String username = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
                String photo = contactCursor.getString(contactCursor.getColumnIndex("photo_id"));

                final PhonelixUser phonelixUser = new PhonelixUser();

                phonelixUser.setName(username);
                phonelixUser.setEmail(email);
                phonelixUser.setPhotoId(photo);

                // This passes the clicked row view, not a checked flag, so it uses the manager's
                // View overload rather than the boolean one the checkbox listener calls.
                getAdapter().selectedContactManager.onChangeSelection(phonelixUser, view);
            }
        });
    }

    @Override
    public ContactCursorAdapter createContactCursorAdapter() {
        return new AddToGroupPhonelixAdapter(context, contactCursor, true, selectedContact,
                asLocalContacts, new SelectedContactManager(selectedContactComunicator));
    }

    @Override
    public Cursor getContactList() {
        // Members are excluded in the query, so the cursor only ever holds contacts that are not
        // already in the group.
        return phonelixContactsManager.getCloudContacsWithout(selectedContactComunicator.getGroupMembers());
    }
}
