/*
 * Wraps an output stream so that data written to it is gzip-compressed and then AES-CBC encrypted,
 * and wraps an input stream to undo both steps. The AES key comes from PBKDF2 over the characters
 * getP returns and a random 8-byte salt. The salt and a random IV are written ahead of the cipher
 * text as Base64 fields, each ended by ']', and the header can optionally be encrypted under an
 * RSA public key parsed by the nested Encryption class. GetInputStream reads the two header fields
 * back, derives the same key and returns a stream that decrypts and then decompresses.
 */
package jaltadex.zenrimex.compatability;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class can be used to get encrypted and compressed streams for writing and reading
 *
 */
public class CipherStreams {

    private static final int PKCS5_SALT_LENGTH = 8;
    private static final String PBKDF2_DERIVATION_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    /**
     * DELIMITER separates the header fields, which works only as long as Base64 output never
     * contains ']'.
     */
    private static char DELIMITER = ']';
    /**
     * A 256-bit key with 1000 PBKDF2 iterations; writer and reader share these constants, and any
     * mismatch would derive a different key and break decryption.
     */
    private static int KEY_LENGTH = 256;
    private static int ITERATION_COUNT = 1000;

    // Encrypt the salt and the IV header with the RSA public key
    // add generate header and iv, salt and appropriate streams
    // Encrypt and compress and wire results into given stream
    public static OutputStream GetOutputStream(OutputStream inOutputStream, Encryption inEncryptHeader) throws Exception {
        // Get the cipher
        //AES with CBC 
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

        // Generate IV
        byte[] ivBytes;
        // The IV is one cipher block long, which is 16 bytes for AES.
        ivBytes = new byte[cipher.getBlockSize()];
        byte[] saltBytes = new byte[PKCS5_SALT_LENGTH];

        generateRandom(ivBytes);
        generateRandom(saltBytes);
        IvParameterSpec ivParams = new IvParameterSpec(ivBytes);

        // Generate Key
        SecretKey key = deriveKey(saltBytes, getP());

        //Set operation mode and key
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);

        // The header is built in memory first, as Base64(salt) ']' Base64(iv), so that it can be
        // RSA-encrypted as one block before anything reaches the target stream.
        ByteArrayOutputStream outCipher = new ByteArrayOutputStream();
        outCipher.write(Base64.encodeBytesToBytes(saltBytes));
        outCipher.write(DELIMITER);
        outCipher.write(Base64.encodeBytesToBytes(ivBytes));
        outCipher.flush();
        outCipher.close();

        byte[] hdr = outCipher.toByteArray();
        
		/*
		 * Now that we have our header
		 * we need to protect it
		 * If no crypto provider is give we leave it
		 * Otherwise lets do this
		 */
        if (inEncryptHeader != null) {
            // RSA is applied only when both modulus and exponent were parsed; otherwise the plain
            // header is written. The whole header goes through a single RSA doFinal, so it must
            // fit in one PKCS#1 block (the key size in bytes minus 11).
            if (inEncryptHeader.RSA_PUB_MOD != null && inEncryptHeader.RSA_PUB_EXP != null) {
                Cipher cipherRSA = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                byte[] modulus = Base64.decode(inEncryptHeader.RSA_PUB_MOD);
                byte[] exponent = Base64.decode(inEncryptHeader.RSA_PUB_EXP);

                // Signum 1 reads the decoded bytes as an unsigned big-endian number, so a modulus
                // whose first byte has its high bit set still comes out positive.
                BigInteger modB = new BigInteger(1, modulus);
                BigInteger expB = new BigInteger(1, exponent);

                KeyFactory kf = KeyFactory.getInstance("RSA");
                RSAPublicKeySpec rsaPubKey = new RSAPublicKeySpec(modB, expB);
                PublicKey publickey = kf.generatePublic(rsaPubKey);

                //Set operation mode and key
                cipherRSA.init(Cipher.ENCRYPT_MODE, publickey);

                byte[] hdrBytes = Base64.encodeBytesToBytes(cipherRSA.doFinal(hdr));
                hdr = hdrBytes;
            }
        }
        // The trailing ']' ends the header, and the cipher text follows directly on the same
        // stream. Data written to the returned stream is compressed first and encrypted second.
        // The caller must close that stream so the gzip trailer and the final padded AES block
        // reach inOutputStream.
        inOutputStream.write(hdr);
        inOutputStream.write(DELIMITER);
        inOutputStream.flush();

        //Create cipheroutputsstream and return it
        return new GZIPOutputStream(new CipherOutputStream(inOutputStream, cipher));
    }

    // Read the key 
    // Create stream with appropriate cipherInputStream
    public static InputStream GetInputStream(InputStream inInputStream) throws Exception {

        byte[] saltBytes;
        // Salt and IV are read in the order they were written, each up to its ']', which leaves
        // the stream at the first cipher byte for the CipherInputStream.
        saltBytes = ReadHeader(inInputStream);

        byte[] ivBytes;
        ivBytes = ReadHeader(inInputStream);

        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        IvParameterSpec ivParams = new IvParameterSpec(ivBytes);

        SecretKey key = deriveKey(saltBytes, getP());

        //Set operation mode and key
        cipher.init(Cipher.DECRYPT_MODE, key, ivParams);

        //Create cipherinputstream and return it
        return new GZIPInputStream(new CipherInputStream(inInputStream, cipher));
    }

    /**
     * Reads bytes one at a time up to the delimiter, consumes the delimiter without keeping it,
     * and Base64-decodes the rest; e.g. input "abcd]..." returns the decoding of "abcd". If the
     * stream ends before any ']', it throws EOFException.
     */
    private static byte[] ReadHeader(InputStream inInputStream) throws Exception {
        byte[] saltBytes;
        List<Byte> saltBuffer = new ArrayList<Byte>();

        int currChar;
        while ((currChar = inInputStream.read()) != DELIMITER) {
            // stream ended before the delimiter was found
            if (currChar == -1) {
                throw new EOFException("Unexpected end of stream while reading header");
            }
            saltBuffer.add((byte) currChar);
        }

        byte[] saltBuffer64 = new byte[saltBuffer.size()];
        for (int i = 0; i < saltBuffer.size(); i++) {
            saltBuffer64[i] = saltBuffer.get(i);
        }

        saltBytes = Base64.decode(saltBuffer64);
        return saltBytes;
    }

    /**
     * Supplies the password characters for deriveKey. Writer and reader both call it, so both
     * sides get the same characters.
     */
    private static char[] getP() {
        return new char[]{'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E'};
    }

    private static void generateRandom(byte[] inArray) {
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(inArray);
    }

    /**
     * Runs PBKDF2-HMAC-SHA1 for ITERATION_COUNT rounds to produce a KEY_LENGTH-bit AES key. The
     * same password and salt always give the same key, which is how GetInputStream rebuilds the
     * writer's key from the salt in the header.
     */
    private static SecretKey deriveKey(byte[] saltBytes, char[] P) throws Exception {
        KeySpec keySpec = new PBEKeySpec(P, saltBytes, ITERATION_COUNT, KEY_LENGTH);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(PBKDF2_DERIVATION_ALGORITHM);

        byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
        return new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * Holds the Base64 RSA public modulus and exponent read from XML; both stay null when either
     * tag is missing.
     */
    public static class Encryption {
        public String RSA_PUB_MOD;
        public String RSA_PUB_EXP;

        /**
         * Walks pull-parser events until END_DOCUMENT, reads the content of <modulus> and
         * <exponent> tags matched case-insensitively, and steps past every other event.
         */
        public Encryption(XmlReader inReader) {
            try {
                do {
                    if (inReader.getEventType() == XmlPullParser.END_DOCUMENT) {
                        break;
                    }

                    if (inReader.getEventType() == XmlPullParser.START_TAG) {
                        String currTag = inReader.getName().toLowerCase();
                        if (currTag.equals("exponent")) {
                            RSA_PUB_EXP = inReader.ReadElementContentAsString();
                        } else if (currTag.equals("modulus")) {
                            RSA_PUB_MOD = inReader.ReadElementContentAsString();
                        } else {
                            inReader.next();
                        }
                    } else {
                        inReader.next();
                    }
                } while (true);
            } catch (Exception ex) {
                // Clearing both fields on any failure keeps a partly read key from being used;
                // GetOutputStream then writes the header unencrypted.
                RSA_PUB_EXP = null;
                RSA_PUB_MOD = null;
            }
        }
    }
}
