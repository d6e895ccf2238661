/*
 * Stand-in for the putting sensor, a device that is not rebuilt here: the peer at the other end of
 * the app's Bluetooth link (ShadowSensorDevice and ShadowSensorSocket hand it the socket's
 * streams). It is bonded to the device under a sensor's name, answers each command as lib/
 * expects (a command is 'M' and the letters of its answer), and plays a putt from the putt data
 * file (PuttFile) that the run names: it holds the address pose (the file's first sample) until
 * its LED shows that the putt may start ("ML36"), then sends the file's samples, 250 a second,
 * then holds still until sampling stops, whose data a P packet ends. A firmware transfer's chunks
 * are checked by their sums; the rewrite takes the image, whose leading text is the version the
 * sensor reports from then on.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

public final class SensorPeer {

    public static final String ADDRESS = "00:11:22:AA:BB:01";
    public static final String NAME = "MT12345";
    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int CHUNK_SIZE = 4102;
    private static final long SAMPLE_MS = 4;

    private static SensorPeer bonded;

    private enum Sampling { NONE, ADDRESS, PUTT }

    private String version = "EPSON MT500 1.03 0001 C";
    /** Bit 2: on USB power. */
    private final byte status = 4;
    private final byte battery = 0x38;
    private boolean answering = true;
    private List<byte[]> putt = Collections.emptyList();
    private String stopCommand;
    private String unanswered;

    private SensorPeer() {
    }

    /** Turns Bluetooth on and bonds a sensor to the device. */
    public static SensorPeer install(Application app) {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(NAME);
        shadow.setUuids(new ParcelUuid[] {new ParcelUuid(SERIAL_PORT)});
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        adapter.setBondedDevices(Collections.singleton(device));
        // An app that targets API 30 or lower holds these with its BLUETOOTH permission.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        bonded = new SensorPeer();
        return bonded;
    }

    public static SensorPeer bonded() {
        return bonded;
    }

    static SensorPeer at(String address) {
        return bonded != null && ADDRESS.equalsIgnoreCase(address) ? bonded : null;
    }

    /** The putt the player makes when the sensor next samples. */
    public synchronized void play(String puttFile) throws IOException {
        putt = PuttFile.packets(puttFile);
    }

    /** The last stop-sampling command the app sent: MKP, the offset's start point, its values. */
    public synchronized String stopCommand() {
        return stopCommand;
    }

    /** A sensor that is off or out of reach takes no connection. */
    public synchronized void setAnswering(boolean on) {
        answering = on;
    }

    /** The sensor drops this command without an answer, as when the link fails just then. */
    public synchronized void leaveUnanswered(String command) {
        unanswered = command;
    }

    synchronized Link connect(UUID service) throws IOException {
        if (!answering || !SERIAL_PORT.equals(service)) {
            throw new IOException("read failed, socket might closed or timeout");
        }
        return new Link();
    }

    /** One connection: the app's commands come in through out, the sensor's answers go out through in. */
    final class Link {
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private ByteArrayOutputStream image;
        private boolean closed;
        private Sampling sampling = Sampling.NONE;
        private List<byte[]> playing;
        private int next;

        final InputStream in = new InputStream() {
            @Override
            public int available() {
                synchronized (Link.this) {
                    return pending.size();
                }
            }

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                synchronized (Link.this) {
                    while (pending.size() == 0 && !closed) {
                        try {
                            Link.this.wait();
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException();
                        }
                    }
                    if (pending.size() == 0) {
                        return -1;
                    }
                    byte[] all = pending.toByteArray();
                    int n = Math.min(length, all.length);
                    System.arraycopy(all, 0, buffer, offset, n);
                    pending.reset();
                    pending.write(all, n, all.length - n);
                    return n;
                }
            }
        };

        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                receive(buffer, offset, length);
            }
        };

        Link() {
            Thread player = new Thread(this::play, "SensorPeer");
            player.setDaemon(true);
            player.start();
        }

        synchronized boolean isOpen() {
            return !closed;
        }

        synchronized void close() {
            closed = true;
            notifyAll();
        }

        private synchronized void send(byte[] bytes) {
            pending.write(bytes, 0, bytes.length);
            notifyAll();
        }

        private void send(String text) {
            send(text.getBytes(StandardCharsets.ISO_8859_1));
        }

        private synchronized void receive(byte[] buffer, int offset, int length) throws IOException {
            if (closed) {
                throw new IOException("socket closed");
            }
            received.write(buffer, offset, length);
            while (true) {
                byte[] bytes = received.toByteArray();
                int used;
                if (bytes.length >= 3 && bytes[0] == 'M' && bytes[1] == '@' && Character.isDigit(bytes[2])) {
                    if (bytes.length < CHUNK_SIZE) {
                        return;
                    }
                    chunk(bytes);
                    used = CHUNK_SIZE;
                } else {
                    int end = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("\r\n");
                    if (end < 0) {
                        return;
                    }
                    command(new String(bytes, 0, end, StandardCharsets.ISO_8859_1));
                    used = end + 2;
                }
                received.reset();
                received.write(bytes, used, bytes.length - used);
            }
        }

        private void command(String command) {
            synchronized (SensorPeer.this) {
                if (command.equals(unanswered)) {
                    return;
                }
            }
            if (command.equals("MI")) {
                send("IEPSON Sensor Start\r\n");
            } else if (command.equals("MV")) {
                send("V" + version + "\r\n");
            } else if (command.equals("MDS")) {
                send("DSA0001234\r\n");
            } else if (command.equals("MDF")) {
                send("DFA1\r\n");
            } else if (command.equals("MDB")) {
                send("DBA" + NAME + "\r\n");
            } else if (command.equals("MDM")) {
                send("DMAMT500\r\n");
            } else if (command.equals("MDI")) {
                send("DIAIMU01\r\n");
            } else if (command.equals("MU")) {
                send(new byte[] {'U', status, battery, '\r', '\n'});
            } else if (command.startsWith("ML")) {
                send("LA\r\n");
                if (command.equals("ML36") && sampling == Sampling.ADDRESS) {
                    sampling = Sampling.PUTT;
                    next = 0;
                }
            } else if (command.startsWith("MW")) {
                send("WA\r\n");
            } else if (command.startsWith("MKS")) {
                send("KSA\r\n");
                synchronized (SensorPeer.this) {
                    playing = putt;
                }
                sampling = Sampling.ADDRESS;
            } else if (command.equals("MKC")) {
                send("KCA\r\n");
            } else if (command.startsWith("MKP")) {
                synchronized (SensorPeer.this) {
                    stopCommand = command;
                }
                sampling = Sampling.NONE;
                send("KPA\r\n");
                send(new byte[] {'P', 0, '\r', '\n'});
            } else if (command.equals("MP")) {
                sampling = Sampling.NONE;
                send(new byte[] {'P', 0, '\r', '\n'});
            } else if (command.equals("MC")) {
                send("CA\r\n");
            } else if (command.equals("M@S")) {
                image = new ByteArrayOutputStream();
                send("@A\r\n");
            } else if (command.equals("M@E")) {
                send(image == null ? new byte[] {'@', 'N', 4, '\r', '\n'} : "@A\r\n".getBytes());
            } else if (command.equals("M[")) {
                if (image == null || image.size() == 0) {
                    send(new byte[] {'[', 'N', 4, '\r', '\n'});
                } else {
                    String text = new String(image.toByteArray(), StandardCharsets.ISO_8859_1);
                    synchronized (SensorPeer.this) {
                        version = text.substring(0, text.indexOf('\0'));
                    }
                    image = null;
                    send("[A\r\n");
                }
            } else {
                send("NS\r\n");
            }
        }

        /** A firmware chunk: 'M', '@', its number, 4096 bytes and their 16-bit sum, low byte first. */
        private void chunk(byte[] bytes) {
            long sum = 0;
            for (int i = 4; i < CHUNK_SIZE - 2; i++) {
                sum += bytes[i] & 0xFF;
            }
            if (image == null || bytes[CHUNK_SIZE - 2] != (byte) (sum % 0x100)
                    || bytes[CHUNK_SIZE - 1] != (byte) (sum / 0x100)) {
                send(new byte[] {'@', 'N', 8, '\r', '\n'});
                return;
            }
            image.write(bytes, 4, CHUNK_SIZE - 6);
            send("@A\r\n");
        }

        /** The player's hand: still at address, then the putt, then still again. */
        private void play() {
            while (isOpen()) {
                synchronized (this) {
                    if (sampling != Sampling.NONE && !playing.isEmpty()) {
                        int sample = sampling == Sampling.ADDRESS ? 0 : Math.min(next++, playing.size() - 1);
                        send(playing.get(sample));
                    }
                }
                try {
                    Thread.sleep(SAMPLE_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
