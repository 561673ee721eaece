/*
 * Tracks device orientation during a call by snapping raw sensor degrees to 0, 90, 180 or 270.
 * Each change of that quadrant goes to the call service. On construction it reads the display's
 * current rotation, stores it as the starting angle and passes it to the Linphone manager
 * singleton when one exists. Later sensor readings are compared with the stored angle, so only
 * real quadrant changes reach onRotationChange.
 */
package cz.branelix.android.phonelix.call.activity;

import android.app.Activity;
import android.view.OrientationEventListener;
import android.view.Surface;

import cz.branelix.android.phonelix.call.background.CallServiceCommunicator;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;

public class LocalOrientationEventListener extends OrientationEventListener {

	private final Activity activity;
	private final CallServiceCommunicator callServiceCommunicator;
	/**
	 * Holds -1 only until the constructor's first check sets the starting angle.
	 */
	private int mAlwaysChangingPhoneAngle = -1;

	public LocalOrientationEventListener(final Activity context, final CallServiceCommunicator callServiceCommunicator) {
		super(context);

		this.activity = context;
		this.callServiceCommunicator = callServiceCommunicator;

		onFirstCheck();
	}

	private void onFirstCheck() {
		// The Surface.ROTATION_* constants are codes, not degrees, so the switch converts them,
		// for example ROTATION_90 becomes 90.
		int deviceRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (deviceRotation) {
			case Surface.ROTATION_0:
				deviceRotation = 0;
				break;
			case Surface.ROTATION_90:
				deviceRotation = 90;
				break;
			case Surface.ROTATION_180:
				deviceRotation = 180;
				break;
			case Surface.ROTATION_270:
				deviceRotation = 270;
				break;
		}
		mAlwaysChangingPhoneAngle = deviceRotation;

		final PhonelixLinphoneManager linphoneManager = PhonelixLinphoneManager.getInstance();
		if (linphoneManager != null) {
            linphoneManager.setDeviceRotation(deviceRotation);
        }
	}

	@Override
	public void onOrientationChanged(final int i) {
		int newAngle;

		// -1 is the unknown-orientation value, reported for example when the device lies flat, and
		// it is ignored.
		if(i==-1){
            return;
        }

		// Example mappings: 30 and 350 give 0, 100 gives 90, 200 gives 180 and 300 gives 270. The
		// boundary 45 gives 90, and 315 gives 270.
		if (i < 45 || i > 315)
        {
            newAngle = 0;
        }
        else if (i < 135)
        {
            newAngle = 90;
        }
        else if (i < 225){
            newAngle = 180;
        }
        else {
            newAngle = 270;
        }
        // Jitter inside one quadrant does not call the service, because only a change of quadrant
        // is forwarded.
        if(mAlwaysChangingPhoneAngle!=newAngle){
            mAlwaysChangingPhoneAngle = newAngle;
            callServiceCommunicator.onRotationChange(newAngle);
        }
	}


}
