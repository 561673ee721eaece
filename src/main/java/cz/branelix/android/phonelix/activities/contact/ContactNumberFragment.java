/*
 * Lists the contact's numbers and e-mail addresses taken from the host activity, with the first
 * e-mail moved to the top. Visibility follows showWithProgresBar, which has three states: null
 * hides both the spinner and the list, true shows only the spinner, and false shows only the list.
 * The flag can be set from outside before the view exists, and onSaveInstanceState keeps it across
 * re-creation. The adapter reads contactInformations in the order addChatOnStart leaves it, so
 * refresh only redraws that list.
 */
package cz.branelix.android.phonelix.activities.contact;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.ContactInformation;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Class {@link ContactNumberFragment} created to contain contant number list.
 */
public class ContactNumberFragment extends Fragment {
    private static final String TAG = "ContactNumberFragment";
    private Context context;
    private Activity parentActivty;
    private ContactDetailComunicator comunicator;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    public Boolean showWithProgresBar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parentActivty = activity;
        this.context = activity;
        // Throws ClassCastException when the host activity does not implement
        // ContactDetailComunicator.
        comunicator = (ContactDetailComunicator) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loading_recycler_view, container, false);
        recyclerView = (RecyclerView) v.findViewById(com.phonelix.android.R.id.recyclerView);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get data
        getData();

        // setRecyclerView loads the data again before it builds the adapter; on a list whose first
        // e-mail is already at index 0, addChatOnStart swaps that entry with itself and changes
        // nothing.
        setRecyclerView();

        if (savedInstanceState != null) {
            // Bundle.getBoolean returns false when the key is absent, so a saved state without the
            // key selects the list view.
            showWithProgresBar = savedInstanceState.getBoolean("showProgress");
        }
        if (showWithProgresBar == null) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            onProgressVisible(showWithProgresBar);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (showWithProgresBar != null) {
            outState.putBoolean("showProgress", showWithProgresBar);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Public so that other code can switch between spinner and list; the choice is stored so it
     * can be saved.
     */
    public void onProgressVisible(boolean show) {
        showWithProgresBar = show;
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    ArrayList<ContactInformation> contactInformations;
    private String name;
    private String photoID;

    /**
     * This method get data from comunicator.
     * Set up recycler view.
     */
    private void setRecyclerView() {
        getData();
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        recyclerView.setAdapter(new ContactNumberListAdapter(context, contactInformations, name, this.comunicator) {
            @Override
            public Activity getParrentActivity() {
                return parentActivty;
            }
        });
    }

    public void refresh() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The adapter must already exist, which onViewCreated ensures; the entries themselves are
        // not reloaded.
        adapter.notifyDataSetChanged();
    }

    private void getData() {
        this.name = this.comunicator.getName();
        this.photoID = this.comunicator.getPhotoID();
        //get contackInformation
        // which data will be dispaly in recyclerview
        contactInformations = comunicator.getContactInformation();

        addChatOnStart();
    }

    /**
     * This method moves the first chat (e-mail) option to position 0.
     */
    private void addChatOnStart() {
        // Stays -1 when the contact has no e-mail, and then the order is left untouched.
        int itemPosition = -1;
        // get item chat position
        for (int i = 0; i < contactInformations.size(); i++) {
            ContactInformation info = contactInformations.get(i);
            if (info.isEmail()) {
                itemPosition = i;
                break;
            }
        }
        if (itemPosition != -1) {
            // A swap, not a move: [phone A, phone B, e-mail C, e-mail D] becomes [e-mail C, phone
            // B, phone A, e-mail D], so the first number trades places with the e-mail.
            Collections.swap(contactInformations, 0, itemPosition);
        }
    }
}
