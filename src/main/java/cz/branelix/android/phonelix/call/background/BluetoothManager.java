/*
 * Broadcast receiver marked TargetApi(11), whose onReceive takes no action on any intent delivered
 * to it.
 */
package cz.branelix.android.phonelix.call.background;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@TargetApi(11)
public class BluetoothManager extends BroadcastReceiver{

	public BluetoothManager() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
