/*
 * Static helpers that convert between Date values and text in two fixed patterns, between objects
 * and byte arrays through Java serialization, and between booleans and 0/1 ints, plus MD5 hex
 * hashing and day-boundary timestamps. Each date/string pair uses the same pattern and UTC on both
 * sides, so text written by one converter can be read back by its partner. Many conversions report
 * failure by returning null rather than throwing, so callers must check the result.
 */
package com.epson.mtputter.util;

import android.annotation.SuppressLint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public final class FormatterUtil {
	/**
	 * Server pattern; the trailing Z is a quoted literal, so the formatter's time zone, not the
	 * pattern, decides which zone the digits are in.
	 */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	/**
	 * Database pattern keeps milliseconds, so a round trip through convertDate2DBStr and
	 * convertDBStr2Date preserves the instant to the millisecond, while the server pattern drops
	 * them.
	 */
	private static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	
	private FormatterUtil(){
	}
	
	public static String convertDate2ServerStr(Date date){
		String dateStr = null;
		if(null != date){
			// A new SimpleDateFormat is built on each call because instances of that class hold
			// mutable parsing state and are not thread-safe.
			SimpleDateFormat sdf = new SimpleDateFormat(SERVER_DATE_FORMAT);
			// UTC makes the same Date give the same text on any device, e.g. an instant at
			// 09:30:00 local time in UTC+9 formats with 00:30:00Z.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			dateStr = sdf.format(date);
		}
		return dateStr;
	};
	
	public static Date convertServerStr2Date(String dateStr){
		Date date = null;
		if(null != dateStr){
			SimpleDateFormat sdf = new SimpleDateFormat(SERVER_DATE_FORMAT);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {	
				// An unparsable string is swallowed by the empty catch and the method returns
				// null, the same result as for null input.
				date = sdf.parse(dateStr);
			} catch (ParseException e) {
			};
		};
		return date;
	};
	
	public static String convertDate2DBStr(Date date){
		String dateStr = null;
		if(null != date){
			SimpleDateFormat sdf = new SimpleDateFormat(DB_DATE_FORMAT);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			dateStr = sdf.format(date);
		}
		return dateStr;
	};
	
	public static Date convertDBStr2Date(String dateStr){
		Date date = null;
		if(null != dateStr){
			SimpleDateFormat sdf = new SimpleDateFormat(DB_DATE_FORMAT);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {	
				// The text must match the pattern including the .SSS part; a value without
				// milliseconds fails to parse and yields null.
				date = sdf.parse(dateStr);
			} catch (ParseException e) {
			};
		};
		return date;
	};

	/**
	 * Formats the date in the server format, but in the given time zone (the device's one when null).
	 */
	public static String convertLocalDate(Date date, String timeZone){
		if(null == timeZone){
			// The calendar's default zone is the device's zone, so a null argument formats in
			// local time.
			timeZone = GregorianCalendar.getInstance().getTimeZone().getID();
		};
		String dateStr = null;
		if(null != date){
			SimpleDateFormat sdf = new SimpleDateFormat(SERVER_DATE_FORMAT);
			// TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a
			// misspelled zone gives UTC digits rather than an error.
			sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
			dateStr = sdf.format(date);
		};
		return dateStr;
	};
	
	public static byte[] convertObject2ByteArray(Object object){
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		byte[] data = null;
		try {
			baos = new ByteArrayOutputStream();
			// A non-serializable value anywhere in the object graph makes writeObject throw a
			// NotSerializableException, an IOException caught below, giving a null result.
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			data = baos.toByteArray();
		} catch (IOException e) {
			data = null;
		}finally{
			// Both streams are closed in the finally block even after a failure; an error while
			// closing also discards bytes already captured.
			if(null != oos){
				try {
					oos.close();
				} catch (IOException e) {
					data = null;
				}finally{
					oos = null;
				};
			};
			if(null != baos){
				try {
					baos.close();
				} catch (IOException e) {
					data = null;
				}finally{
					baos = null;
				};
			};
		};
		return data;
	};
	
	public static Object convertByteArray2Object(byte[] data){
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		Object object = null;
		try {
			bais = new ByteArrayInputStream(data);
			ois = new ObjectInputStream(bais);
			// readObject rebuilds an object from bytes such as those made by
			// convertObject2ByteArray; corrupt data or a class not loadable in this process leads
			// to a null result.
			object = ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			object = null;
		}finally{
			if(null != bais){
				try {
					bais.close();
				} catch (IOException e) {
					object = null;
				}finally{
					bais = null;
				};
			};
			if(null != ois){
				try {
					ois.close();
				} catch (IOException e) {
					object = null;
				}finally{
					ois = null;
				};
			};
		};
		return object;
	};
	
	/**
	 * MD5 hash of the text as hex digits.
	 */
	public static String convertStr2Hash(String plainText){
		String hashText = null;
		try {
			// Hashes the string's bytes in the platform default charset; each byte is masked with
			// 0xff so negative bytes become 0-255 before hex conversion, e.g. byte -1 becomes ff.
			// If MD5 is unavailable the catch leaves the result null.
			byte[] hashByte = MessageDigest.getInstance("MD5").digest(plainText.getBytes());
			StringBuilder stringBuilder = new StringBuilder();
			for(int i = 0; i < hashByte.length; i++){
				stringBuilder.append(Integer.toHexString(hashByte[i] & 0xff));
			};
			hashText = stringBuilder.toString();
		} catch (NoSuchAlgorithmException e) {
		};
		return hashText;
	};
	
	public static String convertPasssword2Hash(String password, String salt){
		// The salt is appended before hashing, so ("abc", "x1") hashes the text abcx1; string
		// concatenation turns a null argument into the text null.
		String hashPassword = convertStr2Hash(password + salt);
		return hashPassword;
	};
	
	/**
	 * setup begining timestamp.
	 */
	public static Date setDate2FirstTimestamp(Date date){
		if(null != date){
			// Null passes through unchanged; otherwise the result is local midnight of the same
			// day.
			date = getDateWithoutTime(date);
		}
		return date;
	}
	
	/**
	 * setup finishing timestamp.
	 */
	public static Date setDate2LastTimestamp(Date date){
		if(null != date){
			Calendar calendar = Calendar.getInstance();
			// Start of day, plus one day, minus one millisecond gives the last instant of that
			// day, e.g. 14:20 becomes 23:59:59.999 of the same local date.
			calendar.setTime(getDateWithoutTime(date));
			calendar.add(Calendar.DATE, 1);
			calendar.add(Calendar.MILLISECOND, -1);
			date = calendar.getTime();
		}
		return date;
	}
	private static Date getDateWithoutTime(Date date){
		// Uses the default time zone, so the day boundaries here are the device's local day, not
		// the UTC day used by the string formats.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Clearing AM_PM, HOUR and HOUR_OF_DAY together leaves no hour information, so the
		// recomputed time falls to 00:00:00.000.
		calendar.clear(Calendar.AM_PM);
		calendar.clear(Calendar.HOUR);
		calendar.clear(Calendar.HOUR_OF_DAY);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);
		return calendar.getTime();
	}
	
	public static int convertBool2Int(boolean value){
		return value ? 1 : 0;
	}
	
	public static boolean convertInt2Bool(int value){
		// Any nonzero value, including negatives, is true, so this inverts convertBool2Int only
		// for 0 and 1.
		return value != 0 ? true : false;
	}
}
