package cz.branelix.android.phonelix.contacts.cloud.friends.tasks;

import android.content.Context;

public class CancelFriendRequestTask extends FriendRequestOperationTask {

    public CancelFriendRequestTask(Context context, FriendRequestOperationTasksListener listener) {
        super(context, listener);
    }

    public CancelFriendRequestTask(Context context, int position, FriendRequestOperationTasksListener listener) {
        super(context, position, listener);
    }

    @Override
    protected void operation(String email) throws Exception {
        wpServices.takeBackFriendRequest(email);
    }
}
