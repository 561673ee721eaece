/*
 * Lets the user pick contacts from tabbed lists and invite them into an existing multi-user chat
 * room whose address arrives as an intent extra. Selections are reported through onSelectedChange,
 * which keeps selectedUsers in step with a SelectedContactAdapter that shares the same list and
 * shows it inside a bottom sheet. The sheet stays hidden while nothing is picked, appears when the
 * first pick arrives, and hides again when the last pick is removed from either side. Each resume
 * reloads the room's current occupants into partOfGroup, exposed through getGroupMembers. The
 * invite button runs InviteToGroupTask over selectedUsers and closes the activity on success.
 */
package cz.branelix.android.phonelix.activities.group.add;

import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.group.add.fragments.GlobalAddToGroupFragment;
import cz.branelix.android.phonelix.activities.group.add.fragments.PhonelixAddToGroupFragment;
import cz.branelix.android.phonelix.activities.select_contact.SelectContactActivity;
import cz.branelix.android.phonelix.activities.select_contact.SelectContactComunicator;
import cz.branelix.android.phonelix.chat.background.PhonelixChatSuperClass;
import cz.branelix.android.phonelix.chat.background.muc.PhonelixMultiUserChatManager;
import cz.branelix.android.phonelix.custom_view.MainViewPager;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.main_fragment.super_classes.SearchableFragment;
import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smackx.muc.MultiUserChat;

import kotlin.jvm.internal.Intrinsics;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.Jid;

public final class AddToGroupActivity extends SelectContactActivity implements AddToGroupComunicator {

    public static final Companion Companion;
    public static String ROOM_ADDRESS;
    private final String TAG;
    /**
     * Shared with the adapter built in setRecyclerView and handed to InviteToGroupTask, so adds
     * and removals made by the adapter show up here directly.
     */
    final ArrayList<PhonelixUser> selectedUsers;
    /**
     * Email addresses of the people already in the room, rebuilt on every resume.
     */
    private final ArrayList<String> partOfGroup;
    /**
     * Assigned in getView; stays null until then, which is why every use is null-checked.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetBar;
    private SelectedContactAdapter adapter;

    public AddToGroupActivity() {
        this.TAG = "AddToGroupActivity";
        this.selectedUsers = new ArrayList<>();
        this.partOfGroup = new ArrayList<>();
    }

    public void setContentView() {
        setContentView(R.layout.activity_add_to_group);
    }

    /**
     * The occupant list is refreshed here rather than once at creation so it reflects members who
     * joined or left while the activity was in the background.
     */
    protected void onResume() {
        super.onResume();
        this.setPartOfGroup();
    }

    /**
     * Clears partOfGroup and fills it with one email per occupant, converting each full occupant
     * JID through getEmailFromConference.
     */
    private final void setPartOfGroup() {
        MultiUserChat room = (new PhonelixMultiUserChatManager((Context) this)).getRoom(this.getRoomAdress());
        this.partOfGroup.clear();
        Iterable<EntityFullJid> occupants = (Iterable) room.getOccupants();

        Collection<String> destination = this.partOfGroup;
        for (EntityFullJid occupant : occupants) {
            String email = PhonelixChatSuperClass.getEmailFromConference((Jid) occupant);
            // Fails fast with an exception if an occupant JID yields no email, instead of storing
            // null in the list.
            Intrinsics.checkNotNullExpressionValue((Object) email, "PhonelixChatSuperClass.getEmailFromConference(it)");
            destination.add(email);
        }

    }

    public void onBackPressed() {
        // An expanded sheet is collapsed first, so Back only leaves the activity when the sheet is
        // collapsed or hidden.
        if (bottomSheetBar != null && bottomSheetBar.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            if (bottomSheetBar != null) {
                bottomSheetBar.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else {
            super.onBackPressed();
        }
    }

    public void initAdapter() {
        // The communicator-based constructor is used here, so the pages can call back into this
        // activity.
        pagerViewAdapter = new AddToPagerAdapter(getSupportFragmentManager(), true, (SelectContactComunicator) this);
    }

    public void onToolbarItemSelected(int item) {
        // Toolbar index 2 keeps the current selection, while 0 and 1 clear it before switching
        // lists; any other index only clears.
        if (item != 2) {
            this.resetAllSelect();
        }
        switch (item) {
            case 0:
                this.onPhonelixContactSelected();
                break;
            case 1:
                this.onWorldContactsSelected();
                break;
        }

    }

    /**
     * Narrows the toolbar by setting its weight sum to 3 and hiding the local-contacts and groups
     * entries, then captures the behavior of the selected-people sheet for later use.
     */
    public void getView() {
        super.getView();
        ((LinearLayout) this.findViewById(cz.branelix.android.phonelix.R.id.tool_bar_menu_container)).setWeightSum(3.0F);
        ((ImageView) this.findViewById(cz.branelix.android.phonelix.R.id.localContacts)).setVisibility(View.GONE);
        this.groups.setVisibility(View.GONE);
        this.bottomSheetBar = BottomSheetBehavior.from((LinearLayout) this.findViewById(cz.branelix.android.phonelix.R.id.selectedPeoplesLayout));
    }

    public void setView() {
        // Runs after the superclass view setup; setBottomSheetBar relies on bottomSheetBar already
        // having been captured in getView, otherwise its null checks skip the setup.
        super.setView();
        this.setBottomSheetBar();
        this.setRecyclerView();
        ((Button) this.findViewById(cz.branelix.android.phonelix.R.id.inviteBtn)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View it) {
                (new InviteToGroupTask((Context) AddToGroupActivity.this, AddToGroupActivity.this.getRoomAdress()) {

                    // The progress dialog opens on the UI thread before the background invites
                    // begin and closes in onPostExecute whichever way they end.
                    protected void onPreExecute() {
                        super.onPreExecute();
                        AddToGroupActivity.this.setProgresDialog(AddToGroupActivity.this.getString(cz.branelix.android.phonelix.R.string.waiting_please));
                        AddToGroupActivity.this.progressDialog.show();
                    }

                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        AddToGroupActivity.this.progressDialog.dismiss();
                        // On success the screen closes with its exit transition; on failure it
                        // stays open, so the user can retry with the same selection.
                        if (result) {
                            Toast.makeText((Context) AddToGroupActivity.this, cz.branelix.android.phonelix.R.string.operation_complete, Toast.LENGTH_SHORT).show();
                            AddToGroupActivity.this.supportFinishAfterTransition();
                        } else {
                            Toast.makeText((Context) AddToGroupActivity.this, cz.branelix.android.phonelix.R.string.operation_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AddToGroupActivity.this.selectedUsers);
            }
        }));
    }

    /**
     * Reads the room address from the intent extras under the key "roomAddress"; throws if the
     * extras or that entry are missing.
     */
    final String getRoomAdress() {
        String roomAddress = this.getIntent().getExtras().getString(Companion.getROOM_ADDRESS());
        Intrinsics.checkNotNullExpressionValue((Object) roomAddress, "intent.extras.getString(ROOM_ADDRESS)");
        return roomAddress;
    }

    /**
     * Collapses the sheet to its peek height, then makes it non-hideable so it cannot be swiped
     * away while picks remain.
     */
    private final void showBottomBar() {
        if (bottomSheetBar != null) {
            bottomSheetBar.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        if (bottomSheetBar != null) {
            bottomSheetBar.setHideable(false);
        }

    }

    /**
     * Makes the sheet hideable before moving it to the hidden state, so the hidden state can be
     * applied.
     */
    private final void hideBottomBar() {
        if (bottomSheetBar != null) {
            bottomSheetBar.setHideable(true);
        }

        if (bottomSheetBar != null) {
            bottomSheetBar.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

    }

    /**
     * Starts the sheet hidden and installs a callback that only reacts to sliding.
     */
    private final void setBottomSheetBar() {
        if (bottomSheetBar != null) {
            bottomSheetBar.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (bottomSheetBar != null) {
            bottomSheetBar.setBottomSheetCallback((BottomSheetBehavior.BottomSheetCallback) (new BottomSheetBehavior.BottomSheetCallback() {
                public void onStateChanged(View bottomSheet, int newState) {
                    Intrinsics.checkNotNullParameter(bottomSheet, "bottomSheet");
                }

                public void onSlide(View bottomSheet, float slideOffset) {
                    Intrinsics.checkNotNullParameter(bottomSheet, "bottomSheet");
                    Log.d(AddToGroupActivity.this.TAG, "onSlide: " + slideOffset);
                    int peekHeight;
                    int sheetHeight;
                    ViewGroup.LayoutParams params;
                    // Resize the selected contacts layout to the space left above the bottom sheet
                    if (slideOffset <= (float) 0) {
                        BottomSheetBehavior behavior = bottomSheetBar;
                        if (behavior != null) {
                            peekHeight = behavior.getPeekHeight();
                        } else {
                            peekHeight = 0;
                        }
                        sheetHeight = (int) (((float) 1 + slideOffset) * peekHeight);
                        CoordinatorLayout rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
                        int finalHeight = rootLayout.getHeight() - sheetHeight;
                        Log.d(AddToGroupActivity.this.TAG, "finalHeight: " + finalHeight);

                        RelativeLayout selectedLayout = (RelativeLayout) findViewById(R.id.selectedContactRootLayout);
                        if (selectedLayout != null) {
                            params = selectedLayout.getLayoutParams();
                        } else {
                            params = null;
                        }

                        // The height is written into the existing params and reapplied through
                        // setLayoutParams so the layout is requested again.
                        if (params != null) {
                            params.height = finalHeight;
                        }

                        RelativeLayout layoutToUpdate = (RelativeLayout) findViewById(R.id.selectedContactRootLayout);
                        if (layoutToUpdate != null) {
                            layoutToUpdate.setLayoutParams(params);
                        }
                    }

                }
            }));
        }

    }

    /**
     * Builds the adapter over the shared selectedUsers list. Its onItemRemoved fires after the
     * user taps a row's remove icon.
     */
    private final void setRecyclerView() {
        adapter = new SelectedContactAdapter((Context) this, this.selectedUsers) {
            public void onItemRemoved() {
                int currentPosition = ((MainViewPager) findViewById(R.id.contactPagerView)).getCurrentItem();
                // Refreshes whichever tab is showing so its own selection marks match the
                // shortened list.
                SearchableFragment currentFragment = (SearchableFragment) pagerViewAdapter.getFragment(currentPosition);
                if (currentFragment instanceof PhonelixAddToGroupFragment) {
                    ((PhonelixAddToGroupFragment) currentFragment).refresh();
                } else if (currentFragment instanceof GlobalAddToGroupFragment) {
                    ((GlobalAddToGroupFragment) currentFragment).refresh();
                }

                // The adapter has already removed the user from the shared list, so its size
                // reflects the removal.
                if (selectedUsers.size() == 0) {
                    hideBottomBar();
                }

            }
        };
        ((RecyclerView) this.findViewById(cz.branelix.android.phonelix.R.id.selectedRecyclerView)).setAdapter((RecyclerView.Adapter) this.adapter);
        ((RecyclerView) this.findViewById(cz.branelix.android.phonelix.R.id.selectedRecyclerView)).setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager((Context) this)));
    }

    /**
     * Called when a pick is toggled. Deselecting removes the matching user by email, and hides the
     * sheet once the list is empty.
     */
    public void onSelectedChange(PhonelixUser phonelixUser, boolean selected) {
        Intrinsics.checkNotNullParameter(phonelixUser, "phonelixUser");
        if (!selected) {
            if (adapter != null) {
                adapter.removeItem(phonelixUser);
            }

            if (selectedUsers.size() == 0) {
                hideBottomBar();
            }

        } else {
            // The first pick is inserted directly and the whole list rebound. The sheet is shown
            // in a posted Runnable so it runs on a later UI-loop turn, after the RecyclerView has
            // handled the new data.
            if (selectedUsers.size() == 0) {
                selectedUsers.add(0, phonelixUser);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                ((RecyclerView) findViewById(R.id.selectedRecyclerView)).post((Runnable) (new Runnable() {
                    public final void run() {
                        showBottomBar();
                    }
                }));
            } else {
                // Later picks go through addItem, which puts them at the top of the strip.
                if (adapter != null) {
                    adapter.addItem(phonelixUser);
                }
            }
        }

    }

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<String> getGroupMembers() {
        return this.partOfGroup;
    }

    public ArrayList<PhonelixUser> getSelected() {
        return this.selectedUsers;
    }

    /**
     * Returns the index matching onToolbarItemSelected's cases: 0 for phonelixContact, 1 for
     * world. Throws when neither is selected.
     */
    public int getCurrentSelectedItem() {
        if (phonelixContact.isSelected()) {
            return 0;
        } else if (world.isSelected()) {
            return 1;
        }
        throw new IllegalStateException("Nothing is selected");
    }

    static {
        // The key "roomAddress" is set here and read through Companion.getROOM_ADDRESS() by
        // getRoomAdress.
        Companion = new AddToGroupActivity.Companion();
        ROOM_ADDRESS = "roomAddress";
    }

    public static final class Companion {

        public final String getROOM_ADDRESS() {
            return ROOM_ADDRESS;
        }

        private Companion() {
        }

    }
}
