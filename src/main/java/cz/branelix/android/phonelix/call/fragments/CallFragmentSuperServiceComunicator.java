/*
 * Callback telling a fragment that the call at a position changed encryption.
 */
package cz.branelix.android.phonelix.call.fragments;

public interface CallFragmentSuperServiceComunicator {
    void encryptionChange(int position);
}
