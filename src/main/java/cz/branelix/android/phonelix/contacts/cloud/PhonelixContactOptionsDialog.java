/*
 * Dialog fragment that lists the options for one contact. setData must be called before the dialog
 * is shown, to supply the listener, the list position and the contact id. onAttach loads both
 * option arrays and asks PhonelixContactsManager whether the contact can be removed. onCreateView
 * shows the matching array, and a tap on position 0, 1 or 2 edits, shares or deletes the contact
 * before the dialog closes.
 */
package cz.branelix.android.phonelix.contacts.cloud;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.ContactShare;

public class PhonelixContactOptionsDialog extends DialogFragment {
	
	/**
	 * Static arrays shared by all instances and reloaded from resources on every attach.
	 */
	private static String[] data;
    private static String[] dataNotRemovable;
	
	private OnPhonelixContactOptionDialogItemSelected listener;
	private int positionInList;
	private String contactID;
	private PhonelixContactsManager contacsManager;
    private Context context;
    private boolean isRemovable;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        context = activity;
        
        data = getResources().getStringArray(R.array.phonelix_contacts_options);
        dataNotRemovable = getResources().getStringArray(R.array.phonelix_contacts_options_not_removeable);

        contacsManager = new PhonelixContactsManager(context);

        isRemovable = contacsManager.isRemoveable(contactID);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreated by the system without setData, so there is nothing to act on.
        if (listener == null) {
            dismiss();
        }
    }
	
	/**
	 * None of these values is saved to a Bundle, which is why onCreate dismisses a dialog rebuilt
	 * without them.
	 */
	public void setData(OnPhonelixContactOptionDialogItemSelected listener, int positionInList, String contactID) {
    	this.listener = listener;
    	this.positionInList = positionInList;
    	this.contactID = contactID;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        
        // Builds the list in code with a divider one pixel high in the app blue.
        ListView listView = new ListView(context);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.phonelixBlue)));
        listView.setDividerHeight(1);

        // The shown array depends on the removability check made in onAttach.
        String[] adapterArray = isRemovable ? data : dataNotRemovable;

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.list_view_option_dialog, R.id.txtOptions, adapterArray);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                
            	onSendResultToListener(position);

                PhonelixContactOptionsDialog.this.dismiss();
            }

        });
        
        return listView;
        
    }
    
    /**
     * Position is the index of the tapped row in the shown array; positions above 2 do nothing.
     */
    private void onSendResultToListener(int position) {
        switch (position) {
        
        case 0:
        	listener.onContactEdit(positionInList, contactID);
            break;
        case 1:
            shareContact();
        	break;
        case 2:
            listener.deleteContact(positionInList, contactID);
            break;
        default:
            break;
        }
    }

    /**
     * Reuses the manager created in onAttach to share the contact.
     */
    private void shareContact() {
        ContactShare.shareContact(context, contacsManager, contactID);
    }

}
