package cz.branelix.android.phonelix.call.fragments.call;

import cz.branelix.android.phonelix.call.fragments.CallFragmentSuperServiceComunicator;

/**
 * Interface for communication with {@link CallFragment}
 * Called by {@link cz.branelix.android.phonelix.call.background.CallService}
 */

public interface CallFragmentServiceComunicator extends CallFragmentSuperServiceComunicator{

    /**
     * Called when loading of the local number is complete
     */
    void clipNumberLoadingComplete();
}
