package cz.branelix.android.phonelix.call.background;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import cz.branelix.android.phonelix.other.Log;

/**
 * Routes call audio to a connected Bluetooth headset over SCO.
 */
public class PhonelixCallBluetoothManager {

    private static final String TAG = "PhonelixCallBluetoothManager";
    private static PhonelixCallBluetoothManager instance;

    private final AudioManager audioManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothHeadset bluetoothHeadset;

    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            bluetoothHeadset = (BluetoothHeadset) proxy;
        }

        @Override
        public void onServiceDisconnected(int profile) {
            bluetoothHeadset = null;
        }
    };

    private PhonelixCallBluetoothManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
            }
        } catch (SecurityException e) {
            // Without the Bluetooth permission no headset is seen and audio stays on the phone.
            Log.w(TAG, "no Bluetooth permission", e);
        }
    }

    public static synchronized PhonelixCallBluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new PhonelixCallBluetoothManager(context.getApplicationContext());
        }
        return instance;
    }

    public static PhonelixCallBluetoothManager getInstance() {
        return instance;
    }

    public boolean isBluetoothHeadsetAvailable() {
        return bluetoothHeadset != null && !bluetoothHeadset.getConnectedDevices().isEmpty();
    }

    public boolean isUsingBluetoothAudioRoute() {
        return audioManager.isBluetoothScoOn();
    }

    public boolean routeAudioToBluetooth() {
        if (!isBluetoothHeadsetAvailable()) {
            return false;
        }
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        return true;
    }

    public void disableBluetoothSCO() {
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
    }

    public synchronized void destroy() {
        disableBluetoothSCO();
        if (bluetoothAdapter != null && bluetoothHeadset != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
        }
        instance = null;
    }
}
