package cz.branelix.android.phonelix.call.fragments.calls;

import cz.branelix.android.phonelix.call.fragments.CallFragmentSuperServiceComunicator;

/**
 * Interface comunication between {@link MoreCallsFragment} and {@link cz.branelix.android.phonelix.call.background.CallService}
 */

public interface MoreCallFragmentServiceCommunicator extends CallFragmentSuperServiceComunicator {
    /**
     * A negative position reports the row at its absolute value as removed. Zero or positive
     * refreshes all rows.
     */
    void callNumberChanged(int position);
}
