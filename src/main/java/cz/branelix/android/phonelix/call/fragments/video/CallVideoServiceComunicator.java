/*
 * Adds no members to the fragment service communicator contract; VideoCallFragment implements it.
 */
package cz.branelix.android.phonelix.call.fragments.video;

import cz.branelix.android.phonelix.call.fragments.CallFragmentSuperServiceComunicator;

public interface CallVideoServiceComunicator extends CallFragmentSuperServiceComunicator {
}
