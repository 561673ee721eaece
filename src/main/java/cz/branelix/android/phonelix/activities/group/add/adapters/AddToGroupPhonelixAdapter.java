/*
 * Binds contact cursor rows with a checkbox for choosing group members, and keeps the choice in a
 * SelectedContactManager. bindView lets ContactCursorAdapter fill the row, then rebuilds a
 * PhonelixUser from the contact_id, display_name and photo_id columns, with the email looked up by
 * contact id through PhonelixContactsManager. It then ties the row's checkbox to that user, and a
 * tap on the row toggles the checkbox, whose listener reports the change.
 */
package cz.branelix.android.phonelix.activities.group.add.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.custom_view.concact_screen.ContactCursorAdapter;
import cz.branelix.android.phonelix.items.PhonelixUser;

public class AddToGroupPhonelixAdapter extends ContactCursorAdapter {

    public final SelectedContactManager selectedContactManager;
    private final PhonelixContactsManager phonelixContactManager;

    public AddToGroupPhonelixAdapter(Context context, Cursor c, boolean autoRequery, boolean selectedContact, boolean asLocalContacts, SelectedContactManager selectedContactManager) {
        super(context, c, autoRequery, selectedContact, asLocalContacts);
        this.selectedContactManager = selectedContactManager;
        // Created once per adapter and used on every bind to look up the email for a contact id.
        phonelixContactManager = new PhonelixContactsManager(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox box = v.findViewById(R.id.checkBox);
                box.setChecked(!box.isChecked());
            }
        });

        // The cursor has no email column, so the email is fetched by contact id on each bind,
        // which costs one lookup per bound row.
        String id = cursor.getString(cursor.getColumnIndex("contact_id"));
        String email = phonelixContactManager.getEmailByID(id);
        String username = cursor.getString(cursor.getColumnIndex("display_name"));
        String photo = cursor.getString(cursor.getColumnIndex("photo_id"));

        // A new PhonelixUser is built on every bind, so the manager receives a different object
        // for the same contact each time the row is redrawn.
        final PhonelixUser phonelixUser = new PhonelixUser();

        phonelixUser.setName(username);
        phonelixUser.setEmail(email);
        phonelixUser.setPhotoId(photo);

        CheckBox box = view.findViewById(R.id.checkBox);

        // do not want listening old function
        box.setOnCheckedChangeListener(null);

        // The listener is detached first so that a checked change during this call is not reported
        // through the listener left on a recycled row, which is bound to the contact that row
        // showed earlier.
        selectedContactManager.isSelected(phonelixUser, box);

        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                selectedContactManager.onChangeSelection(phonelixUser, b);
            }
        });

        box.setVisibility(View.VISIBLE);
    }
}
