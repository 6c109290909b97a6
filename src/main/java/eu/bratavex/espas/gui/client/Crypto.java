package eu.bratavex.espas.gui.client;

/**
 * Reversible encoding of the values the portal puts into the "currentUser" cookie and into the
 * reset-password link (token "email::random::yyyy-MM-dd HH:mm:ss"). Plain Java, so the same class
 * runs in the browser (GWT) and on the server, which builds the reset link with it: every
 * character is XOR-ed with a key character and written as four hex digits (URL and cookie safe).
 */
public class Crypto {

	private static final String KEY = "espasPortalKey";

	public static String encrypt(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			String hex = Integer.toHexString(text.charAt(i) ^ KEY.charAt(i % KEY.length()));
			for (int j = hex.length(); j < 4; j++) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * @return the decoded text, or null when the input is not a value made by encrypt
	 */
	public static String decrypt(String encrypted) {
		if (encrypted == null || encrypted.length() % 4 != 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < encrypted.length() / 4; i++) {
				int c = Integer.parseInt(encrypted.substring(4 * i, 4 * i + 4), 16);
				sb.append((char) (c ^ KEY.charAt(i % KEY.length())));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return sb.toString();
	}
}
