/*
 * Splits a byte stream received from a device into MT command reply packets. Callers add raw bytes
 * with appendData and then call getPacket. getPacket looks at the first byte of the buffered data,
 * matches it against fixed reply strings or fixed-length binary layouts, builds an MTPacket, and
 * removes the bytes it used, keeping any remainder for the next call. When no complete reply is
 * recognised it returns null and leaves the buffer as it was. After setMIMode, getPacket instead
 * scans for the sensor start prefix, and the mode ends once that prefix is found.
 */
package com.epson.mtputter.lib;

import static com.epson.mtputter.exception.MTPacketStreamException.MTPacketStreamExceptionType.ERROR_FAILURE;

import com.epson.mtputter.exception.MTPacketStreamException;
import com.epson.mtputter.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * MT command packet stream data.
 * 
 *
 */
public class MTPacketStream {
	/** LOG tag */
	private static final String TAG = "MTPacketStream";
	
	/* LF and CR length */
	private static final int LENGTH_OF_CRLF = 2;
	
	/* MT command */
	private static final String AA = "AA\r\n";
	private static final String AN = "AN\r\n";
	private static final String BA = "BA\r\n";
	private static final String BN = "BN\r\n";
	private static final String CA = "CA\r\n";
	/**
	 * Constants without a trailing CR LF, such as this one, are only prefixes: their reply carries
	 * a payload before the terminator, which findCRLF then locates.
	 */
	private static final String DBA = "DBA";
	private static final String DBN = "DBN\r\n";
	private static final String DDA = "DDA";
	private static final String DDN = "DDN\r\n";
	private static final String DFA = "DFA";
	private static final String DIA = "DIA";
	private static final String DIN = "DIN\r\n";
	private static final String DMA = "DMA";
	private static final String DMN = "DMN\r\n";
	private static final String DSA = "DSA";
	private static final String EA = "EA\r\n";
	private static final String FA = "FA\r\n";
	private static final String FN = "FN\r\n";
	private static final String HA = "HA\r\n";
	private static final String HN = "HN\r\n";
	private static final String JA = "JA\r\n";
	private static final String JN = "JN\r\n";
	private static final String KSA = "KSA\r\n";
	/**
	 * KSN is only a prefix; its reply is taken as a fixed 6 bytes, with the reason byte read by
	 * KSNResponse.
	 */
	private static final String KSN = "KSN";
	private static final String KCA = "KCA\r\n";
	private static final String KPA = "KPA\r\n";
	private static final String KPN = "KPN\r\n";
	private static final String LA = "LA\r\n";
	private static final String MA = "MA\r\n";
	private static final String MN = "MN\r\n";
	private static final String NS = "NS\r\n";
	private static final String OA = "OA\r\n";
	private static final String ON = "ON\r\n";
	private static final String RA = "RA\r\n";
	private static final String SA = "SA\r\n";
	private static final String SN = "SN\r\n";
	private static final String TA = "TA\r\n";
	private static final String TN = "TN\r\n";
	private static final String WA = "WA\r\n";
	private static final String WN = "WN\r\n";
	private static final String YA = "YA\r\n";
	private static final String YN = "YN\r\n";

	private static final String AT_A = "@A\r\n";
	private static final String BLACKET_A = "[A\r\n";
	/**
	 * Searched for at any offset while MI mode is on, rather than only at the head of the buffer.
	 */
	private static final String SENSOR_START_PREFIX = "IEPSON Sensor Start\r\n";
	
	/** packet data buffer */
    private ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
    
    /** MI mode start flag */
    private boolean mMIMode;
	
	/**
     * Add packet data.
     * 
     * @param data Download packet data.
     * @throws MTPacketStreamException
     */
	public void appendData(byte[] data) throws MTPacketStreamException {
		try {
			// Bytes go after any unparsed remainder, so a reply split across several reads is
			// completed here before getPacket can match it.
			mBuffer.write(data);
		} catch (IOException e) {
			LogUtil.e(TAG, "Print stack trace", e);
			// The IOException is logged and rethrown as the stream's own failure type, so callers
			// handle a single exception class.
			throw new MTPacketStreamException(ERROR_FAILURE);
		}
	}
	
	/**
	 * Get data from the packet stream data.
	 * 
	 * @return Packet
	 * @throws MTPacketStreamException
	 */
	public MTPacket getPacket() throws MTPacketStreamException {
		
		// In MI mode the command parsing below is skipped entirely until the sensor start prefix
		// has been consumed.
		if (mMIMode) {
			return getIPacket();
		}
		
		// Parses a copy of the buffer; the buffer itself is replaced only at the end, and only
		// when a packet was recognised.
		byte[] data = mBuffer.toByteArray();
		MTPacket packet = null;
		
		int packetLength = 0;
		int dataLength = data.length;
		byte[] range;
		
		// An empty buffer yields null without touching any state.
		if (dataLength == 0) {
			return null;
		}
		
		// Dispatch is on the first byte only; a first byte matching no case leaves packetLength at
		// 0, so null is returned and the buffer keeps its contents.
		switch (data[0]) {
		
		/* Command 'A' */
		case 'A':
			// isAvairable needs the whole reply present, so a partial "AA" still missing its CR LF
			// matches neither branch and waits for more bytes.
			if (isAvairable(data, dataLength, AA.getBytes(), AA.length())) {
				packetLength = AA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_AA);
			}
			
			else if (isAvairable(data,  dataLength, AN.getBytes(), AN.length())) {
				packetLength = AN.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_AN);
			}
			break;
			
		/* Command 'B' */
		case 'B':
			if (isAvairable(data,  dataLength, BA.getBytes(), BA.length())) {
				packetLength = BA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_BA);
			}
			else if (isAvairable(data,  dataLength, BN.getBytes(), BN.length())) {
				packetLength = BN.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_BN);				
			}
			break;
			
		/* Command 'C' */
		case 'C':
			if (isAvairable(data, dataLength, CA.getBytes(), CA.length())) {
				packetLength = CA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_CA);
			}
			break;
	
		/* Command 'D' */
		case 'D':
			// Variable-length reply that runs up to and including the LF found by findCRLF. For
			// "DBAxy\r\n" the LF index is 6, so packetLength is 7 and the device string is the 2
			// bytes at offset 3.
			if (isAvairable(data, dataLength, DBA.getBytes(), DBA.length())) {
				int index = findCRLF(data, dataLength);
				packetLength = index + 1;
				
				// Because the first three bytes are the prefix, the only way to get here is no
				// terminator yet: findCRLF returned -1, giving 0, and the reply is left in the
				// buffer for a later call.
				if (packetLength < DBA.length() + LENGTH_OF_CRLF) {
					packetLength = 0;
				} else {
					packet = new MTPacket();
					packet.setType(MTPacket.PACKET_DBA);
					
					// An exact 5-byte reply "DBA\r\n" gives a packet with no device string set.
					if (packetLength > DBA.length() + LENGTH_OF_CRLF) {
						int deviceLength = index - DBA.length() - LENGTH_OF_CRLF + 1;

						byte[] deviceBytes = getPartialData(data, DBA.length(), deviceLength);
						try {
							packet.setDevice(new String(deviceBytes, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							LogUtil.e(TAG, "Print stack trace", e);
							throw new MTPacketStreamException(ERROR_FAILURE);
						}
					}
				}
			}

			else if (isAvairable(data, dataLength, DBN.getBytes(), DBN.length())) {
				packetLength = DBN.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_DBN);
			}

			else if (isAvairable(data, dataLength, DDA.getBytes(), DDA.length())) {
				// Same framing as DBA, but the bytes between the prefix and CR LF are stored raw
				// as the range rather than decoded as text.
				int index = findCRLF(data, dataLength);
				packetLength = index + 1;
				
				if (packetLength < DDA.length() + LENGTH_OF_CRLF) {
					packetLength = 0;
				} else {
					packet = new MTPacket();
					packet.setType(MTPacket.PACKET_DDA);
					
					if (packetLength > DDA.length() + LENGTH_OF_CRLF) {
						int rangeLength = index - DDA.length() - LENGTH_OF_CRLF + 1;
						range = getPartialData(data, DDA.length(), rangeLength);
						packet.setRange(range);
					}
				}
			}

			else if (isAvairable(data, dataLength, DDN.getBytes(), DDN.length())) {
				packetLength = DDN.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_DDN);
			}

			else if (isAvairable(data, dataLength, DFA.getBytes(), DFA.length())) {
				int index = findCRLF(data, dataLength);
				packetLength = index + 1;
				
				if (packetLength < DFA.length() + LENGTH_OF_CRLF) {
					packetLength = 0;
				} else {
					packet = new MTPacket();
					packet.setType(MTPacket.PACKET_DFA);
					
					if (packetLength > DFA.length() + LENGTH_OF_CRLF) {
						// Only the first payload byte is read, and its lowest bit gives the flag.
						// For example, byte 0x31 gives true and 0x30 gives false.
						byte[] correspondBytes = getPartialData(data, DFA.length(), 1);
						int correspondLabel = (Byte.valueOf(correspondBytes[0])).intValue();
						boolean correspond = (correspondLabel & 0x01) == 0x01;
						packet.setCorrespond(correspond);
					}
				}
			}
			
			else if (isAvairable(data, dataLength, DIA.getBytes(), DIA.length())) {
				// Same framing as DBA, with the payload decoded as UTF-8 into the imu field.
				int index = findCRLF(data, dataLength);
				packetLength = index + 1;
				
				if (packetLength < DIA.length() + LENGTH_OF_CRLF) {
					packetLength = 0;
				} else {
					packet = new MTPacket();
					packet.setType(MTPacket.PACKET_DIA);
					
					if (packetLength > DIA.length() + LENGTH_OF_CRLF) {
						int imuLength = index - DIA.length() - LENGTH_OF_CRLF + 1;
							
						byte[] imuBytes = getPartialData(data, DIA.length(), imuLength);
						try {
							packet.setImu(new String(imuBytes, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							LogUtil.e(TAG, "Print stack trace", e);
							throw new MTPacketStreamException(ERROR_FAILURE);
						}
					}
				}
			}
			
			else if (isAvairable(data, dataLength, DIN.getBytes(), DIN.length())) {
				packetLength = DIN.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_DIN);
			}
			
			else if (isAvairable(data, dataLength, DMA.getBytes(), DMA.length())) {
				// Same framing as DBA, with the payload decoded as UTF-8 into the model field.
				int index = findCRLF(data, dataLength);
				packetLength = index + 1;
				
				if (packetLength < DMA.length() + LENGTH_OF_CRLF) {
					packetLength = 0;
				} else {
					packet = new MTPacket();
					packet.setType(MTPacket.PACKET_DMA);
					
					if (packetLength > DMA.length() + LENGTH_OF_CRLF) {
						int modelLength = index - DMA.length() - LENGTH_OF_CRLF + 1;
							
						byte[] modelBytes = getPartialData(data, DMA.length(), modelLength);
						try {
							packet.setModel(new String(modelBytes, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							LogUtil.e(TAG, "Print stack trace", e);
							throw new MTPacketStreamException(ERROR_FAILURE);
						}
					}
				}
			}
			
			else if (isAvairable(data, dataLength, DMN.getBytes(), DMN.length())) {
				packetLength = DMN.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_DMN);
			}
			
			else if (isAvairable(data, dataLength, DSA.getBytes(), DSA.length())) {
				// Same framing as DBA, with the payload decoded as UTF-8 into the serial field.
				int index = findCRLF(data, dataLength);
				packetLength = index + 1;
				
				if (packetLength < DSA.length() + LENGTH_OF_CRLF) {
					packetLength = 0;
				} else {
					packet = new MTPacket();
					packet.setType(MTPacket.PACKET_DSA);
					
					if (packetLength > DSA.length() + LENGTH_OF_CRLF) {
						int serialLength = index - DSA.length() - LENGTH_OF_CRLF + 1;
							
						byte[] serialBytes = getPartialData(data, DSA.length(), serialLength);
						try {
							packet.setSerial(new String(serialBytes, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							LogUtil.e(TAG, "Print stack trace", e);
							throw new MTPacketStreamException(ERROR_FAILURE);
						}
					}
				}
			}
			break;
			
		/* Command 'E' */
		case 'E':
			if (isAvairable(data, dataLength, EA.getBytes(), EA.length())) {
				packetLength = EA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_EA);
			}
			break;
			
			
		/* Command 'F' */
		case 'F':
			if (isAvairable(data, dataLength, FA.getBytes(), FA.length())) {
				packetLength = FA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_FA);
			}
			
			else if (isAvairable(data, dataLength, FN.getBytes(), FN.length())) {
				packetLength = FN.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_FN);
			}
			break;
			
		/* Command 'G' */
		case 'G':
			// The reply is exactly 6 bytes ending in CR LF, so the LF must be at index 5. A
			// terminator found earlier, or none at all, means nothing is taken. The second byte is
			// not compared.
			if (dataLength >= 6) {
				int index = findCRLF(data, dataLength);
				if (index == 5) {
					GAResponse response = new GAResponse(data);
					
					packetLength = 6;
					packet = new MTPacket();
					packet.setType(MTPacket.PACKET_GA);
					packet.setCenter(response.mCenter);
				}
			}
			break;
			
		/* Command 'H' */
		case 'H':
			if (isAvairable(data, dataLength, HA.getBytes(), HA.length())) {
				packetLength = HA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_HA);
			}
			else if (isAvairable(data, dataLength, HN.getBytes(), HN.length())) {
				packetLength = HN.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_HN);
			}
			break;
			
		/* Command 'J' */
		case 'J':
			if (isAvairable(data, dataLength, JA.getBytes(), JA.length())) {
				packetLength = JA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_JA);
			}
			else if (isAvairable(data, dataLength, JN.getBytes(), JN.length())) {
				packetLength = JN.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_JN);
			}
			break;
			
		/* Command 'K' */
		case 'K':
			if (isAvairable(data, dataLength, KSA.getBytes(), KSA.length())) {
				packetLength = KSA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_KSA);
			}
			
			else if (isAvairable(data, dataLength, KSN.getBytes(), KSN.length())) {
				// Fewer than 6 bytes leaves packet null and the data in the buffer until the rest
				// arrives.
				if (dataLength >= 6) {
					KSNResponse response = new KSNResponse(data);
					
					packetLength = 6;
					packet = new MTPacket();
					packet.setType(MTPacket.PACKET_KSN);
					packet.setReason(response.mReason);
				}
			}
			
			else if (isAvairable(data, dataLength, KCA.getBytes(), KCA.length())) {
				packetLength = KCA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_KCA);
			}
			
			else if (isAvairable(data, dataLength, KPA.getBytes(), KPA.length())) {
				packetLength = KPA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_KPA);
			}
			
			else if (isAvairable(data, dataLength, KPN.getBytes(), KPN.length())) {
				packetLength = KPN.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_KPN);
			}
			
			break;
			
		/* Command 'L' */
		case 'L':
			if (isAvairable(data, dataLength, LA.getBytes(), LA.length())) {
				packetLength = LA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_LA);
			}
			break;
			
		/* Command 'M' */
		case 'M':
			if (isAvairable(data, dataLength, MA.getBytes(), MA.length())) {
				packetLength = MA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_MA);
			}
			
			else if (isAvairable(data, dataLength, MN.getBytes(), MN.length())) {
				packetLength = MN.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_MN);
			}
			break;
			
		/* Command 'N' */
		case 'N':
			if (isAvairable(data, dataLength, NS.getBytes(), NS.length())) {
				packetLength = NS.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_NS);
			}
			break;
			
		/* Command 'O' */
		case 'O':
			if (isAvairable(data, dataLength, OA.getBytes(), OA.length())) {
				packetLength = OA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_OA);
			}
			
			else if (isAvairable(data, dataLength, ON.getBytes(), ON.length())) {
				packetLength = ON.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_ON);
			}
			break;
			
		/* Command 'P' */
		case 'P':
			// A 4-byte reply: the error byte at offset 1, then CR LF at offsets 2 and 3. If those
			// two bytes are not CR LF, nothing is consumed.
			if (dataLength >= 4) {
				
				PResponse response = new PResponse(data);
				if (response.mCr == 0x0D && response.mLf == 0x0A) {
					packetLength = 4;
					packet = new MTPacket();
					packet.setType(MTPacket.PACKET_P);
					packet.setError(response.mError);
				}
			}
			break;
			
		/* Command 'Q' */
		case 'Q':
			// Any 9 bytes starting with 'Q' form a packet; only the length is checked, and the
			// content stays in the packet data undecoded.
			if (dataLength >= 9) {
				packetLength = 9;
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_Q);
			}
			break;
			
		/* Command 'R' */
		case 'R':
			if (isAvairable(data, dataLength, RA.getBytes(), RA.length())) {
				packetLength = RA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_RA);
			}
			break;
		
		/* Command 'S' */
		case 'S':
			/* SA, SN */
			if ((packet = checkSASNpacket(data, dataLength)) != null) {
				// The SA and SN replies are both 4 bytes, so SA.length() serves for either.
				packetLength = SA.length();
			}
			/* S */
			else if ((packet = checkSPacket(data, dataLength)) != null) {
				// The ASCII replies are tried first, so that "SA\r\n" is not read as a 17-byte
				// binary sample when enough bytes are buffered.
				packetLength = SResponse.LENGTH;
				
				packet.setType(MTPacket.PACKET_S);
			}
			break;
			
		/* Command 'T' */
		case 'T':
			if (isAvairable(data, dataLength, TA.getBytes(), TA.length())) {
				packetLength = TA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_TA);
			}

			else if (isAvairable(data, dataLength, TN.getBytes(), TN.length())) {
				packetLength = TN.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_TN);				
			}
			break;
			
		/* Command 'U' */
		case 'U':
			// A 5-byte reply: status at offset 1, battery at offset 2, then CR LF. It is taken
			// only when that terminator is present.
			if (dataLength >= 5) {
				UResponse response = new UResponse(data);
				
				if (response.mCr == 0x0D && response.mLf == 0x0A) {
					packetLength = 5;
					packet = new MTPacket();
					packet.setType(MTPacket.PACKET_U);
					packet.setBattery(response.mBattery);
					packet.setStatus(response.mStatus);
				}
			}
			break;
			
		/* Command 'V' */
		case 'V':
			// The version string is the bytes after 'V' up to the CR. For "V1.0\r\n" the LF index
			// is 5, so packetLength is 6 and the string is 3 bytes from offset 1. Requiring an
			// index above 2 excludes a missing terminator and an empty version.
			int index = findCRLF(data, dataLength);
			if (index > LENGTH_OF_CRLF) {
				packetLength = index + 1;
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_V);
				
				byte[] versionBytes = getPartialData(data, 1, index - LENGTH_OF_CRLF);
				try {
					packet.setVersion(new String(versionBytes, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					LogUtil.e(TAG, "Print stack trace", e);
					throw new MTPacketStreamException(ERROR_FAILURE);
				}
			}
			break;
			
		/* Command 'W' */
		case 'W':
			if (isAvairable(data, dataLength, WA.getBytes(), WA.length())) {
				packetLength = WA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_WA);
			}
			
			else if (isAvairable(data, dataLength, WN.getBytes(), WN.length())) {
				packetLength = WN.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_WN);
			}
			break;
			
		/* Command 'Y' */
		case 'Y':
			if (isAvairable(data, dataLength, YA.getBytes(), YA.length())) {
				packetLength = YA.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_YA);
			}
			
			else if (isAvairable(data, dataLength, YN.getBytes(), YN.length())) {
				packetLength = YN.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_YN);
			}
			break;		
			
		/* Command 'Z' */
		case 'Z':
			// Fixed 3 bytes: 'Z' followed by a big-endian short. No terminator follows, so any 3
			// buffered bytes starting with 'Z' are consumed.
			if (dataLength >= 3) {
				ZResponse response = new ZResponse(data);

				packetLength = 3;
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_Z);
				packet.setGyroY(response.mGyroY);
			}
			break;
			
		/* Command '@' */
		case '@':
			/* Control response */
			if (isAvairable(data, dataLength, AT_A.getBytes(), AT_A.length())) {
				// packetLength grows to the whole buffer, so any bytes after "@A\r\n" become part
				// of this packet's data and the buffer is emptied.
				packetLength = AT_A.length();
				if (dataLength > packetLength) {
					packetLength = dataLength;
				}
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_AT_A);
			}
			/* Control response */
			else if (dataLength >= 5) {
				// Any other '@' reply of at least 5 bytes is first sized to the whole buffer. Only
				// when bytes 3 and 4 are CR LF is it cut back to exactly 5 bytes, with the reason
				// taken from byte 2. For example, 7 bytes with CR LF at 3 and 4 consume 5 and
				// leave 2; without that terminator all 7 are consumed.
				if (dataLength > 5) {
					packetLength = dataLength;
				} else {
					packetLength = 5;
				}
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_AT_NS);
				
				AtNResponse response = new AtNResponse(data);
				
				if (response.mCr == 0x0D && response.mLf == 0x0A) {
					packet = new MTPacket();
					packet.setType(MTPacket.PACKET_AT_NS);
					packet.setReason(response.mReason);
					packetLength = 5;
				}
			}
			break;
			
		// Mirrors the '@' case, using the bracket reply string and BlacketNResponse.
		case '[':
			/* Control response */
			if (isAvairable(data, dataLength, BLACKET_A.getBytes(), BLACKET_A.length())) {
				packetLength = BLACKET_A.length();
				if (dataLength > packetLength) {
					packetLength = dataLength;
				}
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_BLACKET_A);
			}
			/* Control response */
			else if (dataLength >= 5) {
				if (dataLength > 5) {
					packetLength = dataLength;
				} else {
					packetLength = 5;
				}
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_BLACKET_NS);
				
				BlacketNResponse response = new BlacketNResponse(data);
				
				if (response.mCr == 0x0D && response.mLf == 0x0A) {
					packet = new MTPacket();
					packet.setType(MTPacket.PACKET_BLACKET_NS);
					packet.setReason(response.mReason);
					packetLength = 5;
				}
			}
			break;
		}
		
		// Only a recognised packet sets packetLength, so this block copies the packet's raw bytes
		// into it and rebuilds the buffer from the remainder. For example, 10 bytes starting with
		// "AA\r\n" consume 4 and leave 6 for the next call.
		if (packetLength != 0) {
			// Get packet data
			byte[] packetData = new byte[packetLength];
			System.arraycopy(data, 0, packetData, 0, packetLength);
			packet.setData(packetData);
			
			// Create the rest of data
			int restLength = dataLength - packetLength;
			byte[] restBuffer = new byte[restLength];
			System.arraycopy(data, packetLength, restBuffer, 0, restLength);
			
			// A fresh stream is created because ByteArrayOutputStream cannot remove bytes from its
			// front.
			mBuffer = new ByteArrayOutputStream();
			try {
				mBuffer.write(restBuffer);
			} catch (IOException e) {
				LogUtil.e(TAG, "Print stack trace", e);
				throw new MTPacketStreamException(ERROR_FAILURE);
			}
		}
		
		return packet;
	}
	
	/**
	 * Set MI Mode flag.
	 */
	public void setMIMode() {
		// A one-way switch here; getIPacket clears it after it finds the prefix.
		mMIMode = true;
	}
	
	/**
	 * Close the stream.
	 * 
	 * @throws MTPacketStreamException
	 */
	public void close() throws MTPacketStreamException {
		try {
			// Closing a ByteArrayOutputStream has no effect, so appendData and getPacket still
			// work after this call.
			mBuffer.close();
		} catch (IOException e) {
			LogUtil.e(TAG, "Print stack trace", e);
			throw new MTPacketStreamException(ERROR_FAILURE);
		}
	}

	/** I packet start 'IEPSON Sensor Start\r\n' */
	private MTPacket getIPacket() throws MTPacketStreamException {
		// Scans every offset for the prefix. If it is found at offset i, all bytes through the end
		// of the prefix, including any leading noise, become the packet data. If it is not found,
		// packetLength ends one past the last offset tried, so one byte fewer than the prefix
		// length is kept. For example, with 30 bytes and a 21-byte prefix, 10 are dropped and 20
		// are kept.
		byte[] data = mBuffer.toByteArray();
		MTPacket packet = null;
		
		int packetLength = 0;
		int dataLength = data.length;
		
		// Fewer bytes than the prefix returns null and keeps them in the buffer.
		if (SENSOR_START_PREFIX.length() > dataLength) {
			return packet;
		}
		
		for (int i = 0; i <= dataLength - SENSOR_START_PREFIX.length(); i++) {
			byte[] target = getPartialData(data, i, SENSOR_START_PREFIX.length());
			if (isAvairable(target, target.length, 
					SENSOR_START_PREFIX.getBytes(), SENSOR_START_PREFIX.length())) {
				packetLength = i + SENSOR_START_PREFIX.length();
				
				packet = new MTPacket();
				packet.setType(MTPacket.PACKET_I);
				break;
			}
			// Bytes before this position cannot start the prefix and are discarded
			packetLength = i + 1;
		}
		
		if (packetLength != 0) {
			// Get packet data
			byte[] packetData = new byte[packetLength];
			System.arraycopy(data, 0, packetData, 0, packetLength);
			// Leading bytes dropped without a match are discarded, and no packet is produced.
			if (packet != null) {
				packet.setData(packetData);
			}
			
			// Create the rest of data
			int restLength = dataLength - packetLength;
			byte[] restBuffer = new byte[restLength];
			System.arraycopy(data, packetLength, restBuffer, 0, restLength);
			
			mBuffer = new ByteArrayOutputStream();
			try {
				mBuffer.write(restBuffer);
			} catch (IOException e) {
				LogUtil.e(TAG, "Print stack trace", e);
				throw new MTPacketStreamException(ERROR_FAILURE);
			}
		}
		
		if (packet != null) {
			// The mode ends only on a match, so the next call parses whatever follows the prefix
			// as normal command replies.
			mMIMode = false;
		}
		
		return packet;
	}
	
	/**
	 * Check if the buffer data begins with the specific bytes.
	 * 
	 * @param buffer The data.
	 * @param bufferLength Buffer length.
	 * @param checkBuffer Specific buffer.
	 * @param checkBufferLength Specific buffer length.
	 * @return true if the buffer begins with the specific bytes.
	 */
	private boolean isAvairable(
			byte[] buffer,
			int bufferLength,
			byte[] checkBuffer,
			int checkBufferLength) {
		
		boolean result = false;
		
		// A buffer shorter than the pattern cannot match, which is how partial replies are held
		// back until more bytes arrive.
		if (bufferLength < checkBufferLength) {
			return false;
		}
		
		// Only the first checkBufferLength bytes are compared, so trailing data does not prevent a
		// match. With a zero length the loop never runs and the result stays false.
		for (int i = 0; i < checkBufferLength; i++) {
			if (buffer[i] != checkBuffer[i]) {
				break;
			}
			if (i == checkBufferLength - 1) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Find CR and LF.
	 * 
	 * @param buffer The data.
	 * @param bufferLength Buffer length.
	 * @return Index of the data that the CR and LF is found. If it does not contain, -1 returns.
	 */
	private int findCRLF(byte[] buffer, int bufferLength) {
		// CR should not be the first.
		for (int i = 1; i < bufferLength; i++) {
			// Returns the index of the LF, not the CR, so callers add 1 to get a length that
			// includes the terminator. The first pair found wins.
			if (buffer[i - 1] == 0x0D && buffer[i] == 0x0A) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Get part of the data.
	 * 
	 * @param srcBuffer Original data.
	 * @param startIndex Start index.
	 * @param partialLength Length.
	 * @return Splitted data.
	 */
	private byte[] getPartialData(byte[] srcBuffer, int startIndex, int partialLength) {
		// System.arraycopy throws if the range exceeds the source, so callers size the range from
		// a found terminator or an already checked length.
		byte[] result = new byte[partialLength];
		System.arraycopy(srcBuffer, startIndex, result, 0, partialLength);
		return result;
	}
	
	/** Command S packet */
	private MTPacket checkSPacket(byte[] data, int length) {
		MTPacket packet = null;
		// Needs all 17 bytes; only bytes 1 to 14 are decoded, and the rest travel only in the
		// packet data set by getPacket.
		if (length >= SResponse.LENGTH) {
			SResponse response = new SResponse(data);
			
			packet = new MTPacket();
			packet.setType(MTPacket.PACKET_S);
			packet.setGyroX(response.mGyroX);
			packet.setGyroY(response.mGyroY);
			packet.setGyroZ(response.mGyroZ);
			packet.setAcclX(response.mAcclX);
			packet.setAcclY(response.mAcclY);
			packet.setAcclZ(response.mAcclZ);
			packet.setAccl70g(response.mAcc70g);
		}
		return packet;
	}
	
	/**
	 * Command S response
	 */
	private class SResponse {
		
		/** Response data length */
		private static final int LENGTH = 17;
		
		/** Gyro X */
		private short mGyroX;
		
		/** Gyro Y */
		private short mGyroY;
		
		/** Gyro Z */
		private short mGyroZ;
		
		/** Accl X */
		private short mAcclX;
		
		/** Accl Y */
		private short mAcclY;

		/** Accl Z */
		private short mAcclZ;
		
		/** Accl 70g */
		private short mAcc70g;
		
		/**
		 * Constructor.
		 * 
		 * @param buffer Data
		 */
		public SResponse(byte[] buffer) {
			// Each value is a big-endian signed short: the high byte shifted left 8 plus the low
			// byte masked to 0..255. For example, bytes 0xFF and 0x38 give -256 + 56 = -200.
			mGyroX = (short)(((short)buffer[1] << 8) + (buffer[2] & 0xFF));
			mGyroY = (short)(((short)buffer[3] << 8) + (buffer[4] & 0xFF));
			mGyroZ = (short)(((short)buffer[5] << 8) + (buffer[6] & 0xFF));
			mAcclX = (short)(((short)buffer[7] << 8) + (buffer[8] & 0xFF));
			mAcclY = (short)(((short)buffer[9] << 8) + (buffer[10] & 0xFF));
			mAcclZ = (short)(((short)buffer[11] << 8) + (buffer[12] & 0xFF));
			mAcc70g = (short)(((short)buffer[13] << 8) + (buffer[14] & 0xFF));
		}
	}

	/** Command SA & SN packet */
	private MTPacket checkSASNpacket(byte[] data, int length) {
		MTPacket packet = null;
		// Needs the full 4-byte SA or SN reply and sets the type, so getPacket only has to add the
		// length.
		if (isAvairable(data, length, SA.getBytes(), SA.length())) {
			packet = new MTPacket();
			packet.setType(MTPacket.PACKET_SA);
		}
		else if (isAvairable(data, length, SN.getBytes(), SN.length())) {
			packet = new MTPacket();
			packet.setType(MTPacket.PACKET_SN);				
		}
		return packet;
	}
	
	/** ZResponse */
	private class ZResponse {
		/** Response data length */
		private static final int LENGTH = 3;
		
		/** Gyro Y */
		private short mGyroY;
		
		/**
		 * Constructor.
		 * 
		 * @param buffer Data
		 */
		public ZResponse(byte[] buffer) {
			// Same big-endian decoding as SResponse, from bytes 1 and 2.
			mGyroY = (short)(((short)buffer[1] << 8) + (buffer[2] & 0xFF));
		}
	}
	
	/** Command 'Q' response */
	private class QResponse {

		/** Response data length */
		private static final int LENGTH = 9;
	}

	/** Command '@' response */
	private class AtNResponse {
		/** Response data length */
		private static final int LENGTH = 5;
		
		/** Reason */
		private byte mReason;
		
		/** CR */
		private byte mCr;
		
		/** LF */
		private byte mLf;
		
		/**
		 * Constructor.
		 * 
		 * @param buffer Data
		 */
		public AtNResponse(byte[] buffer) {
			// Byte 1 is not read; getPacket checks bytes 3 and 4 for CR LF before using the
			// reason.
			mReason = buffer[2];
			mCr = buffer[3];
			mLf = buffer[4];
		}
	}	

	/** Command '[' response */
	private class BlacketNResponse {
		/** Response data length */
		private static final int LENGTH = 5;
		
		/** Reason */
		private byte mReason;
		
		/** CR */
		private byte mCr;
		
		/** LF */
		private byte mLf;
		
		/**
		 * Constructor.
		 * 
		 * @param buffer Data
		 */
		public BlacketNResponse(byte[] buffer) {
			// Same layout as AtNResponse: reason at byte 2, then the CR and LF bytes that
			// getPacket checks.
			mReason = buffer[2];
			mCr = buffer[3];
			mLf = buffer[4];
		}
	}	

	/** Command 'U' response */
	private class UResponse {
		/** Response data length */
		private static final int LENGTH = 5;
		
		/** Battery */
		private byte mBattery;
		
		/** Status */
		private byte mStatus;
		
		/** CR */
		private byte mCr;
		
		/** LF */
		private byte mLf;
		
		/**
		 * Constructor.
		 * 
		 * @param buffer Data
		 */
		public UResponse(byte[] buffer) {
			// Status comes before battery in the reply, at offsets 1 and 2.
			mStatus = buffer[1];
			mBattery = buffer[2];
			mCr = buffer[3];
			mLf = buffer[4];
		}
	}
	
	/** Command 'P' response */
	private class PResponse {
		/** Response data length */
		private static final int LENGTH = 4;
		
		/** Error */
		private byte mError;
		
		/** CR */
		private byte mCr;
		
		/** LF */
		private byte mLf;
		
		/**
		 * Constructor.
		 * 
		 * @param buffer Data
		 */
		public PResponse(byte[] buffer) {
			// The error byte follows the command byte directly, so the terminator sits at offsets
			// 2 and 3.
			mError = buffer[1];
			mCr = buffer[2];
			mLf = buffer[3];
		}
	}
	
	/** Command 'KSN' response */
	private class KSNResponse {
		/** Response data legth */
		private static final int LENGTH = 6;
		
		/** Reason */
		private byte mReason;
		
		/**
		 * Constructor.
		 * 
		 * @param buffer Data
		 */
		public KSNResponse(byte[] buffer) {
			// The reason is the byte right after the three-byte KSN prefix.
			mReason = buffer[3];
		}
	}
	
	/** Command 'GA' response */
	private class GAResponse {
		/** Response data length */
		private static final int LENGTH = 6;
		
		/** Center */
		private short mCenter;
		
		/**
		 * Constructor.
		 * 
		 * @param buffer Data
		 */
		public GAResponse(byte[] buffer) {
			// The center is the big-endian short in bytes 2 and 3, decoded the same way as
			// SResponse.
			mCenter = (short)(((short)buffer[2] << 8) + (buffer[3] & 0xFF));
		}
	}
}
