/*
 * Wraps a horizontal progress dialog for a contact import and ties its Cancel button to the import
 * task. setDialog must run before update, show or dismiss, because those methods use the dialog it
 * creates.
 */
package cz.branelix.android.phonelix.contacts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import cz.branelix.android.phonelix.R;

public class ImportContactsDialog {
    private final Context context;
    private final AsyncTask asyncTask;
    private ProgressDialog dialog;

    public ImportContactsDialog(Context context, AsyncTask asyncTask) {
        this.context = context;
        this.asyncTask = asyncTask;
    }

    public void setDialog(String title, int maxValue) {
        dialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.DialogTheme));
        dialog.setTitle(title);
        dialog.setMax(maxValue);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Requests cancellation with interruption, then retitles the dialog to a waiting
                // message and resets the bar to 0.
                asyncTask.cancel(true);
                dialog.setTitle(context.getString(R.string.waiting_please));
                update(0);
            }
        });
    }

    public void update(int value) {
        dialog.setProgress(value);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
