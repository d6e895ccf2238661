/*
 * Maps a dotted version string to a Version constant. It returns ERROR when the string is null or
 * does not split into three parts, and UNDEFINED when it has three parts but matches no constant's
 * string.
 */
package com.epson.mtputter.lib;

public class Algorithm {
	public enum Version {
		V1_0_1("1.0.1",1),
		V1_0_0("1.0.0",0),
		UNDEFINED("undefined", -1),
		ERROR("error", -3);
				
		private String stringValue;
		private int intValue;
		private Version(String toString, int value) {
			stringValue = toString;
			intValue = value;
		}

		public String getStringValue() {
			return stringValue;
		}
		
		public int getIntValue() {
			return intValue;
		}
	}
	public static final Version CURRENT_ALGORITHM_VERSION = Version.V1_0_1;
	
	public static Version getVersionFromString(String versionString) {
		if (versionString == null) return Version.ERROR;
		// For example, "1.0" gives ERROR and "2.0.0" gives UNDEFINED; the strings "undefined" and
		// "error" contain no dots, so they fail here and never reach the loop.
		if (versionString.split("\\.").length != 3) return Version.ERROR;
		
		Version ret = Version.UNDEFINED;
		for (Version iter : Version.values()) {
			//・目的のバージョン列挙体を確認
			if (iter.getStringValue().equals(versionString)) {
				//・一致するのでそれに変更する
				ret = iter;
				break;
			}
		}
		
		return ret;
		
	}
}
