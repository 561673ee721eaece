package cz.branelix.android.phonelix.call.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.PhonelixNetworkStatus;
import cz.branelix.android.phonelix.call.activity.CallActivity;

/**
 * Warns that a video call on mobile data may be charged.
 */
public class DataUsageWarningDialog {

    public interface DialogResult {
        void onPoistiveResult();
    }

    /**
     * @return true when on mobile data: the warning is shown and a positive answer calls the result
     */
    public static boolean chceckOnDataWarring(CallActivity activity, final DialogResult result) {
        if (!PhonelixNetworkStatus.isAsDataConection(activity)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.video_call_data_usage_warning)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.onPoistiveResult();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
