package cz.branelix.android.phonelix.call.fragments.calls;

/**
 * Listener communicator with {@link CallRecyclerAdapter} for communication on click
 */

public interface OnCallRecyclerListener {
    /**
     * Receives the adapter position at click time, never NO_POSITION.
     */
    void onListItemClickListener(int position);

    boolean isInSelecMode();
}
