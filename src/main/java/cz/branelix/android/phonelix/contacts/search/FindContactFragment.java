/*
 * Shows contact search results as sections of users and turns a tapped or swiped row into a
 * selection, call or chat. onSearchText cancels any running FindSearchUsersTask and starts a new
 * one on the thread pool. When the task finishes, its sections replace the adapter data and the
 * list or the no-data text is shown. Every list position is mapped by getRealPosition to a pair:
 * section index, then item index, where -1 marks a row with no user. The chat and call handlers
 * load that user's entries through getNumbers and either act on a single entry or open a chooser
 * dialog. setView must run before any search, because it creates the adapter.
 */
package cz.branelix.android.phonelix.contacts.search;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.superclass.ChoseNumberDialog;
import cz.branelix.android.phonelix.contacts.superclass.ChoseNumberListAdapter;
import cz.branelix.android.phonelix.contacts.superclass.ContactsFragment;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.PhonelixEvents;

import java.util.ArrayList;

public class FindContactFragment extends ContactsFragment {

    /**
     * Holds the sections currently on screen. It is null until setView runs, which is why the
     * invalidate methods check it.
     */
    protected FindContactAdapter findContactAdapter;

    /**
     * The last search started. It is kept so that a newer search can cancel it.
     */
    private FindSearchUsersTask findSearchUsersTask;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_contact_view, container, false);
    }

    @Override
    protected void setView() {
        super.setView();
        setAdapter();
    }

    @Override
    protected void onItemSelected(final int position) {
        // positionArray[1] is -1 for a row with no user, and tapping such a row does nothing.
        int[] positionArray = getRealPosition(position);
        if (positionArray[1] == -1){
            return;
        }
        PhonelixUser phonelixUser = getPhonelixUser(position);
        sendResultToContactComunicator(phonelixUser.getUserId(), phonelixUser.getName(), phonelixUser.getPhotoId(), position);

    }

    @Override
    protected PhonelixDataTransfer getDataTransfare(int position, boolean addNumbers) {
        // Unlike onItemSelected, a row with no user is rejected here with an exception, so callers
        // must first check hasActions.
        int[] positionArray = getRealPosition(position);
        if (positionArray[1] ==  -1){
            throw new IllegalArgumentException();
        }
        PhonelixUser phonelixUser = getPhonelixUser(position);
        PhonelixDataTransfer dataTransfer = new PhonelixDataTransfer();
        dataTransfer.setName(phonelixUser.getName());
        dataTransfer.setPhotoID(phonelixUser.getPhotoId());
        dataTransfer.setContactId(phonelixUser.getUserId());
        // This goes by the result type of the section, since only non-empty sections are added.
        dataTransfer.setAsContact(isContactResult(findContactAdapter.getAdapterData().get(positionArray[0])));
        dataTransfer.setContactInformations(getNumbers(position, addNumbers));

        return dataTransfer;
    }

    @Override
    protected ArrayList<ContactInformation> getNumbers(int position, boolean includeSipNumbers) {
        // Which store is queried depends on the section type: CLOUD tries the cloud store and then
        // the local one, LOCAL uses only the local one, and GLOBAL_CLOUD falls to the default
        // branch and throws "Bad position".
        int[] positionArray = getRealPosition(position);
        PhonelixUser phonelixUser = getPhonelixUser(position);
        FindTaskResult findTaskResult = findContactAdapter.getAdapterData().get(positionArray[0]);
        Cursor contactCursor = null;

        try {
            switch (findTaskResult.getResult()) {
                case CLOUD:
                    contactCursor = phonelixContactsManager.getContactByContactID(phonelixUser.getUserId());
                    if (contactCursor.moveToNext()) {
                        // The return value is computed before the finally block closes the cursor,
                        // so the cursor is still open while it is read.
                        return phonelixContactsManager.getContactInformation(contactCursor, includeSipNumbers);
                    }
                    // The cursor is closed and nulled here so the finally block does not close it
                    // twice, and so the variable is free for the local cursor.
                    contactCursor.close();
                    contactCursor = null;
                    // no cloud row: falls through to the local lookup
                case LOCAL:
                    // Integer.parseInt throws NumberFormatException if the id is not numeric.
                    // Local ids come from the "_id" or "contact_id" column set by
                    // FindSearchUsersTask.
                    contactCursor = localContactManager.getContacts(Integer.parseInt(phonelixUser.getUserId()));
                    if (contactCursor.moveToNext()) {
                        return localContactManager.getContactInformation(contactCursor);
                    }

                    break;
                default:
                    break;
            }

            throw new IllegalArgumentException("Bad position");

        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
    }

    /**
     * True for CLOUD and LOCAL sections and false for GLOBAL_CLOUD, which lists directory users
     * rather than address-book contacts.
     */
    private static boolean isContactResult(FindTaskResult findTaskResult) {
        switch (findTaskResult.getResult()) {
            case CLOUD:
            case LOCAL:
                return true;
            default:
                return false;
        }
    }

    private void setAdapter(){
        initAdapter();
        concactListView.setAdapter(findContactAdapter);
        // Swipe actions are added only when the fragment is not in selection mode. The same flag
        // also switches the directory search on in onSearchText.
        if (!selectedContact) {
            inicSwipeView(concactListView,(FindContactAdapter) findContactAdapter);
        }
    }

    protected void initAdapter() {
        findContactAdapter = new FindContactAdapter(context, R.layout.swipe_layout_list, new ArrayList<FindTaskResult>());
    }

    protected void inicSwipeView(ListView listView, FindContactAdapter adapter){
        setSwipeLayout(new FindContactSwipeAdapter(adapter), listView);
    }

    @Override
    protected void onStartChat(int position) {

        PhonelixUser phonelixUser = getPhonelixUser(position);
        // SIP numbers are excluded because chat goes only to phone numbers and emails.
        ArrayList<ContactInformation> infoList = getNumbers(position, false);
        ContactInformation.soft(infoList);
        deleteSipNumbers(infoList);
        // A single email starts a chat by email. A single other entry starts a chat by number,
        // unless Record.isNumberSip flags it, in which case only a toast is shown. Zero or several
        // entries go to the chooser dialog.
        if (infoList.size() == 1 && infoList.get(0).isEmail()) {
            PhonelixEvents.startChat(parentActivity, phonelixUser.getName(), infoList.get(0).getData(), null);
        } else if (infoList.size() == 1) {
            if (Record.isNumberSip(infoList.get(0).getData())) {
                Toast.makeText(context, R.string.cant_send_messeges_on_inter_numbers, Toast.LENGTH_LONG).show();
            } else {
                PhonelixEvents.startChat(parentActivity, phonelixUser.getName(), null, infoList.get(0).getData());
            }
        } else {
            choseNumberDialog(infoList, false, position, false);
        }
    }

    @Override
    protected void onStartCall(int position, boolean video) {
        final PhonelixUser phonelixUser = getPhonelixUser(position);
        // Calls include SIP numbers, unlike chat.
        ArrayList<ContactInformation> infoList = getNumbers(position, true);
        ContactInformation.soft(infoList);

        // The online check comes after the numbers are loaded, so a row with no user throws before
        // any toast appears.
        if (fragmentComunicator.getCurrentStatus() != OnlineStatus.ONLINE) {
            Toast.makeText(context, R.string.you_cant_call_now, Toast.LENGTH_LONG).show();
        } else if (infoList.size() == 1) {
            fragmentComunicator.startCall(phonelixUser.getName(), infoList.get(0).getData(), phonelixUser.getPhotoId(), video);
        } else {
            choseNumberDialog(infoList, true, position, video);
        }

    }

    @Override
    public void choseNumberDialog(final ArrayList<ContactInformation> contactInformations, final boolean startAsCall, int position, final boolean video) {
        // Any earlier chooser is dismissed first, so at most one is open and the field always
        // refers to the visible one.
        fragmentComunicator.hideKeyboard();
        final PhonelixUser phonelixUser = getPhonelixUser(position);
        String label = phonelixUser.getName();
        Bundle arguments = new Bundle();
        // The dialog is told it is for messages when it is not starting a call.
        arguments.putBoolean("as_msg", !startAsCall);
        if (choseNumberDialog != null) {
            choseNumberDialog.dismiss();
        }
        choseNumberDialog = new ChoseNumberDialog();
        choseNumberDialog.setArguments(arguments);
        choseNumberDialog.show(getFragmentManager(), "ChoseNumberDialogContacts", contactInformations,
                label, new ChoseNumberListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (startAsCall){
                            fragmentComunicator.startCall(phonelixUser.getName(), contactInformations.get(position).getData(), phonelixUser.getPhotoId(), video);
                        }else {
                            // An email entry is passed in the email slot of startChat, and any
                            // other entry in the number slot.
                            if (!contactInformations.get(position).isEmail()) {
                                PhonelixEvents.startChat(parentActivity, phonelixUser.getName(), null, contactInformations.get(position).getData());
                            } else {
                                PhonelixEvents.startChat(parentActivity, phonelixUser.getName(), contactInformations.get(position).getData(), null);
                            }
                        }
                        choseNumberDialog.dismiss();
                    }
                });

    }

    @Override
    protected boolean hasActions(int position) {
        // Rows with item index -1 get no call or chat actions.
        return getRealPosition(position)[1] != -1;
    }

    @Override
    public void onSearchText(String searchingText){
        if (findSearchUsersTask != null){
            // Passing true allows the running search to be interrupted, so only the latest text
            // produces results.
            findSearchUsersTask.cancel(true);
        }
        // Directory users are searched only in selection mode (selectedContact passed as
        // loadGlobal).
        findSearchUsersTask = new FindSearchUsersTask(context, shouldLoadLocalContacts(), selectedContact){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(true);
            }

            @Override
            protected void onPostExecute(ArrayList<FindTaskResult> findTaskResults) {
                super.onPostExecute(findTaskResults);
                // A cancelled task's results are dropped so they cannot overwrite a newer search.
                if (!isCancelled()) {
                    showProgress(false);
                    findContactAdapter.setAdapterData(findTaskResults);
                    findContactAdapter.notifyDataSetChanged();
                    // The no-data text shows only for a non-empty query. For empty text the task
                    // returns an empty list, so the empty list stays visible instead.
                    if (findTaskResults.size() == 0 && searchingText.length() != 0) {
                        txtNoData.setVisibility(View.VISIBLE);
                        concactListView.setVisibility(View.INVISIBLE);
                    } else {
                        txtNoData.setVisibility(View.INVISIBLE);
                        concactListView.setVisibility(View.VISIBLE);
                    }
                }
            }


        };


        findSearchUsersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchingText);
    }

    /**
     * A hook for subclasses; here local contacts are always requested, and the task still checks
     * the contacts permission.
     */
    protected boolean shouldLoadLocalContacts(){
        return true;
    }

    @Override
    protected void showOptionDialog(int position) {
    }

    private PhonelixUser getPhonelixUser(int position) {
        // The flat position is split into [section, item]; for example [1, 2] is the third user of
        // the second section.
        int[] posiArray = getRealPosition(position);
        if (posiArray[1] == -1){
            throw  new IllegalArgumentException("You wan to get header position");
        }
        return findContactAdapter.getAdapterData().get(posiArray[0]).getData().get(posiArray[1]);
    }

    protected int[] getRealPosition(int position){
       return findContactAdapter.getRealPosition(position);
    }

    @Override
    protected void invalideAllCloud() {
        // Invalidations can arrive before setView has created the adapter, so a null adapter is
        // skipped.
        if (findContactAdapter != null){
            findContactAdapter.invalideAllCloud();
        }
    }

    @Override
    protected void invalideCloud(String phone) {
        if (findContactAdapter != null){
            findContactAdapter.invalideCloud(phone);
        }
    }

    private void showProgress(boolean show) {

        if (show) {
            txtNoData.setVisibility(View.INVISIBLE);
            concactListView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Hiding the progress leaves txtNoData as it is; onPostExecute then sets both views.
            concactListView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }


}
