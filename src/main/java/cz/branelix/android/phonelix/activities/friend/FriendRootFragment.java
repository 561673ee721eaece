package cz.branelix.android.phonelix.activities.friend;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.contacts.PhonelixContactType;
import cz.branelix.android.phonelix.items.PhonelixFriendShipStatus;
import cz.branelix.android.phonelix.main_fragment.super_classes.SearchableFragment;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.friends.FriendRequest;
import cz.branelix.phonelix.friends.Friendship;
import cz.branelix.phonelix.userlist.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the lists of server users: holds the list view (mainView), the no-data text, the
 * progress bar and the user's friendship lists that tell each row's friendship status.
 */
public class FriendRootFragment extends SearchableFragment {

    protected View mainView;
    protected TextView txtNoData;
    protected ProgressBar progressBar;
    protected FriendManagereFragmentComunicator comunicator;
    protected List<FriendRequest> friendRequests = new ArrayList<>();
    protected List<FriendRequest> sendRequests = new ArrayList<>();
    protected List<Friendship> friendships = new ArrayList<>();
    protected List<? extends User> company = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        comunicator = (FriendManagereFragmentComunicator) activity;
    }

    /**
     * Binds the no-data text and progress bar of the inflated view (layout contact_view).
     */
    protected View onCreateView(View view) {
        txtNoData = view.findViewById(R.id.txtNoData);
        progressBar = view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (searchText == null || searchText.trim().length() == 0) {
            onEmptySearch();
        } else {
            refresh(true);
        }
    }

    public void refresh(boolean showLoadingProgress) {
    }

    /**
     * Nothing to search for: asks for a name, e-mail or number.
     */
    public void onEmptySearch() {
        searchText = "";
        txtNoData.setText(R.string.write_name_email_or_number);
        showNoData();
    }

    /**
     * Loads the received and sent requests, the friendships and the company users (background
     * thread).
     */
    protected void getLists(WpServices wpServices) throws Exception {
        friendRequests = new ArrayList<>(wpServices.getReceivedFriendRequests());
        sendRequests = new ArrayList<>(wpServices.getSentFriendRequests());
        friendships = new ArrayList<>(wpServices.getFriends());
        company = wpServices.getCompanyContact();
    }

    /**
     * Marks the e-mail entry of a found user as FRIEND when the lists say so (the roster may be
     * offline).
     */
    protected void convertContactInfromation(ArrayList<ContactInformation> contactInformations) {
        for (ContactInformation information : contactInformations) {
            if (information.isEmail() && PhonelixFriendShipStatus.getFriendShipStatus(context, information.getData(),
                    friendRequests, sendRequests, friendships, company) == PhonelixFriendShipStatus.FRIEND_STATUS) {
                information.setContactType(PhonelixContactType.FRIEND);
            }
        }
    }

    protected void onProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        mainView.setVisibility(visible ? View.GONE : View.VISIBLE);
        txtNoData.setVisibility(View.GONE);
    }

    protected void showNoData() {
        mainView.setVisibility(View.GONE);
        txtNoData.setVisibility(View.VISIBLE);
    }
}
