/*
 * Builds a yes/no alert that tells the user friends were found among the contacts. Yes opens
 * AddFriendFromContactListActivty with the found list and closes the dialog; No only closes it.
 * setDialog creates the AlertDialog and must be called before show or dismiss, because dialog
 * stays null until then. Each setDialog call replaces the dialog with a new one built from the
 * given list.
 */
package cz.branelix.android.phonelix.contacts.local;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.friend.frined_from_contact_list.AddFriendFromContactListActivty;
import cz.branelix.android.phonelix.activities.friend.frined_from_contact_list.FriendFromContactListUser;

import java.util.ArrayList;

public class PhonelixContactFoundDialog {
    private AlertDialog dialog;
    private final Context context;

    public PhonelixContactFoundDialog(Context context) {
        this.context = context;
    }

    public void setDialog(final ArrayList<FriendFromContactListUser> data) {
        String dialogMessage;

        // Exactly one entry uses the fixed message. Any other size, including zero, uses the
        // format string with the size as its only argument, so 3 entries pass 3.
        if (data.size() == 1) {
            dialogMessage = context.getString(R.string.on_find_contct_dialog_msg);
        } else {
            dialogMessage = String.format(context.getString(R.string.on_find_more_contacts_dialog_msg), data.size());
        }

        // The wrapper applies DialogTheme to the builder's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme));
        builder.setTitle(R.string.waring);
        builder.setMessage(dialogMessage);
        dialog = builder.create();

        // Buttons are set on the created dialog rather than the builder; this is allowed before it
        // is shown.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivty(context, data);
                dialog.dismiss();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

    }

    private static void startActivty(Context context, ArrayList<FriendFromContactListUser> data) {
        Intent intent = new Intent(context, AddFriendFromContactListActivty.class);
        // The list goes in as a Serializable extra, so each FriendFromContactListUser in it must
        // be serializable when the intent is sent.
        intent.putExtra("foundedFriends", data);
        context.startActivity(intent);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
