/*
 * Stand-in for the native part of lib/SensorAnalysis (the maker's MTGolfAnalysisLib), as a
 * Robolectric shadow. It collects the sensor's sample packets ("S" packets: 'S', then gyro X, Y,
 * Z, acceleration X, Y, Z and the 70 g acceleration as big-endian 16-bit values, CR LF; gyro in
 * 0.1 deg/s, acceleration in mG) into the three blocks of a putt: address (the sensor held still),
 * low swing (from the start of the stroke to impact) and impact (impact to the end of the data).
 * Each block is a 32-byte header followed by the packets; bytes 20 to 23 of the impact block's
 * header hold the impact time in ms, as MotionAnalysis reads it.
 */
package standin;

import com.epson.mtputter.lib.SensorAnalysis;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SensorAnalysis.class)
public class ShadowSensorAnalysis {

    static final int PACKET_S = 35;
    static final int PACKET_P = 33;
    static final int SAMPLE_LENGTH = 17;
    static final int HEADER_SIZE = 32;
    /** Samples held still, below this gyro rate on every axis, mark the address. */
    static final int STILL_RATE = 100;
    static final int STILL_SAMPLES = 25;
    /** A shock above this acceleration marks the impact. */
    static final int IMPACT_ACCELERATION = 3000;
    static final int SAMPLE_MS = 4;

    private final Deque<byte[]> address = new ArrayDeque<>();
    private final ByteArrayOutputStream lowSwing = new ByteArrayOutputStream();
    private final ByteArrayOutputStream impact = new ByteArrayOutputStream();
    private int stillSamples;
    private int swingSamples;
    private int impactSample = -1;
    private boolean finished;

    @Implementation
    protected void initSensorAnalysis(float[] gyroBias) {
        address.clear();
        lowSwing.reset();
        impact.reset();
        stillSamples = 0;
        swingSamples = 0;
        impactSample = -1;
        finished = false;
    }

    @Implementation
    protected void terminateSensorAnalysis() {
        initSensorAnalysis(null);
    }

    /** Keeps the last still samples; true once enough of them came in a row. */
    @Implementation
    protected boolean detectAddressPacket(int type, byte[] packet) {
        if (!isSample(type, packet)) {
            return false;
        }
        address.addLast(packet);
        if (address.size() > STILL_SAMPLES) {
            address.removeFirst();
        }
        boolean still = Math.abs(value(packet, 0)) < STILL_RATE && Math.abs(value(packet, 1)) < STILL_RATE
                && Math.abs(value(packet, 2)) < STILL_RATE;
        stillSamples = still ? stillSamples + 1 : 0;
        return stillSamples >= STILL_SAMPLES;
    }

    /** The stroke until the shock of impact; answers the impact's sample number, or -1 before. */
    @Implementation
    protected int detectImpactPacket(int type, byte[] packet) {
        if (!isSample(type, packet)) {
            return -1;
        }
        if (Math.abs(value(packet, 6)) >= IMPACT_ACCELERATION) {
            impactSample = swingSamples;
            impact.write(packet, 0, packet.length);
            return impactSample;
        }
        swingSamples++;
        lowSwing.write(packet, 0, packet.length);
        return -1;
    }

    /** The follow-through; true when the sensor ends its data with a P packet. */
    @Implementation
    protected boolean appendSwingDataPacket(int type, byte[] packet) {
        if (type == PACKET_P) {
            finished = true;
        } else if (isSample(type, packet)) {
            impact.write(packet, 0, packet.length);
        }
        return finished;
    }

    @Implementation
    protected byte[] getAddressData() {
        if (address.isEmpty()) {
            return null;
        }
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        for (byte[] packet : address) {
            block.write(packet, 0, packet.length);
        }
        return withHeader(block.toByteArray(), 0);
    }

    @Implementation
    protected byte[] getSwingData() {
        return swingSamples == 0 ? null : withHeader(lowSwing.toByteArray(), 0);
    }

    @Implementation
    protected byte[] getImpactData() {
        return impactSample < 0 ? null : withHeader(impact.toByteArray(), impactSample * SAMPLE_MS);
    }

    private static byte[] withHeader(byte[] body, int impactTime) {
        ByteBuffer block = ByteBuffer.allocate(HEADER_SIZE + body.length);
        block.put("MTPA".getBytes());
        block.putInt(4, body.length / SAMPLE_LENGTH);
        block.putInt(20, impactTime);
        block.position(HEADER_SIZE);
        block.put(body);
        return block.array();
    }

    static boolean isSample(int type, byte[] packet) {
        return type == PACKET_S && packet != null && packet.length >= SAMPLE_LENGTH && packet[0] == 'S';
    }

    /** Value n (0 gyro X .. 6 the 70 g acceleration) of a sample packet at offset. */
    static int value(byte[] data, int offset, int n) {
        return (short) (((data[offset + 1 + 2 * n] & 0xFF) << 8) | (data[offset + 2 + 2 * n] & 0xFF));
    }

    private static int value(byte[] packet, int n) {
        return value(packet, 0, n);
    }
}
