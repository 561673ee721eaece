/*
 * Implemented by the host activity to receive the position chosen in the check-out dialog.
 */
package cz.branelix.android.phonelix.custom_view.checkout_dialog;

public interface CheckOutDialogListener {
    void onCheckOutItemClick(int position);
}
