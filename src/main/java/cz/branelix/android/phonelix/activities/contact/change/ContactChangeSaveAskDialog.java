/*
 * Shows a yes/no alert asking whether to save changes and forwards the choice to the caller's
 * listener; the class holds no state and is used only through its static method.
 */
package cz.branelix.android.phonelix.activities.contact.change;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.View;

import cz.branelix.android.phonelix.R;

public class ContactChangeSaveAskDialog {

    public ContactChangeSaveAskDialog() {
    }

    /**
     * Show dialog asking whether changes should be saved
     */
    public static void showDialog(final Context context,final OnDialogEventListenre listenre) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme));
        builder.setTitle(R.string.alert);
        builder.setMessage(R.string.would_you_like_save_changes);
        // Only the two buttons are wired, so cancelling with back or an outside tap calls neither
        // listener method.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listenre.onYes();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listenre.onNo();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        // The dialog must be shown first so its window decor exists when the title divider is
        // looked up below.
        alert.show();
        try {
            // If the platform has no such view, the lookup yields null and the colour call throws,
            // which the empty catch absorbs, leaving the default divider.
            int dividerId = alert.getContext().getResources().getIdentifier("titleDivider", "id", "android");
            View divider = alert.getWindow().getDecorView().findViewById(dividerId);
            divider.setBackgroundColor(ContextCompat.getColor(context,R.color.colorAccent));
        }catch (Exception ignore){}
    }

    public interface OnDialogEventListenre{
        void onYes();
        void onNo();
    }

}
