/*
 * Part of the sensor stand-in: a Bluetooth RFCOMM socket, as a Robolectric shadow of
 * BluetoothSocket. Connecting reaches the SensorPeer bonded at the device's address, if it answers
 * on the service asked for; the streams are the link's two ends.
 */
package standin;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BluetoothSocket.class)
public class ShadowSensorSocket {

    private String address;
    private UUID service;
    private SensorPeer.Link link;

    void to(String deviceAddress, UUID serviceUuid) {
        address = deviceAddress;
        service = serviceUuid;
    }

    @Implementation
    protected void connect() throws IOException {
        SensorPeer peer = SensorPeer.at(address);
        if (peer == null) {
            throw new IOException("read failed, socket might closed or timeout");
        }
        link = peer.connect(service);
    }

    @Implementation
    protected boolean isConnected() {
        return link != null && link.isOpen();
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return connected().in;
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        return connected().out;
    }

    @Implementation
    protected void close() {
        if (link != null) {
            link.close();
        }
    }

    /**
     * Throws before connect, unlike Android, which gives out the streams and fails only on use.
     */
    private SensorPeer.Link connected() throws IOException {
        if (link == null) {
            throw new IOException("socket not connected");
        }
        return link;
    }
}
