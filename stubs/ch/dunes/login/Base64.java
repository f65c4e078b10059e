// Stand-in for the host's ch.dunes.login.Base64: hands on to java.util.Base64.
package ch.dunes.login;

public final class Base64 {

	private Base64() {
	}

	public static char[] encode(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes).toCharArray();
	}

	public static byte[] decode(char[] chars) {
		return java.util.Base64.getDecoder().decode(new String(chars));
	}
}
