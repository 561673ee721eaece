/*
 * Searches users through a web service and lists them with FindFriendAdapter. It also serves as
 * the adapter's listener: it hands over the request, friendship and company lists inherited from
 * FriendRootFragment and runs the send, accept and cancel tasks. Search text is classified as an
 * email, a phone number or a name, and only one FindUserTask is kept, with the previous one
 * cancelled. After a friend operation succeeds on the server, the local lists are changed to
 * match, the adapter is notified so rows recompute their state, and the communicator is told.
 */
package cz.branelix.android.phonelix.activities.friend.find_friends;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.friend.FriendRootFragment;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.AcceptFriendRequestTask;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.CancelFriendRequestTask;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.CloudDialogsTask;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.FriendRequestOperationTask;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.SendFriendRequestTask;
import cz.branelix.android.phonelix.custom_view.concact_screen.ContactListView;
import cz.branelix.android.phonelix.items.PhonelixFriendShipStatus;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.wp.WpServicesTask;
import cz.branelix.phonelix.friends.FriendRequest;
import cz.branelix.phonelix.friends.Friendship;
import cz.branelix.phonelix.userlist.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment pro vyhledávání přátel
 */
public class FindFriendFragment extends FriendRootFragment implements FindFriendAdapter.FindFriendAdapterListener{


    private static final String TAG = "FindFriendFragment";
    protected FindFriendAdapter findFriendAdapter;
    private ContactListView friendListView;
    private FindUserTask findUserTask;
    /**
     * Current search results; FindUserTask replaces the whole list on success rather than filling
     * it, and the adapter is given the new list.
     */
    protected ArrayList<PhonelixUser>data;

    /**
     * Konstruktor, inicializuje seznam dat
     */
    public FindFriendFragment() {
        data=new ArrayList<>();
    }


    /**
     * Vytvoření fragmentu a zobrazení View pro list view
     * @param inflater LayoutInflater
     * @param container kontejner ze kterého je fragment vytvářen
     * @param savedInstanceState uložená istance
     * @return view fragmentu
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable  Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.contact_view, container, false);
        mainView=v.findViewById(R.id.contactList);
        friendListView=(ContactListView)mainView;
        return super.onCreateView(v);
    }


    @Override
    public void refresh(boolean showLoadingProgress) {
        // Repeats the last search text, so a refresh shows the same query with updated data.
        onSearchTextChange(searchText, showLoadingProgress);
    }

    @Override
    public void onSearchText(String text) {
        searchText = text;
        onSearchTextChange(text, true);
    }

    private void onSearchTextChange(String text, boolean showLoadingProgress) {
        String findEmail;
        String findPhone;
        String findName;
        if(text.contains("@")){
            findEmail=text;
            findPhone=null;
            findName=null;
        }else if(tryParse(text)){
            findPhone=text;
            findEmail=null;
            findName=null;

        }else{
            findPhone=null;
            findEmail=null;
            findName=text;
        }

        if(findUserTask!=null){
            // Cancelling the older search makes its onPostExecute skip its results, so it cannot
            // replace the results of this newer query.
            findUserTask.cancel(true);
        }
        findUserTask=new FindUserTask(showLoadingProgress);
        findUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,findEmail,findPhone,findName);
    }

    /**
     * Accepts any text that Double.parseDouble accepts, such as "777123456" or "+420777123456";
     * text with spaces inside, like "777 123 456", is searched as a name.
     */
    private boolean tryParse(String text) {
        try {
            Double.parseDouble(text);
            return  true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    /**
     * Nastavení adaptéru pro list view
     */
    private void setFriendListView() {
        findFriendAdapter = initAdapter();
        friendListView.setAdapter(findFriendAdapter);
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(view, position);
            }
        });
    }

    /**
     * Method that is performed when item is clicked
     * @param view item view
     * @param position postion of item in list
     */
    protected void onItemSelected(View view, int position){
        PhonelixUser item = data.get(position);
        PhonelixDataTransfer data = new PhonelixDataTransfer(context,item.getUser());
        convertContactInfromation(data.getContactInformations());
        onUserClick(data,view,item);
    }

    /**
     * Metoda volaná po kliknutí na uživatele
     * @param data Transfer dat
     * @param view View
     * @param item item ve kterém se kliklo
     */
    protected void onUserClick(PhonelixDataTransfer data, View view, PhonelixUser item) {
        // Besides the transfer data, the communicator gets the row's avatar view and the
        // friendship status worked out from the current local lists.
        comunicator.onUserClick(data,view.findViewById(R.id.imgAvatar),getFriendShipStatus(item.getEmail()));
    }

    /**
     * Inicializace adaptéru
     * @return FindFriendAdapter adapter
     */
    protected FindFriendAdapter initAdapter(){
        return new FindFriendAdapter(parentActivity,data,this);
    }

    private PhonelixFriendShipStatus getFriendShipStatus(String email){
        return  PhonelixFriendShipStatus.getFriendShipStatus(context,email,friendRequests,sendRequests,friendships,company);
    }

    @Override
    public void addFriend(int position) {

        final PhonelixUser user = data.get(position);
        SendFriendRequestTask sendFriendRequestTask = new SendFriendRequestTask(context, new CloudDialogsTask.CloudDialogsTaskListener() {
            @Override
            public void onResult(Boolean success) {
                if(success){
                    sendRequests.add(new FriendRequest() {
                        @Override
                        public String getFriend() {
                            return user.getEmail();
                        }

                        @Override
                        public String getOriginator() {
                            return null;
                        }

                        @Override
                        public Date getSent() {
                            return null;
                        }
                    });
                    comunicator.friendStatusChanged();
                    findFriendAdapter.notifyDataSetChanged();
                }
            }
        });

        sendFriendRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,user.getEmail());
    }


    @Override
    public void acceptRequest(int position) {
        final PhonelixUser user = data.get(position);
        // On success the matching received request is removed and a Friendship naming the user is
        // added, so the row no longer counts as a pending request.
        FriendRequestOperationTask friendRequestAccept=new AcceptFriendRequestTask(context,position, new FriendRequestOperationTask.FriendRequestOperationTasksListener() {
            @Override
            public void onResult(Boolean success,int position) {
                if(success){
                    removeRequest(user.getEmail());
                    friendships.add(new Friendship() {
                        @Override
                        public String getUser() {
                            return user.getUser().getName();
                        }

                        @Override
                        public String getFriend() {
                            return user.getEmail();
                        }

                        @Override
                        public Date getFriendsFrom() {
                            return null;
                        }
                    });
                    findFriendAdapter.notifyDataSetChanged();
                    comunicator.friendStatusChanged();
                }
            }

            // Removes only the first request whose originator matches; the break also stops the
            // loop from reading indices shifted by the removal.
            private void removeRequest(String email) {
                for (int i = 0; i <friendRequests.size() ; i++) {
                    if(email.equals(friendRequests.get(i).getOriginator())){
                        friendRequests.remove(i);
                        break;
                    }
                }
            }
        });
        friendRequestAccept.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,user.getEmail());
    }

    @Override
    public void cancelRequest(int position) {
        final PhonelixUser user = data.get(position);
        // On success the first sent request addressed to this email is removed locally, so the row
        // goes back to the add-friend plus.
        FriendRequestOperationTask friendRequestOperationTask=new CancelFriendRequestTask(context, position, new FriendRequestOperationTask.FriendRequestOperationTasksListener() {
            @Override
            public void onResult(Boolean success, int position) {
                if(success){
                    cancelRequest(user.getEmail());
                    findFriendAdapter.notifyDataSetChanged();
                    comunicator.friendStatusChanged();
                }
            }

            private void cancelRequest(String email) {
                for (int i = 0; i <sendRequests.size() ; i++) {
                    if(email.equals(sendRequests.get(i).getFriend())){
                        sendRequests.remove(i);
                        break;
                    }
                }
            }
        });
        friendRequestOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,user.getEmail());
    }

    @Override
    public boolean shouldRefreshListView(String email) {
        if(data!=null){
            int postionInList = PhonelixUser.getPostionInList(email, data);
            if(postionInList!=-1){
                int firstVisiblePosition = friendListView.getFirstVisiblePosition()-2;
                int visibleElements = friendListView.getLastVisiblePosition()+2;
                return firstVisiblePosition < postionInList && visibleElements > postionInList;
            }
        }
        return false;
    }

    @Override
    public List<? extends FriendRequest> friendRequests() {
        return friendRequests;
    }

    @Override
    public List<? extends FriendRequest> sendRequests() {
        return sendRequests;
    }

    @Override
    public List<? extends Friendship> friendships() {
        return friendships;
    }

    @Override
    public List<? extends User> company() {
        return company;
    }

    /**
     * Hook for subclasses to filter search results; by default every found user is kept.
     */
    protected boolean canBeAddedToList(PhonelixUser user){
        return true;
    }

    /**
     * Runs one user search in the background and then shows the results, an empty-result message
     * or an unavailable message.
     */
    class FindUserTask extends WpServicesTask<String,Void,ArrayList<PhonelixUser>>{
        private boolean showLoading;
        /**
         * Result count before this search; a new count forces a new adapter instead of reusing the
         * old one.
         */
        private int lastDataCount;

        public FindUserTask(boolean showLoading) {
            this.showLoading=showLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress shows when asked for, and on the first search, when there is no adapter
            // yet.
            if(showLoading || findFriendAdapter == null) {
                onProgressVisible(true);
            }
            lastDataCount = data.size();
        }

        @Override
        protected ArrayList<PhonelixUser> doInBackground(String... params) {
            initWpService(context);
            // Parameters arrive in the order email, phone, name, with two of them null.
            String email=params[0];
            String number=params[1];
            String name=params[2];
            ArrayList<PhonelixUser> phonelixUsers;
            try {
                List<? extends User> matchingUsers = wpServices.findUsers(email, number, name);
                phonelixUsers=new ArrayList<>();
                for (User user:matchingUsers) {
                    PhonelixUser phonelixUser=new PhonelixUser(user);
                    if(canBeAddedToList(phonelixUser)) {
                        // Users identified by a user email get a name made by generateUserName
                        // instead of the stored name.
                        if (PhonelixUser.isUserEmail(context, phonelixUser.getEmail())) {
                            phonelixUser.setName(PhonelixUser.generateUserName(context, phonelixUser.getName()));
                        }
                        phonelixUsers.add(phonelixUser);
                    }
                }
                // getLists runs in the same background pass, after the search and before the
                // results are sorted and returned.
                getLists(wpServices);
                PhonelixUser.sort(phonelixUsers);
            }catch (Exception e){
                Log.e(TAG, "findUserTask error", e);
                phonelixUsers=null;
            }
            return phonelixUsers;
        }

        @Override
        protected void onPostExecute(ArrayList<PhonelixUser> phonelixUsers) {
            super.onPostExecute(phonelixUsers);
            // A cancelled search leaves the list and the progress indicator to the search that
            // replaced it.
            if(!isCancelled()) {
                if (phonelixUsers != null) {
                    data = phonelixUsers;
                }
                onProgressVisible(false);
                if(phonelixUsers == null){
                    txtNoData.setText(R.string.data_are_unavailable);
                    showNoData();
                } else {
                    if (phonelixUsers.size() == 0) {
                        txtNoData.setText(R.string.no_match);
                        showNoData();

                    }else if(findFriendAdapter!=null&&lastDataCount==data.size()){
                        findFriendAdapter.setData(data);
                        findFriendAdapter.notifyDataSetChanged();
                    }else {
                        setFriendListView();
                    }
                }
            }
        }
    }
}
