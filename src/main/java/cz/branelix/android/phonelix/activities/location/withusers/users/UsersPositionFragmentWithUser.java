/*
 * Lists users with their locations, driven by a communicator inherited from
 * MapWithUserRootFragment. onCreateView finds the views and restores the checkbox from user
 * preferences. onViewCreated wires the checkbox, the tap-to-toggle panel and the MapUserFilter
 * that slides it. After loading, onLoadComplete shows a message for failed or empty data;
 * otherwise it creates the adapter on the first load and refreshes it on later ones, and tapping a
 * row asks the communicator to show that position on the map.
 */
package cz.branelix.android.phonelix.activities.location.withusers.users;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.location.withusers.MapWithUserRootFragment;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.custom_view.concact_screen.ContactArrayAdapter;
import cz.branelix.android.phonelix.custom_view.concact_screen.ContactListView;
import cz.branelix.android.phonelix.items.PhonelixUser;

import java.util.ArrayList;

/**
 * Show list of users with their locations
 */
public class UsersPositionFragmentWithUser extends MapWithUserRootFragment implements ContactArrayAdapter.ContactArrayAdapterListener {

    private static final String TAG = "UsersPositionFragmentWithUser";
    /**
     * Preference key for the checkbox state; it is read with a default of true, so the box starts
     * checked until the user changes it.
     */
    private static final String SHOW_ONLINE_USERS = "showOnlineUsersKay";
    private UserLocationAdapter userLocationAdapter;
    private ContactListView contactListView;
    private ProgressBar progressBar;
    private TextView txtNoData;
    private MapUserFilter mapUserFilter;
    private LinearLayout fileretRelativeLayout;
    private CheckBox onlineContactCheckBox;

    /**
     * Reads the checkbox directly, so it is usable only after onCreateView has found it.
     */
    public boolean showOfflinecContacts() {
       return onlineContactCheckBox.isChecked();
    }

    public static boolean getSavedShowOfflineValue(Context context) {
        return PhonelixAcountService.getUserSharePreference(context).getBoolean(SHOW_ONLINE_USERS, true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_map_users, container, false);
        contactListView = (ContactListView) root.findViewById(R.id.contactList);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        txtNoData = (TextView) root.findViewById(R.id.txtNoData);
        fileretRelativeLayout = (LinearLayout) root.findViewById(R.id.fileretRelativeLayout);
        onlineContactCheckBox = (CheckBox) root.findViewById(R.id.onlineContactCheckBox);
        // Restored before onViewCreated attaches the change listener, so restoring does not notify
        // the communicator.
        onlineContactCheckBox.setChecked(getSavedShowOfflineValue(context));

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onlineContactCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only notifies; the communicator decides how the list changes.
                communicator.onShowOfflineUsersChange();
            }
        });

        fileretRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere in the panel flips the checkbox, which fires the change listener
                // above, then saves the new value; apply writes to disk asynchronously.
                onlineContactCheckBox.setChecked(!onlineContactCheckBox.isChecked());
                final SharedPreferences.Editor edit = PhonelixAcountService.getUserSharePreference(context).edit();
                edit.putBoolean(SHOW_ONLINE_USERS, onlineContactCheckBox.isChecked());
                edit.apply();
            }
        });
        // Built on the fragment's own view; setContactFilter hides the panel by shifting it below
        // its laid-out place once layout finishes.
        mapUserFilter = new MapUserFilter(parentActivity, view);
        mapUserFilter.setContactFilter();
    }

    /**
     * Call by communitctator after load ends
     */
    @Override
    public void onLoadComplete() {
        super.onLoadComplete();

        final ArrayList<PhonelixUser> data = communicator.getFilteredData();
        if (data == null) {
            //null means some problemas occieded
            txtNoData.setText(R.string.data_are_unavailable);
            showNoData();
        } else if (data.size() == 0) {
            //there is no data
            txtNoData.setText(R.string.no_data);
            showNoData();
        } else if (userLocationAdapter != null){
            userLocationAdapter.setData(data);
            userLocationAdapter.setCurrentPosition(communicator.getCurrentLocation());
            userLocationAdapter.notifyDataSetChanged();
            contactListView.invalideFastScroll(userLocationAdapter);
        } else {
            // The first non-empty load, with no adapter yet, builds one.
            setContactListView(data);
        }
    }

    public void changeVisibleStatus() {
        // Passes the opposite of the filter's current shown flag, so each call toggles the panel.
        mapUserFilter.showContactFilter(!mapUserFilter.isFilteretLayoutShowed);
    }

    /**
     * Create contact list view
     */
    private void setContactListView(ArrayList<PhonelixUser> contactList) {
        userLocationAdapter = new UserLocationAdapter(context, contactList, this);
        // Set before the adapter is attached so the first drawn rows already show distances.
        userLocationAdapter.setCurrentPosition(communicator.getCurrentLocation());
        contactListView.setAdapter(userLocationAdapter);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(position);
            }
        });
    }

    private void onItemSelected(int position) {
        // The row position is passed unchanged.
        communicator.requestShowOnMap(position);
    }

    /**
     * Show or hide progress bar
     */
    @Override
    public void onProgressVisible(boolean visible) {

        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        contactListView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        // The no-data text is hidden whether or not progress shows; showNoData brings it back.
        txtNoData.setVisibility(View.GONE);
    }

    /**
     * Show no data layout
     */
    protected void showNoData() {
        txtNoData.setVisibility(View.VISIBLE);
        contactListView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * List view is always refreshed
     */
    @Override
    public boolean shouldRefreshListView(String newText) {
        // newText is ignored.
        return true;
    }
}
