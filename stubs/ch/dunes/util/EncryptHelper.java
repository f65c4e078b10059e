// Stand-in for the host's ch.dunes.util.EncryptHelper. It does NOT encrypt: it only encodes the text reversibly
// (Base64 of its UTF-8 bytes), so that a value written by encrypt reads back through decrypt.
package ch.dunes.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class EncryptHelper {

	private EncryptHelper() {
	}

	public static String encrypt(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decrypt(String text) {
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
