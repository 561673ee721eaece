/*
 * Shows a dialog listing a contact's numbers and email entries so the user can pick one. The
 * caller uses show(...) to hand over the entries, display name and click listener; onAttach
 * captures the activity and screen density, and onViewCreated attaches a ChoseNumberListAdapter
 * over the same list. In message mode the list appears at once. In call mode the list is hidden
 * while LoadSecurityTask looks up each number's SIP security protocol in the background, writes it
 * into the shared entries, then shows the list and rebinds it. onResume sizes the window from the
 * entry count.
 */
package cz.branelix.android.phonelix.contacts.superclass;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.databinding.FragmentLoadingRecyclerViewCenterProgresBarSmallBinding;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.wp.WpServicesTask;
import cz.branelix.phonelix.sip.SecurityProtocol;

import java.util.ArrayList;

public class ChoseNumberDialog extends DialogFragment {
    public static final String AS_MSG_KEY = "as_msg";
    private static final String TAG = "ChoseNumberDialog";
    /**
     * Entries shown by the dialog, set only by show(...); LoadSecurityTask writes each number's
     * security protocol into these same objects in place.
     */
    ArrayList<ContactInformation> contactInformations;
    ChoseNumberListAdapter.OnItemClickListener listener;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    private Context context;
    /**
     * Screen density captured in onAttach, used to turn dp sizes into pixels in setSize and
     * bindView.
     */
    private float scale;
    private String name;
    private Activity parentActivty;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivty = activity;
        context = activity;
        scale = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PhonelixBlueDialogTheme);

        // Recreated by the system without show(...), so there is nothing to list.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing runs here, once the dialog window exists, and needs contactInformations already
        // set by show(...).
        setSize();
    }

    private void setSize() {
        // 60dp per row plus 31dp header, then 2dp border
        int height = Math.round(60 * scale * contactInformations.size() + 31 * scale);
        height = Math.round(height + 2 * scale);

        // getAttributes returns WindowManager.LayoutParams stored in a ViewGroup.LayoutParams
        // variable, so it is cast back before being set on the window.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = height;
        getDialog().getWindow().setAttributes(
                (android.view.WindowManager.LayoutParams) params);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = bindView(container);
        recyclerView = (RecyclerView) view.findViewById(com.phonelix.android.R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        return view;
    }

    private View bindView(ViewGroup container) {
        FragmentLoadingRecyclerViewCenterProgresBarSmallBinding binding = DataBindingUtil.inflate(
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                R.layout.fragment_loading_recycler_view_center_progres_bar_small, container, false);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.primary_background_with_border);
        // One dp in pixels (2 at density 2.0), passed with the drawable so the binding can draw
        // the border.
        int pixSize = Math.round(1 * scale);
        binding.setBackgroundColor(new LayoutBackgroundColorSaver(drawable, pixSize));
        return binding.mainContent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read from the fragment arguments, which must be set before the dialog is shown; a
        // missing key reads as false, which selects call mode.
        boolean asMsg = isAsMsg();

        // The adapter is attached in both modes; in call mode the list stays hidden until the
        // security lookup finishes.
        setRecyclerView(asMsg);
        progressBar.setVisibility(View.GONE);
        if (asMsg == false) {
            recyclerView.setVisibility(View.GONE);
            // The thread pool executor lets this lookup run alongside other AsyncTasks instead of
            // queueing behind them on the serial default executor.
            new LoadSecurityTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private boolean isAsMsg() {
        return getArguments().getBoolean(AS_MSG_KEY);
    }

    /**
     * Use this instead of the plain show so that the list, name and listener exist before onCreate
     * and onViewCreated read them.
     */
    public void show(FragmentManager fragmentManager, String tag, ArrayList<ContactInformation> contactInformations, String name, ChoseNumberListAdapter.OnItemClickListener listener) {
        this.contactInformations = contactInformations;
        this.name = name;
        this.listener = listener;
        super.show(fragmentManager, tag);
    }

    /**
     * Shows exactly one of the progress bar and the list.
     */
    private void onProgressVisible(boolean isVisible) {
        progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(!isVisible ? View.VISIBLE : View.GONE);
    }

    private void setRecyclerView(boolean asMsg) {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        // The anonymous subclass supplies the host activity, which the adapter needs to start
        // status checks for email rows.
        ChoseNumberListAdapter adapter = new ChoseNumberListAdapter(context, contactInformations, name, asMsg, listener) {
            @Override
            public Activity getParrentActivity() {
                return parentActivty;
            }
        };

        recyclerView.setAdapter(adapter);
    }

    /**
     * Background task that fills in the SIP security protocol of every non-email entry while the
     * progress bar replaces the list.
     */
    class LoadSecurityTask extends WpServicesTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onProgressVisible(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sets up the inherited wpServices client before the loop uses it.
            initWpService(context);

            for (ContactInformation ci : contactInformations) {
                if (!ci.isEmail()) {
                    // Each lookup is caught on its own, so a failure is logged and leaves that
                    // entry's protocol unchanged while the rest continue.
                    try {
                        SecurityProtocol sp = wpServices.getSipSecurity(ci.getData());
                        ci.setSecurityProtocol(sp);
                    } catch (Exception e) {
                        Log.e(TAG, "getSipProtocols error", e);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onProgressVisible(false);
            // Rebinding every row makes the adapter read the protocols just written into the
            // shared entries.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
