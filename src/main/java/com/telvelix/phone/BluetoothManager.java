package com.telvelix.phone;

import android.content.Context;
import android.media.AudioManager;

/**
 * Routes call audio away from Bluetooth headsets when a call ends.
 */
public class BluetoothManager {
    private static final BluetoothManager instance = new BluetoothManager();

    public static BluetoothManager getInstance() {
        return instance;
    }

    private AudioManager audio() {
        return (AudioManager) FpopApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** Closes the audio link (SCO) to the headset. */
    public void stopBluetooth() {
        audio().stopBluetoothSco();
    }

    /** Stops sending call audio over SCO. */
    public void disableBluetoothSCO() {
        audio().setBluetoothScoOn(false);
    }
}
