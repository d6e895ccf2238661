/*
 * Part of the sensor stand-in: a putt data file, one sample a line (gyro X Y Z in 0.1 deg/s,
 * acceleration X Y Z and the 70 g acceleration in mG; '#' starts a comment), as the sample
 * packets the sensor sends for it: 'S', the seven values as big-endian 16-bit numbers, CR LF.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class PuttFile {

    private PuttFile() {
    }

    public static List<byte[]> packets(String path) throws IOException {
        List<byte[]> packets = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] values = line.split("\\s+");
            byte[] packet = new byte[ShadowSensorAnalysis.SAMPLE_LENGTH];
            packet[0] = 'S';
            for (int k = 0; k < 7; k++) {
                int v = Integer.parseInt(values[k]);
                packet[1 + 2 * k] = (byte) (v >> 8);
                packet[2 + 2 * k] = (byte) v;
            }
            packet[15] = '\r';
            packet[16] = '\n';
            packets.add(packet);
        }
        return packets;
    }
}
