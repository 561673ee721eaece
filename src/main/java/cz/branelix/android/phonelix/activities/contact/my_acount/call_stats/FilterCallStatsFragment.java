/*
 * Lets the user choose a from/to time range and fetch the call history for it. Each field opens a
 * date dialog followed by a time dialog. The field marked selected on tap tells onTimeSet which
 * bound to update, and the chosen year, month and day are held in fields between the two dialogs.
 * Pressing filter checks the range and connectivity, then runs a background fetch. That fetch
 * registers itself with the host, swaps the form for a progress view, and passes the resulting
 * list back through the communicator.
 */
package cz.branelix.android.phonelix.activities.contact.my_acount.call_stats;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.wp.WpServicesTask;
import cz.branelix.phonelix.callhistory.Call;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FilterCallStatsFragment extends Fragment
implements DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener,
        DialogInterface.OnDismissListener
{
    final private String TAG = "FilterCallStatsFragment";


    private Context context;
    /**
     * Set from the host in onAttach. The host must implement CallStatsComunicator, or the cast
     * throws ClassCastException.
     */
    private CallStatsComunicator callStatsComunicator;

    private LinearLayout progressLayout;
    private LinearLayout filterLayout;
    private TextView txtFrom;
    private TextView txtTo;
    private Button btnFilter;

    /**
     * Range bounds in epoch milliseconds. They start as one day ago and now, and each completed
     * date-and-time pick replaces one of them.
     */
    private long fromTime;
    private long toTime;

    private PhonelixDateDialog dateDialog;
    private PhonelixTimeDialog timeDialog;
    /**
     * The date picked in the first dialog, kept until the time dialog finishes. The month is
     * zero-based, as both DatePicker and Calendar use it.
     */
    int years;
    int month;
    int day;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context = activity;
        callStatsComunicator = (CallStatsComunicator) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.fragment_stats_filter_call, container, false);

        progressLayout = (LinearLayout) view.findViewById(R.id.progressLayout);
        filterLayout = (LinearLayout) view.findViewById(R.id.filterLayout);
        txtFrom = (TextView) view.findViewById(R.id.txtFrom);
        txtTo = (TextView) view.findViewById(R.id.txtTo);
        btnFilter = (Button) view.findViewById(R.id.btnFilter);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setTimes();

        txtFrom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Passes the current bound so the date dialog opens on it. The value is read at
                // click time, not when the listener is set.
                onDateSet(view, fromTime);
            }
        });
        txtTo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onDateSet(view, toTime);
            }
        });
        btnFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getDate();
            }
        });

    }

    private void getDate()
    {
        // From must be strictly earlier than to, so equal bounds are rejected as well.
        if (fromTime >= toTime)
        {
            Toast.makeText(context, R.string.date_from_have_to_bee_older_than_date_to,
                    Toast.LENGTH_LONG).show();
        }
        else if (!callStatsComunicator.isOnline())
            Toast.makeText(context,
                    context.getString(R.string.cant_get_data_in_offline),
                    Toast.LENGTH_LONG).show();
        else getDateTask();
    }

    private void getDateTask()
    {

        // Runs on the thread pool executor, so it is not queued behind other AsyncTasks on the
        // default serial executor.
        new WpServicesTask<Void,Void, List<? extends Call>>()
        {
            // Filled with the exception message on failure and shown in the toast when no list
            // comes back.
            String error = "";

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // Registers this task with the host so back or up can cancel it while it runs.
                callStatsComunicator.getDataStart(this);
                showProgress(true);
            }

            @Override
            protected List<? extends Call> doInBackground(Void... params)
            {
                List<? extends Call> calls = null;

                // Called on the background thread before wpServices is used below.
                initWpService(context);

                try
                {
                    calls = wpServices.getCallHistory(fromTime, toTime);
                }
                catch (Exception e)
                {
                    // The exception is not rethrown; calls stays null, which onPostExecute treats
                    // as failure.
                    error = e.getMessage();
                }

                return calls;
            }

            @Override
            protected void onPostExecute(List<? extends Call> calls)
            {
                super.onPostExecute(calls);
                // The host's reference is cleared before the cancel check, so it is dropped even
                // when the result is ignored.
                callStatsComunicator.getDataEnd();

                // A cancelled task leaves the views as they are and delivers nothing.
                if (isCancelled()) return;
                showProgress(false);

                if (calls == null)
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show();

                else callStatsComunicator.onDataLoaded(calls);

            }

            private void showProgress(boolean showProgress)
            {
                progressLayout.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                filterLayout.setVisibility(showProgress ? View.GONE : View.VISIBLE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setTimes()
    {
        Calendar cal = Calendar.getInstance();

        txtTo.setText(getStringDate(cal));
        toTime = getDate(cal);

        // Steps back one day from now, so the default range covers the last 24 hours.
        cal.add(Calendar.DAY_OF_WEEK, -1);

        txtFrom.setText(getStringDate(cal));
        fromTime = getDate(cal);
    }

    private void onDateSet(View view, long forTime)
    {
        // Only the tapped field stays selected, and onTimeSet reads this mark to choose which
        // bound to update.
        unSelectAllDateView();
        view.setSelected(true);
        showDateDialog(forTime);
    }

    private void showDateDialog(long forTime)
    {
        dateDialog = new PhonelixDateDialog();
        dateDialog.setListener(this);
        dateDialog.setTime(forTime);
        dateDialog.show(getChildFragmentManager(), "phonelixDateDialog");
    }

    private void showTimeDialog()
    {
        timeDialog = new PhonelixTimeDialog();
        timeDialog.setListener(this);
        timeDialog.show(getChildFragmentManager(), "phonelixTimeDialog");
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day)
    {
        this.years = year;
        this.month = month;
        this.day = day;

        // The date dialog closes before the time dialog opens, so only one dialog is shown at a
        // time.
        dateDialog.dismiss();
        showTimeDialog();
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
    {
        // Combines the stored date with the picked hour and minute. Seconds and milliseconds come
        // from the current clock, because Calendar.set with these fields leaves them unchanged.
        long finalTime = getDate(hourOfDay, minute);
        String timeString = getStringDate(hourOfDay, minute);

        Log.e(TAG,"onTimeSet " + timeString);
        // Any pick made without the from mark goes to the to bound.
        if (txtFrom.isSelected())
        {
            txtFrom.setText(timeString);
            fromTime = finalTime;
        }
        else
        {
            txtTo.setText(timeString);
            toTime = finalTime;
        }

        unSelectAllDateView();
    }


    private String getStringDate(Calendar cal)
    {
        // Uses the default locale and gives a short weekday, the day, a short month, a four-digit
        // year and 24-hour time.
        SimpleDateFormat fmDate = new SimpleDateFormat("EEE, d MMM yyyy HH:mm");
        Date date = cal.getTime();

        return fmDate.format(date);
    }

    private String getStringDate(int hourOfDay, int minute)
    {
        SimpleDateFormat fmDate = new SimpleDateFormat("EEE, d MMM yyyy HH:mm");

        Calendar cal = Calendar.getInstance();

        // Uses the same date fields as getDate(int, int), so the shown text matches the stored
        // bound to the minute.
        cal.set(years, month, day,hourOfDay,minute);

        Date date = cal.getTime();

        return fmDate.format(date);
    }

    private long getDate(int hourOfDay, int minute)
    {
        Calendar cal = Calendar.getInstance();

        cal.set(years, month, day,hourOfDay,minute);

        return cal.getTimeInMillis();
    }

    private long getDate(Calendar cal)
    {
        return cal.getTimeInMillis();
    }

    private void unSelectAllDateView()
    {
        txtTo.setSelected(false);
        txtFrom.setSelected(false);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        // Clears the selection mark when a dialog reports that it was dismissed.
        unSelectAllDateView();
    }
}
