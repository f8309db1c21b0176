package ValdeDex.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
	/**
	 * @param texte : le mot de passe a coder
	 * @return l'empreinte MD5 du texte en hexadecimal
	 */
	public static String encode(String texte) {
		try {
			byte[] empreinte = MessageDigest.getInstance("MD5").digest(texte.getBytes(StandardCharsets.UTF_8));
			StringBuilder hexadecimal = new StringBuilder();
			for (byte octet : empreinte) {
				hexadecimal.append(String.format("%02x", octet));
			}
			return hexadecimal.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
