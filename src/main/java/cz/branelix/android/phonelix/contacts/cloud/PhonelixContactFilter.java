/*
 * Extends the base contact filter with three checkbox rows for offline, company and friends
 * contacts. Tapping a row toggles its checkbox. Each box is preset from the inherited
 * phonelixContactsManager, and a change stores the new setting there and asks the listener to
 * rebuild the list. The constructor binds the views, so setContactFiler may run only after it.
 */
package cz.branelix.android.phonelix.contacts.cloud;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.superclass.ContactsFilter;

public class PhonelixContactFilter extends ContactsFilter {
    private PhonelixContactsFilterListener listener;
	private CheckBox offlineContactsCheckBox;
	private LinearLayout offlineContacsLayout;
	private CheckBox companyContactsCheckBox;
	private LinearLayout companyContactsLayout;
	private CheckBox friendsContactsCheckBox;
    private LinearLayout friendsContactsLayout;
	
	/**
	 * Keeps its own reference to the listener because initListView is called on the more specific
	 * listener type.
	 */
	public PhonelixContactFilter(Activity activity, PhonelixContactsFilterListener listener, View view) {
		super(activity, listener, view);
		this.listener = listener;
		
		getView(view);
	}
	
	/**
	 * The given view must contain all six ids; a missing one leaves a null field that fails once
	 * setFilteredItem attaches listeners.
	 */
	private void getView(View view) {
		offlineContacsLayout = view.findViewById(R.id.chatShowOfflineContactsLayout);
		offlineContactsCheckBox = view.findViewById(R.id.chatShowOfflineContactsCheckBox);
        companyContactsLayout = view.findViewById(R.id.chatContactLayoutShow);
        companyContactsCheckBox = view.findViewById(R.id.chatContactCheckBox);
        friendsContactsLayout = view.findViewById(R.id.contactSipNumbersLayout);
		friendsContactsCheckBox = view.findViewById(R.id.contactSipNumbersCheckBox);
	}
	
    /**
     * Runs the base filter setup first, then wires the three cloud rows the same way.
     */
    public void setContactFiler() {
		super.setContactFilter();
		setFilteredItem(offlineContacsLayout, offlineContactsCheckBox);
		setFilteredItem(companyContactsLayout, companyContactsCheckBox);
		setFilteredItem(friendsContactsLayout, friendsContactsCheckBox);
	}
	
	/**
	 * The checkbox is preset before its change listener is attached, so the initial setChecked
	 * neither writes the setting back nor rebuilds the list.
	 */
	private void setFilteredItem(LinearLayout layout, final CheckBox checkBox) {
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling the box fires the change listener below, so a row tap and a direct box
				// tap take the same path.
				checkBox.setChecked(!checkBox.isChecked());
			}
		});
		
		setFilteredCheckBoxis(checkBox);
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Identity comparison picks the setting, because one listener body is shared by
				// all three boxes.
				if (checkBox == offlineContactsCheckBox) {
					phonelixContactsManager.showOfflineContacts(isChecked);
				}
                if (checkBox == companyContactsCheckBox) {
                    phonelixContactsManager.showCompanyContacts(isChecked);
                }
                if (checkBox == friendsContactsCheckBox) {
                    phonelixContactsManager.showFriendsContacts(isChecked);
                }
				// Rebuilds the list after every change, whichever box changed.
				listener.initListView();
			}
		});
	}
	
	/**
	 * Exactly one branch matches for each of the three boxes; any other checkbox is left
	 * unchanged.
	 */
	private void setFilteredCheckBoxis(CheckBox checkBox) {
		if (checkBox == offlineContactsCheckBox) {
			checkBox.setChecked(phonelixContactsManager.showOfflineContacts());
		}
        if (checkBox == companyContactsCheckBox) {
            checkBox.setChecked(phonelixContactsManager.showCompanyContacts());
        }
        if (checkBox == friendsContactsCheckBox) {
            checkBox.setChecked(phonelixContactsManager.showFriendsContacts());
        }
	}

}
