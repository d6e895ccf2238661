/*
 * Feeds byte chunks to MTPacketStream and checks that getPacket returns one whole frame per call,
 * in arrival order, and null while the next frame is incomplete. It also builds a file of
 * identical S2 lines and checks that PSAReader cuts its data into numbered chunks, each closed by
 * a two-byte sum.
 */
package com.epson.mtputter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.epson.mtputter.lib.MTPacket;
import com.epson.mtputter.lib.MTPacketStream;
import com.epson.mtputter.lib.PSAReader;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sensor's wire protocol as lib/ parses it, and the firmware file's chunks. */
@RunWith(RobolectricTestRunner.class)
public class SensorProtocolTest {

    private static byte[] ascii(String text) {
        // ISO-8859-1 maps each char below 256 to exactly one byte, so the test strings become the
        // exact wire bytes.
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void framesAreTakenWhenCompleteAndInOrder() throws Exception {
        MTPacketStream stream = new MTPacketStream();
        stream.setMIMode();
        stream.appendData(ascii("xxIEPSON Sensor"));
        assertNull(stream.getPacket());
        stream.appendData(ascii(" Start\r\nVEPSON MT500 1.03 0001 C\r\nU"));
        assertEquals(50, stream.getPacket().getType());
        MTPacket version = stream.getPacket();
        assertEquals(MTPacket.PACKET_V, version.getType());
        assertEquals("EPSON MT500 1.03 0001 C", version.getVersion());
        assertNull(stream.getPacket());

        // Status 4 and battery 0x38 complete the buffered U frame; the S frame after it is 17
        // bytes from S through CR LF, and the zero bytes inside it do not end it.
        stream.appendData(new byte[] {4, 0x38, '\r', '\n', 'S', 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, '\r', '\n'});
        MTPacket status = stream.getPacket();
        assertEquals(MTPacket.PACKET_U, status.getType());
        assertEquals(4, status.getStatus());
        assertEquals(0x38, status.getBattery());
        MTPacket sample = stream.getPacket();
        assertEquals(MTPacket.PACKET_S, sample.getType());
        assertEquals(17, sample.getData().length);

        // KSN carries its reason '2' as a character, while the @N frame, type 52, carries reason 8
        // as a byte.
        stream.appendData(new byte[] {'K', 'S', 'N', '2', '\r', '\n', '@', 'N', 8, '\r', '\n', 'P', 0, '\r', '\n'});
        MTPacket refused = stream.getPacket();
        assertEquals(MTPacket.PACKET_KSN, refused.getType());
        assertEquals('2', refused.getReason());
        MTPacket transfer = stream.getPacket();
        assertEquals(52, transfer.getType());
        assertEquals(8, transfer.getReason());
        assertEquals(MTPacket.PACKET_P, stream.getPacket().getType());
    }

    @Test
    public void firmwareIsCutIntoNumberedChunksWithTheirSums() {
        StringBuilder psa = new StringBuilder();
        // 4096 + 32 bytes of 0x01: one whole chunk, and the rest zero-padded in a second.
        for (int line = 0; line < 129; line++) {
            psa.append("S224000000");
            for (int i = 0; i < 32; i++) {
                psa.append("01");
            }
            psa.append("00\r\n");
        }
        List<byte[]> chunks = new PSAReader().readPSA(ascii(psa.toString()));
        assertEquals(2, chunks.size());
        byte[] chunk = chunks.get(0);
        // A chunk is 4 header bytes, M@ and a two-digit chunk number, then 4096 data bytes at 4 to
        // 4099, then a two-byte sum at 4100.
        assertEquals(4102, chunk.length);
        assertArrayEquals(ascii("M@01"), java.util.Arrays.copyOf(chunk, 4));
        assertEquals(1, chunk[4]);
        // 4096 ones: 0x1000, low byte first
        assertEquals(0x00, chunk[4100]);
        assertEquals(0x10, chunk[4101]);
        byte[] last = chunks.get(1);
        assertArrayEquals(ascii("M@02"), java.util.Arrays.copyOf(last, 4));
        // The second chunk's 32 ones end at index 35 and the zero padding starts at 36; its sum is
        // 32, or 0x0020, stored as 32 then 0.
        assertEquals(1, last[35]);
        assertEquals(0, last[36]);
        assertEquals(32, last[4100]);
        assertEquals(0, last[4101]);

        // A line whose hex fields cannot be parsed makes readPSA return null instead of a list.
        assertNull(new PSAReader().readPSA(ascii("S2zz0000000000\r\n")));
    }
}
