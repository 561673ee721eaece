package cz.branelix.android.phonelix.contacts.cloud.friends.tasks;

import android.content.Context;

public class DeclineFriendRequestTask extends FriendRequestOperationTask {

    public DeclineFriendRequestTask(Context context, FriendRequestOperationTasksListener listener) {
        super(context, listener);
    }

    public DeclineFriendRequestTask(Context context, int position, FriendRequestOperationTasksListener listener) {
        super(context, position, listener);
    }

    @Override
    protected void operation(String email) throws Exception {
        wpServices.declineFriendRequest(email);
        requestAnswered(email);
    }
}
