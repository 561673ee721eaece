/*
 * Callback for taps and long presses on a gallery cell, given its adapter position.
 */
package cz.branelix.android.phonelix.activities.galery.adapter;

import android.view.View;

public interface PhonelixGaleryAdapterComunicator {

	public void onItemClick(View v, int position);
	public void onItemLongClick(View v, int position);
	
}
