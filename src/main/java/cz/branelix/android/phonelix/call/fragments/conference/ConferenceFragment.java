/*
 * Hosts the conference call screen. It inflates the conference layout. Once the view exists,
 * setConferenceRecyclerView builds a conference adapter and attaches it, with a vertical linear
 * layout manager, to the layout's recycler view. The view-created and call-status callbacks do
 * nothing beyond calling the shared call fragment superclass.
 */
package cz.branelix.android.phonelix.call.fragments.conference;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.call.fragments.CallFragmentSuperClass;

import org.linphone.core.LinphoneCall;

public final class ConferenceFragment extends CallFragmentSuperClass {

    private ConferenceRecyclerAdapter conferenceAdapter;

    public final ConferenceRecyclerAdapter getConferenceAdapter() {
        return conferenceAdapter;
    }

    public final void setConferenceAdapter(@Nullable final ConferenceRecyclerAdapter conferenceRecyclerAdapter) {
        conferenceAdapter = conferenceRecyclerAdapter;
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null instead of inflating when no inflater is supplied, so the fragment then has
        // no view.
        return inflater != null ? inflater.inflate(R.layout.fragment_call_conference, container, false) : null;
    }

    @Override public void onViewCreated(@Nullable final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override public void callStatusUpdate(@Nullable final LinphoneCall call, @Nullable final LinphoneCall.State state, @Nullable final String message) {
        super.callStatusUpdate(call, state, message);
    }

    public final void setConferenceRecyclerView() {
        // Needs getView() to be non-null, so call this only after onCreateView has returned a
        // view. The adapter is built with no row listener and replaces any adapter stored through
        // setConferenceAdapter.
        conferenceAdapter = new ConferenceRecyclerAdapter(context, serviceComunicator, null);

        final RecyclerView conferenceRecyclerView = (RecyclerView) getView().findViewById(R.id.conferenceRecyclerView);
        conferenceRecyclerView.setAdapter(conferenceAdapter);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        ((RecyclerView) getView().findViewById(R.id.conferenceRecyclerView)).setLayoutManager(mLayoutManager);
    }
}
