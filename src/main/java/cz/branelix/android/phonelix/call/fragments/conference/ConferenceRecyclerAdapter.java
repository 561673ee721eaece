/*
 * Conference variant of the call list adapter. Its constructor forwards the context, the service
 * communicator and the optional row listener to the parent adapter, and always passes null as the
 * parent's second argument.
 */
package cz.branelix.android.phonelix.call.fragments.conference;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.branelix.android.phonelix.call.background.CallServiceCommunicator;
import cz.branelix.android.phonelix.call.fragments.calls.CallRecyclerAdapter;
import cz.branelix.android.phonelix.call.fragments.calls.OnCallRecyclerListener;

public class ConferenceRecyclerAdapter extends CallRecyclerAdapter {
    public ConferenceRecyclerAdapter(@Nullable final Context c, @NonNull final CallServiceCommunicator callServiceCommunicator, @Nullable final OnCallRecyclerListener onCallRecyclerListener) {
        super(c, null, callServiceCommunicator, onCallRecyclerListener);
        throw new UnsupportedOperationException();
    }
}
