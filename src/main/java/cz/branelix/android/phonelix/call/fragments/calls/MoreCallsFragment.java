/*
 * Lists every call of the service in a RecyclerView and lets a row click make that call the
 * current one, through the service, before refreshing the incoming/calling layout and the
 * encryption display. The adapter shows a copy of the service's list that changes only on the UI
 * thread, following callNumberChanged reports. callStatusUpdate refreshes the rows' status text
 * and signal icons in place. The fragment is registered with the service only between onResume and
 * onPause.
 */
package cz.branelix.android.phonelix.call.fragments.calls;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.call.PhonelixCall;
import cz.branelix.android.phonelix.call.background.CallService;
import cz.branelix.android.phonelix.call.fragments.CallFragmentSuperClass;

import org.linphone.core.LinphoneCall;

import java.util.ArrayList;

/**
 * Fragment for all more calls
 * Communicates with {@link MoreCallFragmentServiceCommunicator}
 */

public class MoreCallsFragment extends CallFragmentSuperClass
        implements MoreCallFragmentServiceCommunicator, OnCallRecyclerListener {
    CallRecyclerAdapter callRecyclerAdapter;
    // The rows' calls: CallService changes its list on the SIP thread, the shown copy follows its reports here.
    ArrayList<PhonelixCall> shownCalls;
    RelativeLayout moreCallsLayout;
    RecyclerView callsRecyclerView;

    @Override
    public void encryptionChange(int encryption) {
        super.encryptionChanged(encryption);
    }


    @Override
    public void callNumberChanged(final int position) {
        parentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
        // A negative position reports a removed call at its absolute index; for example, -2 drops
        // row 2 with a remove animation. Zero or a positive value copies the service's whole list
        // again.
        if (position < 0) {
            // Skipped until showMoreCallsLayout has built the adapter.
            if (callRecyclerAdapter != null) {
                shownCalls.remove(Math.abs(position));
                callRecyclerAdapter.notifyItemRemoved(Math.abs(position));
            }

        } else {
            if (callRecyclerAdapter != null) {
                shownCalls.clear();
                shownCalls.addAll(serviceComunicator.getCalls());
                callRecyclerAdapter.notifyDataSetChanged();
            }
        }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calls, container, false);

        moreCallsLayout = (RelativeLayout) rootView.findViewById(R.id.moreCallsLayout);
        callsRecyclerView = (RecyclerView) rootView.findViewById(R.id.callsRecyclerView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showMoreCallsLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        serviceComunicator.addFragmentCommunicator(this);
        // 0 takes the full-reload branch, which catches up on list changes missed while paused.
        callNumberChanged(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        serviceComunicator.removeFragmentCommunicator(this);
    }

    @Override
    public void callStatusUpdate(final LinphoneCall linphoneCall, final LinphoneCall.State state, @Nullable String message) {
        parentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The parameters are not used. The selection is applied, and then, only when
                // serviceComunicator.moreCalls() is true, every bound row's text and icon are
                // refreshed.
                setSelected();

                if (serviceComunicator.moreCalls()) {
                    if (callRecyclerAdapter != null) {
                        callRecyclerAdapter.updateView();
                    }
                }
            }
        });

    }


    /**
     * Set more calls layout to view
     */
    private void showMoreCallsLayout() {
        if (serviceComunicator != null) {
            // A copy, so changes to the service's own list never reach the adapter directly. With
            // no communicator no adapter is made, and callNumberChanged stays a no-op.
            shownCalls = new ArrayList<>(serviceComunicator.getCalls());
            // Hang-ups go straight to the CallService instance, while row clicks come back to this
            // fragment.
            callRecyclerAdapter = new CallRecyclerAdapter(context, shownCalls, CallService.getInstance(), this);
            callsRecyclerView.setAdapter(callRecyclerAdapter);
            LinearLayoutManager llm = new LinearLayoutManager(context);
            callsRecyclerView.setLayoutManager(llm);
            setMoreCallsLayout();
        }
    }

    /**
     * Set call information from {@link cz.branelix.android.phonelix.call.background.CallService} to layout
     */
    public void setMoreCallsLayout() {
        PhonelixCall call = serviceComunicator.getCurrentCall();
        if (call != null && call.isRinging())
            setIncomingCall();
        else {
            // INVISIBLE keeps the incoming layout's space while the calling item is shown.
            incomingCallLayout.setVisibility(View.INVISIBLE);
            callingItemLayout.setVisibility(View.VISIBLE);
            setSelected();
        }
    }

    /**
     * Called on click on a list item.
     */

    @Override
    public void onListItemClickListener(int position) {
        // The current call is changed first, so the layout and encryption refresh read the new
        // one.
        serviceComunicator.setCurrentCall(position);
        setMoreCallsLayout();
        callEncryptionSet();
    }

    @Override
    public boolean isInSelecMode() {
        // Always false, so a row click always reports its position instead of toggling the row's
        // selection.
        return false;
    }


}
