/*
 * Encrypts a string under a password and returns the result through a RefObject, with a boolean
 * that reports success. A 256-bit AES key is derived from the password and a random salt with
 * PBKDF2-HMAC-SHA1, and the UTF-8 text is encrypted in AES-CBC mode with PKCS5 padding. The output
 * is Base64 of salt, then IV, then ciphertext.
 */
package jaltadex.zenrimex.compatability;

import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleEncryption {

	private final static String kCipherAlgorithm = "AES/CBC/PKCS5Padding";
	private static final String PBKDF2_DERIVATION_ALGORITHM = "PBKDF2WithHmacSHA1";
	/**
	 * Default iteration count for the shorter Encrypt overload; anything that re-derives the key
	 * must use the same count, salt and key length.
	 */
	private static final int kIterations = 1000;
	private static final int kKeyLength = 256;
	private static final int kBlockLength = 128;

	/**
	 * Converts a size in bits to bytes by integer division: 256 bits gives 32 bytes and 128 gives
	 * 16; a size that is not a multiple of 8 is rounded down, so 100 bits gives 12 bytes.
	 */
	private static byte[] GenerateRandom(int inSizeInBits) {
		byte[] b = new byte[inSizeInBits / 8];
		SecureRandom random = new SecureRandom();
		random.nextBytes(b);
		return b;
	}

	private static SecretKey deriveKey(byte[] salt, char[] p, int inIterations) throws Exception {
		KeySpec keySpec = new PBEKeySpec(p, salt, inIterations, kKeyLength);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(PBKDF2_DERIVATION_ALGORITHM);
		byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
		return new SecretKeySpec(keyBytes, "AES");
	}

	public static boolean Encrypt(String inText, String inPassword, RefObject<String> outEncryptedString) {
		return Encrypt(inText, inPassword, outEncryptedString, kIterations);
	}

	/**
	 * For an 11-byte UTF-8 text, padding brings the ciphertext to 16 bytes, so the packed array is
	 * 32 + 16 + 16 = 64 bytes before Base64.
	 */
	public static boolean Encrypt(String inText, String inPassword, RefObject<String> outEncryptedString, int inIterations) {
		boolean retVal = false;
		try {
			Cipher cipher = Cipher.getInstance(kCipherAlgorithm);
			// A new salt and IV are drawn on each call, so encrypting the same text twice gives
			// different output.
			byte[] salt = GenerateRandom(kKeyLength);
			byte[] iv = GenerateRandom(kBlockLength);
			IvParameterSpec ivParams = new IvParameterSpec(iv);
			SecretKey key = deriveKey(salt, inPassword.toCharArray(), inIterations);
			cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
			byte[] encryptedArray = cipher.doFinal(inText.getBytes("UTF-8"));
			// Output layout: salt | iv | ciphertext
			byte[] finalArray = new byte[salt.length + iv.length + encryptedArray.length];
			System.arraycopy(salt, 0, finalArray, 0, salt.length);
			System.arraycopy(iv, 0, finalArray, salt.length, iv.length);
			System.arraycopy(encryptedArray, 0, finalArray, salt.length + iv.length, encryptedArray.length);
			outEncryptedString.argvalue = Base64.encodeBytes(finalArray);
			retVal = true;
		} catch (Exception e) {
			// Any exception, including a NullPointerException from null text or a null password,
			// stores this marker string and returns false, so callers must check the return value
			// rather than the string.
			outEncryptedString.argvalue = "[Failed to Encrypt]";
		}
		return retVal;
	}
}
