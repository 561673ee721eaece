/*
 * Lets the user pick one contact and return it to the caller as text. A four-page ViewPager holds
 * Phonelix, local and world contact lists plus a search page, and the toolbar icons either switch
 * pages or open the current page's filter. Opening the search bar jumps to page 3, text edits go
 * to whichever page is current, and closing the bar returns to the page whose icon is selected. A
 * chosen contact, from a list callback or a user click, is formatted into one string and returned
 * under the "data" extra with RESULT_OK; back and the back icon return RESULT_CANCELED. Several
 * callbacks have empty bodies.
 */
package cz.branelix.android.phonelix.activities.select_contact;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.phonelix.android.R;

import cz.branelix.android.phonelix.activities.friend.FriendManagereFragmentComunicator;
import cz.branelix.android.phonelix.activities.root_activity.SearchBarActivity;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.items.PhonelixFriendShipStatus;
import cz.branelix.android.phonelix.main_fragment.ActivityType;
import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;

public class SelectContactActivity extends SearchBarActivity implements FriendManagereFragmentComunicator, SelectContactComunicator {
    private static final String TAG = "ContactsMainView";

    /**
     * Separate from the field of the same name in SearchBarActivity: this one is set by
     * onPreSearchBarShow and onPreSearchBarHide and is read by this class's click handlers.
     */
    boolean searchBarShow;
    protected EditText txtSearch;
    protected ViewPager viewPager;
    protected SelectedContactPagerAdapter pagerViewAdapter;
    protected ImageView phonelixContact;
    protected ImageView localContact;
    protected ImageView search;
    protected RelativeLayout searchLayout;

    protected ImageView world;
    protected ImageView groups;
    protected PhonelixContactsManager contacsManager;

    @Override
    public void onBackPressed() {
        // The canceled result is set before super, which may only close the search bar; a later
        // contact choice replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: the layout must be set before getView looks up views, and getView must
        // run before setView wires them.
        super.onCreate(savedInstanceState);
        setContentView();
        contacsManager = new PhonelixContactsManager(this);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                // Cancels like the back key but finishes at once, without closing an open search
                // bar first.
                supportFinishAfterTransition();
            }
        });
        getView();
        setView();
    }

    /**
     * Overridable so a subclass can supply another layout that has the same view ids.
     */
    protected void setContentView() {
        setContentView(cz.branelix.android.phonelix.R.layout.activity_select_contact);
    }

    @Override
    protected void getView() {
        super.getView();
        viewPager = findViewById(R.id.contactPagerView);
        phonelixContact = findViewById(cz.branelix.android.phonelix.R.id.phonelixContacs);
        localContact = findViewById(R.id.localContacts);

        world = findViewById(cz.branelix.android.phonelix.R.id.world);

        groups = findViewById(cz.branelix.android.phonelix.R.id.groups);
        search = findViewById(cz.branelix.android.phonelix.R.id.search);
    }

    @Override
    protected void setToolbar() {
        //nothing to do
    }

    @Override
    protected void setView() {
        // super.setView hides the panel and attaches the text watcher; the icon listeners then map
        // Phonelix, local and world to pages 0, 1 and 2, while groups only shows a toast.
        super.setView();
        setHideSearchBar();
        setPagerView();
        phonelixContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, 0);
            }
        });

        localContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, 1);
            }
        });

        world.setVisibility(View.VISIBLE);
        world.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, 2);
            }
        });

        groups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SelectContactActivity.this, cz.branelix.android.phonelix.R.string.unavailable_at_the_moment, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSearchTextChanged(String text) {
        // With the search bar open the current page is 3, so the text reaches the search fragment;
        // an IllegalStateException here is logged instead of propagated.
        int allvhave = viewPager.getCurrentItem();

        try {
            pagerViewAdapter.getFragment(allvhave).onSearchText(text);
        } catch (IllegalStateException e) {
            Log.e(TAG, "afterTextChanged error", e);
        }
    }

    @Override
    public View getStartSearchView() {
        return search;
    }

    private void setHideSearchBar() {
        hideSearchBar();
        // Opens the panel only while this class's flag is false, so repeated taps do not replay
        // the reveal.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchBarShow) {
                    onShowSearchBar();
                }
            }
        });
    }

    protected void onItemClick(View v, int position) {
        // Ignored while the search bar is open. Tapping the icon of the page already shown opens
        // that page's filter; tapping another icon moves the pager, and the page listener then
        // updates the selection. Example: with page 1 shown, tapping the selected local icon calls
        // showFilter(1), and tapping world calls setCurrentItem(2).
        if (!searchBarShow) {
            if (v.isSelected()) {
                showFilter(position);
            } else {
                setPagerViewPosition(position);
            }
        }
    }

    protected void setPagerViewPosition(int position) {
        viewPager.setCurrentItem(position);
    }

    private void showFilter(int seekedPosition) {

        // Any exception from fetching the fragment or showing its filter is logged and swallowed.
        try {
            pagerViewAdapter.getFragment(seekedPosition).showContactFilter();
        } catch (Exception e) {
            Log.e(TAG, "showFilter", e);
        }
    }

    protected void setPagerView() {
        // Selecting the first icon here gives getCurrentSelectedItem a selection from the start.
        // An offscreen limit of 3 with 4 pages keeps every page within the retained range from any
        // position.
        phonelixContact.setSelected(true);
        initAdapter();
        viewPager.setAdapter(pagerViewAdapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onToolbarItemSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected void onToolbarItemSelected(int position) {
        // Only pages 0 to 2 change the icon selection; reaching page 3 through the search bar
        // leaves the previous icon selected, which is how onPreSearchBarHide finds the page to go
        // back to.
        switch (position) {
            case 0:
                resetAllSelect();
                onPhonelixContactSelected();
                break;
            case 1:
                resetAllSelect();
                onLocalContactSelected();
                break;
            case 2:
                resetAllSelect();
                onWorldContactsSelected();
                break;
        }
    }

    protected void initAdapter() {
        pagerViewAdapter = new SelectedContactPagerAdapter(getSupportFragmentManager(), true, this);
    }

    protected void resetAllSelect() {
        phonelixContact.setSelected(false);
        localContact.setSelected(false);
        world.setSelected(false);
    }

    @Override
    public void onPreSearchBarHide() {
        // Runs when the hide animation starts; jumps back without smooth scrolling to the page of
        // the selected icon.
        searchBarShow = false;
        viewPager.setCurrentItem(getCurrentSelectedItem(), false);
    }

    @Override
    public void onPreSearchBarShow() {
        // Runs when the show animation starts; the jump skips smooth scrolling, so the pages in
        // between are not scrolled through.
        searchBarShow = true;
        // page 3 is the search results fragment
        viewPager.setCurrentItem(3, false);
    }

    protected void onPhonelixContactSelected() {
        phonelixContact.setSelected(true);
    }

    protected void onLocalContactSelected() {
        localContact.setSelected(true);
    }

    protected void onWorldContactsSelected() {
        world.setSelected(true);
    }

    protected void onGroupSelected() {
        groups.setSelected(true);
    }

    /*
     * Implemented methods
     */

    @Override
    public void singOutTaskStart() {
        //Dont care
    }

    @Override
    public void startActivity(ActivityType type, @Nullable PhonelixDataTransfer dataTransfer) {
    }

    @Override
    public void startActivity(ActivityType type, @Nullable PhonelixDataTransfer dataTransfer, Pair<View, String> share) {
    }

    @Override
    public void startCall(Cursor cursor, String id, boolean fromCouse) {
        //Dont care
    }

    @Override
    public void startCall(@Nullable String remoteCallerId, String keyId, String label, boolean fromCloud) {
        //Dont care
    }

    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
    }

    @Override
    public void onContactSynched() {
        //dont care
    }

    @Override
    public int getSelectedFragmentPosition() {
        return 0;
    }

    @Override
    public OnlineStatus getCurrentStatus() {
        return null;
    }

    /*
     * Methods for SelectContactComunicator
     */

    private void endAsSendContact(String userName, ArrayList<ContactInformation> contactInformationses) {
        // Puts the formatted text under the "data" extra, sets RESULT_OK and finishes.
        String toSend = createResult(userName, contactInformationses);

        Intent result = new Intent();
        result.putExtra("data", toSend);
        setResult(Activity.RESULT_OK, result);
        supportFinishAfterTransition();
    }

    private String createResult(String userName, ArrayList<ContactInformation> contactInformationses) {
        // Writes the localized name label, a colon and the name, then one line per detail with its
        // type label, a colon and its value. Example: a name with two details gives three lines;
        // an empty list gives only the name line.
        StringBuilder toSend = new StringBuilder("");

        toSend.append(getString(cz.branelix.android.phonelix.R.string.name));
        toSend.append(": ");
        toSend.append(userName);

        for (ContactInformation contactInformations : contactInformationses) {
            toSend.append("\n");
            toSend.append(contactInformations.getType(this));
            toSend.append(": ");
            toSend.append(contactInformations.getData());
        }

        return toSend.toString();
    }

    @Override
    public void onContactSelected(String name, ArrayList<ContactInformation> contactInformationses) {
        endAsSendContact(name, contactInformationses);
    }

    @Override
    public void friendStatusChanged() {
        //didnt care
    }

    @Override
    public void onUserClick(PhonelixDataTransfer data, View viewToAnimation, PhonelixFriendShipStatus status) {
        // Only the name and contact details of data are used; the view and friendship status are
        // ignored.
        endAsSendContact(data.getName(), data.getContactInformations());
    }

    /*
     * Others methods
     */

    protected int getCurrentSelectedItem() {
        // Maps the selected icon back to its page and throws if none is selected; setPagerView's
        // first selection and onToolbarItemSelected's reselection keep one icon selected.
        if (phonelixContact.isSelected()) {
            return 0;
        } else if (localContact.isSelected()) {
            return 1;
        } else if (world.isSelected()) {
            return 2;
        } else {
            throw new IllegalStateException("Nothing is selected");
        }
    }

}
