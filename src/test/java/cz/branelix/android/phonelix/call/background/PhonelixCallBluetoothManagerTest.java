package cz.branelix.android.phonelix.call.background;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import cz.branelix.android.phonelix.other.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Call audio goes to Bluetooth only with a connected headset (none here: no Bluetooth permission is granted). */
@RunWith(RobolectricTestRunner.class)
public class PhonelixCallBluetoothManagerTest {

    @Test
    public void withoutHeadsetAudioStaysOffBluetoothAndDestroyForgetsTheManager() {
        Application context = RuntimeEnvironment.getApplication();
        PhonelixCallBluetoothManager manager = PhonelixCallBluetoothManager.getInstance(context);

        assertFalse(manager.isBluetoothHeadsetAvailable());
        assertFalse(manager.routeAudioToBluetooth());
        assertFalse(manager.isUsingBluetoothAudioRoute());
        assertFalse(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isBluetoothScoOn());

        manager.destroy();
        assertNull(PhonelixCallBluetoothManager.getInstance());
    }
}
