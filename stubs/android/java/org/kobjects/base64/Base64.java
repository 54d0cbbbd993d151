// Small stand-in for kobjects' Base64 (not served by any registry): hands on to the JDK's java.util.Base64.
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
