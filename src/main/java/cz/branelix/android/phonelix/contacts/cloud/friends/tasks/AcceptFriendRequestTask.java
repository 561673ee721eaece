package cz.branelix.android.phonelix.contacts.cloud.friends.tasks;

import android.content.Context;

public class AcceptFriendRequestTask extends FriendRequestOperationTask {

    public AcceptFriendRequestTask(Context context, FriendRequestOperationTasksListener listener) {
        super(context, listener);
    }

    public AcceptFriendRequestTask(Context context, int position, FriendRequestOperationTasksListener listener) {
        super(context, position, listener);
    }

    @Override
    protected void operation(String email) throws Exception {
        wpServices.acceptFriendRequest(email);
        requestAnswered(email);
    }
}
