package com.epson.mtputter.lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * PSA読み込み
 *
 */
public class PSAReader {
	
	/** バイトサイズ */
	private static final int BYTE_SIZE = 256;
	
	/** パケットサイズ */
	private static final int PACKET_SIZE = 4102;
	
	/** 10進数 */
	private static final int DECIMAL = 10;
	
	/** 16進数 */
	private static final int HEXA_DECIMAL = 16;

	/** size */
	private long size = 0;

	/** index */
	private int index = 0;

	/** sum */
	private long sum = 0;
	
	/** 一時領域 */
	private byte[] tmp = new byte[PACKET_SIZE];

	/** パケット */
	private ArrayList<byte[]> packets = new ArrayList<byte[]>();

	/** カウンタ */
	private int cnt = 0;
	
	/**
	 * コンストラクタ
	 */
	public PSAReader() {
		this.size = 0;
		this.index = 0;
		this.sum = 0;
		this.tmp = new byte[PACKET_SIZE];
		this.packets = new ArrayList<byte[]>();
		this.cnt = 0;
	}
	
	/**
	 * psaファイルを読み込む
	 * @param psa psaファイル
	 * @return パケット
	 */
	public ArrayList<byte[]> readPSA(byte[] psa) {

		this.sum = 0;
		this.index = 0;
		this.cnt = 0;
		
		// Every call resets the sum, index, counter and buffer, and the first four bytes are set
		// to the first packet's header, so one reader can parse several files in turn.
		for(int i = 0; i < PACKET_SIZE; i++) this.tmp[i] = 0;
		
		/** PDP */
		this.tmp[this.cnt++] = (byte)'M';
		this.tmp[this.cnt++] = (byte)'@';
		this.tmp[this.cnt++] = (byte)'0';
		this.tmp[this.cnt++] = (byte)'1';
		
		packets = new ArrayList<byte[]>();

		
		String line = null;

		try {
			line = new String(psa, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		BufferedReader reader = null;


		try {

			reader = new BufferedReader(new StringReader(line.substring(0)));

			line = reader.readLine();
			
			while (line != null) {
				
				readLine(line);
				
				line = reader.readLine();
			}
		} catch (IOException e) {
			return null;
		} catch (NumberFormatException e) {
			return null;
		} catch (IndexOutOfBoundsException e) {
			return null;
		} finally {


			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					return null;
				}
			}
		}
	
		// 4096バイトに満たない最終パケットはゼロ埋めして出力する
		if (this.cnt > 4) {
			addPacket();
		}

		return packets;
	}
	
	/**
	 * 行読み込み
	 * @param line 行
	 */
	private void readLine(String line) {
		
		// Lines shorter than 2 characters are skipped. Longer lines must hold hex pairs, otherwise
		// parsing throws and readPSA returns null.
		if(line == null || line.length() < 2) return;
		
		// サイズ
		this.size = Integer.parseInt(line.substring(2, 4), HEXA_DECIMAL);
		this.size -= 4;
	
		/**
		 * データ
		 */
		int start = 10, end = 10;
		
		for (int i = 0; i < this.size; i++) {

			start = end;

			end = start + 2;

			if (end > line.length()) {
				throw new IndexOutOfBoundsException();
			}

			long tmpLong = 0;
			
			 tmpLong = Integer.parseInt(line.substring(start, end), HEXA_DECIMAL);
			
			 this.tmp[this.cnt++] = (byte)tmpLong;
			 
			 this.sum += tmpLong;
			 
			 // A packet is 4 header bytes plus 4096 data bytes, which is 4100, followed by a
			 // 2-byte little-endian checksum of the data bytes, 4102 in total. Data bytes that do
			 // not fill a last packet are zero-padded and emitted at the end of readPSA.
			 if (this.cnt >= 0x1004) { // 0x1004:4100（パケット長からチェックサム2バイトを除いた長さ）
				 
				 addPacket();
				 this.sum = 0;
				 // Data for the next packet resumes after the 4-byte header, and its header is
				 // written when that packet is finished.
				 this.cnt = 4;
				 for(int j = 0; j < PACKET_SIZE; j++) this.tmp[j] = 0;
			 }
		}
	}

	/**
	 * 一時領域のパケットにチェックサムとヘッダを書き、パケットに加える
	 */
	private void addPacket() {
		// The high byte is sum / 0x100 with no mask. A sum above 0xFFFF wraps when it is
		// cast to byte.
		this.tmp[0x1004] = (byte)(sum % 0x100);
		this.tmp[0x1005] = (byte)(sum / 0x100);
		this.index++;
		this.tmp[0] = 0x4D; // 'M'
		this.tmp[1] = 0x40; // '@'
		// Packet numbers are written as two ASCII digits, so packet 7 is "07". They
		// repeat after 99.
		this.tmp[2] = (byte)(this.index / 10 + 48);
		this.tmp[3] = (byte)(this.index % 10 + 48);
		byte[] tmpPacket = new byte [PACKET_SIZE];
		for(int j = 0; j < PACKET_SIZE; j++) tmpPacket[j] = this.tmp[j]; 
		this.packets.add(tmpPacket);
	}
}
