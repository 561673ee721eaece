/*
 * Gives each row of the global users list a resend button and a progress bar, driven by a shared
 * SuperResendItemAdapter helper. The helper reads the sent and sending id lists from the
 * communicator passed in, so the fragment's lists decide each row's state. Unlike the sectioned
 * search adapter, every position here is a user, so rows index the data list directly. The
 * fragment reports task progress and results through progressView and chceckedView.
 */
package cz.branelix.android.phonelix.activities.resend_item.adapters.global;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.friend.find_friends.FindFriendAdapter;
import cz.branelix.android.phonelix.activities.resend_item.adapters.ResendContactAdapterComunicator;
import cz.branelix.android.phonelix.activities.resend_item.adapters.SuperResendItemAdapter;
import cz.branelix.android.phonelix.activities.select_contact.fragments.global_users.GlobalUsersAdapter;
import cz.branelix.android.phonelix.items.PhonelixUser;

import java.util.ArrayList;
import java.util.List;

public class ResendGlobalUsersAdapter extends GlobalUsersAdapter {

    private SuperResendItemAdapter superResendItemAdapter;
    private final ResendContactAdapterComunicator contactAdapterComunicator;

    public ResendGlobalUsersAdapter(Activity parentActivity, List<PhonelixUser> data, FindFriendAdapter.FindFriendAdapterListener listener, ResendContactAdapterComunicator contactAdapterComunicator) {
        super(parentActivity, data, listener);
        this.contactAdapterComunicator = contactAdapterComunicator;
        // Must follow the field assignment and super(), because the helper's overrides read the
        // communicator and the helper is built with the inherited context.
        initSuperClass();
    }

    private void initSuperClass() {
        superResendItemAdapter = new SuperResendItemAdapter(context) {
            @Override
            public ArrayList<String> getSendsIds() {
                return contactAdapterComunicator.getSendsIds();
            }

            @Override
            public ArrayList<String> getSendingIds() {
                return contactAdapterComunicator.getSendingIds();
            }
        };
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row. Only the resend views are adjusted after
        // that.
        View view = super.getView(position, convertView, parent);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        ImageView resendButton = (ImageView) view.findViewById(R.id.imgOption);
        resendButton.setVisibility(View.VISIBLE);
        // The position indexes data directly, and the user's email becomes the row's id in the
        // helper.
        PhonelixUser user = data.get(position);
        superResendItemAdapter.managerResendItemHolder(user.getEmail(), resendButton, progressBar);
        return view;
    }

    public void progressView(String id) {
        superResendItemAdapter.progressView(id);
    }

    public void chceckedView(String taskId, Boolean checked) {
        superResendItemAdapter.chceckedView(taskId, checked);
    }

}
