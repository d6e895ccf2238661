/*
 * Part of the sensor stand-in: a Bluetooth device's RFCOMM socket, as a Robolectric shadow of
 * BluetoothDevice (the rest stays Robolectric's). The socket reaches the SensorPeer bonded at the
 * device's address, through ShadowSensorSocket.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowSensorDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ((ShadowSensorSocket) Shadow.extract(socket)).to(device.getAddress(), uuid);
        return socket;
    }
}
