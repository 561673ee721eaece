package cz.branelix.android.phonelix.activities.contact.my_acount.call_stats;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Picks a date, starting at the time set by setTime, and hands it to the listener.
 */
public class PhonelixDateDialog extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;
    private long time = System.currentTimeMillis();

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return new DatePickerDialog(getActivity(), listener, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }
}
