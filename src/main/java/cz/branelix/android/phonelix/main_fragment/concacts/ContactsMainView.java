/*
 * Hosts the contact pages in a ViewPager, together with three tab icons, a floating action button
 * (FAB) and a search bar. Page changes keep exactly one icon selected. That icon state, not the
 * pager, is what later restores the page after a search. Opening search jumps the pager to item 3,
 * hides the FAB and sends typed text to whichever page is current. Closing search returns to the
 * page of the selected icon. A broadcast receiver is registered between onResume and onPause and
 * refreshes the friend-request count shown on the FAB.
 */
package cz.branelix.android.phonelix.main_fragment.concacts;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.PhonelixNotificationManager;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.local.LocalContacts;
import cz.branelix.android.phonelix.contacts.superclass.ContactFragmentListener;
import cz.branelix.android.phonelix.contacts.superclass.ContactPagerAdapter;
import cz.branelix.android.phonelix.contacts.superclass.ContactsFragment;
import cz.branelix.android.phonelix.custom_view.flout_action_button.CounterFab;
import cz.branelix.android.phonelix.main_fragment.ActivityType;
import cz.branelix.android.phonelix.main_fragment.super_classes.PhonelixFragment;
import cz.branelix.android.phonelix.main_fragment.super_classes.SearchableFragment;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixPermision;
import cz.branelix.android.phonelix.other.SearchBarAnimationListener;

public class ContactsMainView extends PhonelixFragment implements ContactFragmentListener {

    private static final String TAG = "ContactsMainView";
    private ViewPager viewPager;
    private ImageView phonelixContact;
    private ImageView localContact;
    private ImageView groups;
    private EditText txtSearch;
    private RelativeLayout searchLayout;
    private ImageView search;
    private ImageView hideSearchBar;
    private CounterFab floatingActionButton;
    private ContactPagerAdapter pagerViewAdapter;


    /**
     * True from the moment the show animation is requested until hide is requested. While true,
     * the tab icons ignore taps and the search icon cannot start a second show.
     */
    boolean searchBarShow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout and looks up views, some through com.phonelix.android.R and
        // some through the local R. Every field set here must be non-null before onViewCreated
        // wires the listeners.
        View view = inflater.inflate(R.layout.fragment_concact_lists, container, false);
        viewPager = (ViewPager) view.findViewById(com.phonelix.android.R.id.contactPagerView);
        phonelixContact = (ImageView) view.findViewById(R.id.phonelixContacs);
        localContact = (ImageView) view.findViewById(com.phonelix.android.R.id.localContacts);
        groups = (ImageView) view.findViewById(R.id.groups);
        txtSearch = (EditText) view.findViewById(R.id.txtSearch);
        searchLayout = (RelativeLayout) view.findViewById(R.id.searchLayout);
        search = (ImageView) view.findViewById(R.id.search);
        hideSearchBar = (ImageView) view.findViewById(R.id.hideSearchLayout);
        floatingActionButton = (CounterFab) view.findViewById(R.id.contactsFloatingButton);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes searchLayout invisible before anything else. setPagerView then selects the first
        // icon, which getCurrentSelectedItem relies on when search closes.
        setHideSearchBar();
        setPagerView();
        setFloatingActionButtonClickEvent();
        setTobBar(view);
        phonelixContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Icon index 0 is the Phonelix page and 1 is the local page. The groups icon below
                // only shows a toast, so page 2 is reachable by swiping alone.
                onItemClick(v,0);
            }
        });

        localContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onItemClick(v,1);
            }
        });

        groups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context,R.string.unavailable_at_the_moment,Toast.LENGTH_SHORT).show();
            }
        });

        txtSearch.addTextChangedListener(new SearchInConstatst());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause so each registration is
        // matched. The count is recomputed on resume because broadcasts sent while paused are not
        // received.
        IntentFilter filter = new IntentFilter("com.phonelix.android.ADD_NEW_FRIEND_REQUEST_NOTIFICATION");
        context.registerReceiver(friendListener,filter);
        setFabCounter(isPhonelixContactSelected());
    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(friendListener);
    }

    /**
     * Tapping the icon of the page already shown opens that page's filter; tapping any other icon
     * switches pages. Both are skipped while search is open, because the pager is then on item 3.
     */
    private void onItemClick(View v, int position){
        if(!searchBarShow) {
            if (v.isSelected()) {
                showFilter(position);
            } else {
                viewPager.setCurrentItem(position);
            }
        }
    }


    /**
     * Any exception, such as a cast failure or a null fragment, is only logged, so a failed filter
     * leaves the screen unchanged.
     */
    private void showFilter(int position){
        try{
            ((ContactsFragment) pagerViewAdapter.getFragment(position)).showContactFilter();
        } catch (Exception e){
            Log.e(TAG,"showFilter",e);
        }
    }

    private void setPagerView(){
        // The pager starts on item 0 and onPageSelected is not called for that first page, so the
        // matching icon is selected by hand.
        phonelixContact.setSelected(true);
        pagerViewAdapter = new ContactPagerAdapter(getChildFragmentManager(),false,this);
        viewPager.setAdapter(pagerViewAdapter);
        // Keeps up to three pages on each side of the current one. With items 0 to 3, no page is
        // recreated when jumping to item 3 and back.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Item 3 is used while searching and keeps the FAB hidden. The switch has no case
                // 3, so the icon selection survives the search and can be read back when it
                // closes.
                if(position != 3) {
                    floatingActionButton.show();
                }
                switch (position){
                    case 0 : onPhonelixContactSelected(); break;
                    case 1 : onLocalContactSelected(); break;
                    case 2 : onGroupContactSelected(); break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
            // Clears all three icons so that exactly one is selected after each page change.
            private void resetAllSelect(){
                phonelixContact.setSelected(false);
                localContact.setSelected(false);
                groups.setSelected(false);
            }
            private void onPhonelixContactSelected(){
                resetAllSelect();
                phonelixContact.setSelected(true);
                // Only the Phonelix page shows the friend-request count; the other pages set it to
                // zero.
                setFabCounter(true);
                setFloatingActionButtonDrawable(R.drawable.plus_white);
            }
            private void onLocalContactSelected(){
                resetAllSelect();
                localContact.setSelected(true);
                setFabCounter(false);
                setFloatingActionButtonDrawable(R.drawable.refresh_floating);
            }
            private void onGroupContactSelected(){
                resetAllSelect();
                groups.setSelected(true);
                setFabCounter(false);
                setFloatingActionButtonDrawable(R.drawable.plus_white);
            }
        });
    }




    /**
     * With true, it asks the notification manager for the pending count, so two pending requests
     * show 2. With false, it always shows 0, as happens when the local page is selected.
     */
    private void setFabCounter(boolean recalculate){
        if(recalculate){
            int count = getFriendRequestCount();
            floatingActionButton.setCount(count);
        } else {
            floatingActionButton.setCount(0);
        }
    }

    private int getFriendRequestCount(){
        // Builds a new manager on each call, so the count reflects the current state every time.
        return new PhonelixNotificationManager(context).getFriendRequestCount();
    }

    private boolean isPhonelixContactSelected(){
        return viewPager.getCurrentItem() == 0;
    }

    private void setFloatingActionButtonClickEvent(){
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the page shown: item 0 opens the friend manager and item 1
                // syncs local contacts. Other items do nothing even though page 2 shows a plus
                // icon.
                switch (viewPager.getCurrentItem()){
                    case 0 : startFriendManagerActivty(); break;
                    case 1 : synchContacts(); break;
                }
            }
        });
    }

    private BroadcastReceiver friendListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Recomputes the count only while item 0 is current; otherwise the badge is set to 0.
            if(intent.getAction().equals("com.phonelix.android.ADD_NEW_FRIEND_REQUEST_NOTIFICATION")){
                setFabCounter(isPhonelixContactSelected());
            }
        }
    };

    private void setTobBar(View view){
        LinearLayout container = (LinearLayout) view.findViewById(com.phonelix.android.R.id.tool_bar_menu_container);
        container.setWeightSum(4f);
        view.findViewById(R.id.world).setVisibility(View.GONE);
    }



    private void startFriendManagerActivty(){
        PhonelixDataTransfer data = new PhonelixDataTransfer();
        // Asks the friend manager to show requests only when at least one is pending, as read from
        // the same count the badge uses.
        boolean showFriendRequests = getFriendRequestCount() != 0;
        data.setShowFriendRequests(showFriendRequests);
        fragmentComunicator.startActivity(ActivityType.FRIEND_MANAGER_ACTIVTY,data);
    }

    /**
     * Expects pager item 1 to be a LocalContacts fragment. The cast is not guarded here, so any
     * exception reaches the caller.
     */
    public void synchContacts(){
        ((LocalContacts) pagerViewAdapter.getFragment(1)).synchContacts();
    }

    private void setFloatingActionButtonDrawable(int drawableInt){
        floatingActionButton.setImageResource(drawableInt);
    }



    private void setHideSearchBar(){
        // Sets the hidden starting state before the click handlers can open the bar.
        hideSearchBar();
        search.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // Search is refused only on item 1 when contact
                                          // permission is missing. On items 0 and 2, and on item 1
                                          // with permission, a tap opens the bar.
                                          if(!searchBarShow && canSearch()) {
                                              searchBarShow = true;
                                              onShowSearchBar();
                                          }
                                      }
                                      private boolean canSearch(){
                                          return PhonelixPermision.checkContactListPermision(context) || viewPager.getCurrentItem() != 1;
                                      }
        });
        hideSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchBarShow) {
                    searchBarShow = false;
                    onHideSearchBar();
                    // Clearing the text fires the TextWatcher with an empty string, which goes to
                    // whichever pager item is current at that moment.
                    txtSearch.setText("");
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void animateSearchLayout(boolean show){
        // The reveal is centred on the middle of the search icon, at mid-height of the bar. The
        // radius is the distance from that centre to the bar's top-left corner; for example cx 600
        // and cy 40 give about 601.3. It grows from 0 to that value when showing and shrinks back
        // to 0 when hiding.
        int cx = (int) (search.getX() + search.getWidth() / 2);
        int cy = searchLayout.getHeight() / 2;
        float initialRadius = !show ? (float) Math.hypot(cx, cy) : 0;
        float endRadius = show ? (float) Math.hypot(cx, cy) : 0;
        Animator animator = ViewAnimationUtils.createCircularReveal(searchLayout, cx, cy, initialRadius, endRadius);
        animator.addListener(initSearchBarAnimationListener(show));
        animator.setDuration(mShortAnimationDuration);
        animator.start();
    }

    /**
     * Used below Lollipop. The bar fades in with deceleration and fades out with acceleration,
     * both over the same short duration as the reveal.
     */
    private void animateAlphaSearchLayout(boolean showSearhLayout){
        ViewPropertyAnimator viewPropertyAnimator;
            float alpha = showSearhLayout ? 1.0f : 0.0f;
            viewPropertyAnimator = searchLayout.animate().alpha(alpha).setListener(initSearchBarAnimationListener(showSearhLayout)).setDuration(mShortAnimationDuration);
            if(showSearhLayout){
                viewPropertyAnimator.setInterpolator(new DecelerateInterpolator(2.0f));
            } else{
                viewPropertyAnimator.setInterpolator(new AccelerateInterpolator(2.0f));
            }
        viewPropertyAnimator.start();
    }

    private void hideSearchBar(){
        searchLayout.setVisibility(View.INVISIBLE);
        // Below Lollipop the bar starts fully transparent so that the first fade-in has something
        // to animate. On newer versions the reveal clips the view instead and alpha stays
        // unchanged.
        if(!isSdkLargeEqualsThenLollopop()){
            searchLayout.setAlpha(0f);
        }
    }

    private void onHideSearchBar(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animateSearchLayout(false);
        } else {
            animateAlphaSearchLayout(false);
        }
    }

    private void onShowSearchBar(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animateSearchLayout(true);
        } else {
            animateAlphaSearchLayout(true);
        }
    }


    private SearchBarAnimationListener initSearchBarAnimationListener(final boolean show){
        // One listener serves both the reveal and the fade. The superclass handlers run first, and
        // the overrides then switch the pager and the FAB.
        return new SearchBarAnimationListener(parentActivity,txtSearch,show){
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (show) {
                    searchLayout.setVisibility(View.VISIBLE);
                    floatingActionButton.hide();
                    // The bar must be visible when the reveal starts. The pager jumps to item 3
                    // without smooth scrolling, so no intermediate page is selected along the way.
                    viewPager.setCurrentItem(3,false);
                } else {
                    // Returns to the page whose icon is selected, which was left untouched while
                    // item 3 was shown.
                    viewPager.setCurrentItem(getCurrentSelectedItem(),false);
                    floatingActionButton.show();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!show) {
                    // The bar is hidden only at the end, so the shrinking reveal or the fade-out
                    // stays visible while it plays.
                    searchLayout.setVisibility(View.INVISIBLE);
                }
            }

            // Maps the selected icon to pager items 0, 1 or 2. It throws if no icon is selected,
            // which setPagerView prevents by selecting the first icon at start.
            private int getCurrentSelectedItem(){
                int item;
                if(phonelixContact.isSelected()){
                    item = 0;
                } else if(localContact.isSelected()){
                    item = 1;
                } else if(groups.isSelected()){
                    item = 2;
                } else {
                    throw new IllegalStateException("Nothing is selected");
                }
                return item;
            }
        };
    }

    @Override
    public void onScrollStart() {
        // Part of ContactFragmentListener: the FAB hides while a page's list scrolls and shows
        // again when scrolling ends.
        floatingActionButton.hide();
    }

    @Override
    public void onScrollEnd() {
        floatingActionButton.show();
    }


    class SearchInConstatst implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Sends the whole text after each edit to the current pager item, which is item 3
            // while search is open. Only IllegalStateException is caught and logged.
            int currentFragment = viewPager.getCurrentItem();
            try {
                ((SearchableFragment) pagerViewAdapter.getFragment(currentFragment)).onSearchText(s.toString());
            } catch (IllegalStateException e){
                Log.w(TAG,"afterTextChanged error",e);
            }
        }
    }
}
