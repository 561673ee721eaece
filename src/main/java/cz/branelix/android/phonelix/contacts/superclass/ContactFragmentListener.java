/*
 * Callbacks that report scrolling starting and ending in a contact list.
 */
package cz.branelix.android.phonelix.contacts.superclass;

public interface ContactFragmentListener {
    void onScrollEnd();
    void onScrollStart();
}
