/*
 * Adds a resend button and a progress bar to each contact row of the search results list. The row
 * state is handled by a shared SuperResendItemAdapter helper. That helper reads the sent and
 * in-progress id lists through the communicator given to the constructor, so the owning fragment's
 * lists decide how every row looks. The fragment calls progressView and chceckedView with a task
 * id to update rows as sends start and end.
 */
package cz.branelix.android.phonelix.activities.resend_item.adapters.find;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.resend_item.adapters.ResendContactAdapterComunicator;
import cz.branelix.android.phonelix.activities.resend_item.adapters.SuperResendItemAdapter;
import cz.branelix.android.phonelix.contacts.search.FindContactAdapter;
import cz.branelix.android.phonelix.contacts.search.FindTaskResult;
import cz.branelix.android.phonelix.items.PhonelixUser;

import java.util.ArrayList;

public class ResendFindContactAdapter extends FindContactAdapter {

    /**
     * Source of the sent and sending id lists. The helper's overrides call it on every request, so
     * changes to those lists show up on the next bind.
     */
    private final ResendContactAdapterComunicator contactAdapterComunicator;
    private SuperResendItemAdapter superResendItemAdapter;


    public ResendFindContactAdapter(@NonNull Context context, @LayoutRes int resource, ArrayList<FindTaskResult> data, ResendContactAdapterComunicator contactAdapterComunicator) {
        super(context, resource, data);
        this.contactAdapterComunicator = contactAdapterComunicator;
        // Runs after super() has set the inherited context and after the communicator field is
        // assigned, because the helper is built from both.
        init();
    }

    private void init() {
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
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        int[] realPosition = getRealPosition(position);
        // getRealPosition maps a list position to a section index and an index inside that
        // section's data. A second value of -1 marks a row with no contact, and that row is left
        // exactly as the superclass built it.
        if (realPosition[1] != -1) {
            PhonelixUser contact = adapterData.get(realPosition[0]).getData().get(realPosition[1]);
            ImageView resendButton = (ImageView) view.findViewById(R.id.imgOption);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            resendButton.setVisibility(View.VISIBLE);
            // The contact's email is the id the helper uses for this row's button and progress
            // bar.
            managerResendItemHolder(contact, resendButton, progressBar);
        }
        return view;
    }

    private void managerResendItemHolder(PhonelixUser user, ImageView resendButton, ProgressBar progressBar) {
        String contactID = user.getEmail();
        superResendItemAdapter.managerResendItemHolder(contactID, resendButton, progressBar);
    }

    /**
     * Forwards the task id to the helper, which switches matching rows to their in-progress state.
     */
    public void progressView(String id) {
        superResendItemAdapter.progressView(id);
    }

    /**
     * Forwards a finished task's id and outcome to the helper.
     */
    public void chceckedView(String taskId, Boolean checked) {
        superResendItemAdapter.chceckedView(taskId, checked);
    }
}
