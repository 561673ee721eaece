/*
 * Extends the shared contact filter panel with two checkboxes: one shows or hides local contacts,
 * the other edited contacts. Each checkbox starts from the value stored in
 * phonelixContactsManager. A change writes the new value back and asks the listener to reload the
 * list. Tapping a checkbox's whole row toggles that checkbox. setContactFiler builds the whole
 * panel and does nothing while synchContactClick is true.
 */
package cz.branelix.android.phonelix.contacts.local;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.superclass.ContactsFilter;

public class LocalContactsFilter extends ContactsFilter {
    private CheckBox importContactCheckBox;
    private LinearLayout importContactLayout;

    private CheckBox editedContactCheckBox;
    private LinearLayout editContactLayout;
    /**
     * While true, setContactFiler leaves the panel and its listeners as they are.
     */
    boolean synchContactClick;
    private LocalContactsFilterListener listener;


    public LocalContactsFilter(Activity activity, LocalContactsFilterListener listener, View view) {
        super(activity, listener, view);
        this.listener = listener;
        // The views are looked up only after the superclass constructor has run, from the same
        // view it was given.
        getView(view);
    }

    private void getView(View view) {
        importContactLayout = view.findViewById(R.id.showLocalContactLayout);
        importContactCheckBox = view.findViewById(R.id.localContactCheckBox);

        editContactLayout = view.findViewById(R.id.editContactLayout);
        editedContactCheckBox = view.findViewById(R.id.editedContactCheckBox);
    }

    public void setContactFiler() {
        if(!synchContactClick) {
            super.setContactFilter();
            setFilteredItem(importContactLayout, importContactCheckBox);
            setFilteredItem(editContactLayout, editedContactCheckBox);
        }
    }

    /**
     * The stored value is applied before the change listener is attached. On the first call the
     * initial setChecked therefore triggers no reload. On later calls the previous listener fires
     * only if the stored value differs from the shown state.
     */
    private void setFilteredItem(LinearLayout layout, final CheckBox checkBox) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        setFilteredCheckBoxis(checkBox);
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean show) {
                // Reference comparison tells the two checkboxes apart, since both share one
                // listener shape.
                if(checkBox == importContactCheckBox) {
                    phonelixContactsManager.showLocalContact(show);
                }

                if(checkBox == editedContactCheckBox) {
                    phonelixContactsManager.showEditedContact(show);
                }
                // Every toggle reloads, after the new preference has been written.
                listener.initListView();
            }
        });
    }

    private void setFilteredCheckBoxis(CheckBox checkBox) {
        if(checkBox == importContactCheckBox) {
            checkBox.setChecked(phonelixContactsManager.showLocalContact());
        }

        if(checkBox == editedContactCheckBox) {
            checkBox.setChecked(phonelixContactsManager.showEditedContact());
        }
    }
}
