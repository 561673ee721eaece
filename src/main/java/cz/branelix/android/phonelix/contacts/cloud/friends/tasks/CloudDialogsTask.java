package cz.branelix.android.phonelix.contacts.cloud.friends.tasks;

import android.content.Context;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.wp.WpServicesTask;

/**
 * Base of the tasks that change friends or groups on the server: on failure it shows errorMsg,
 * subclasses then report the result to their listener.
 */
public abstract class CloudDialogsTask extends WpServicesTask<String, Void, Boolean> {

    protected final Context context;
    protected final CloudDialogsTaskListener listener;
    protected CharSequence errorMsg;

    public CloudDialogsTask(Context context, CloudDialogsTaskListener listener) {
        this.context = context;
        this.listener = listener;
        errorMsg = context.getString(R.string.unknown_error);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (!result) {
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public interface CloudDialogsTaskListener {
        void onResult(Boolean success);
    }
}
