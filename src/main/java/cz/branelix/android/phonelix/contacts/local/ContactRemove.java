/*
 * Shows a wait dialog that cannot be cancelled, creates the adapter's web service on a worker
 * thread, then shows a completion toast, dismisses the dialog and reports to the listener. It runs
 * through execute like any AsyncTask and has no return value.
 */
package cz.branelix.android.phonelix.contacts.local;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;

@Deprecated
public class ContactRemove extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "ContactRemove";
    private Context context;
    private ContactRemoveListener listener;
    private AlertDialog dialog;
    private PhonelixContactsManager contacsManager;
    private ContactImportAdapter adapter;

    public ContactRemove(Context context, ContactRemoveListener listener) {
        this.context = context;
        this.listener = listener;
        contacsManager = new PhonelixContactsManager(context);
        adapter = new ContactImportAdapter(context);
    }

    @Override
    protected void onPreExecute() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme));
        builder.setTitle(R.string.waiting_please);
        builder.setMessage(R.string.deleting_contact);
        dialog = builder.create();
        dialog.show();
        // With both flags off, neither back nor an outside touch closes the dialog, so only
        // onPostExecute dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... args) {
        // This is the only work done off the main thread.
        adapter.initWpService();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Toast.makeText(context, R.string.operation_complete, Toast.LENGTH_LONG).show();
        dialog.dismiss();
        // No path reports false; the listener always receives true.
        listener.onEnd(true);
    }

    public interface ContactRemoveListener {
        void onEnd(boolean success);
    }
}
