/*
 * Encrypts and decrypts data with AES in CBC mode with PKCS5 padding, converting between UTF-8
 * strings and Base64 text. The string methods wrap the byte methods, which both go through
 * cipherOperation. That method builds the IV from genIV_STRING. String decryption takes its key
 * from genKEY, while string encryption takes the key from the caller, so text decrypts correctly
 * only if it was encrypted with the genKEY bytes.
 */
package com.brilerel.robot.aes;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {

    private static final String IV_STRING = "ping";

    private static final String charset = "UTF-8";

    private static final String KEY = "YOUR_AES_KEY";

    /**
     * Shared scratch buffer for genIV_STRING and genKEY; each one empties it first, so nothing
     * from an earlier call ends up in its result.
     */
    private static StringBuilder sb = new StringBuilder();

    public static String aesEncryptString(String content, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {

        // Base64.DEFAULT wraps long output with line breaks; aesDecryptString decodes with the
        // same flag, so wrapped text round-trips.
        return Base64.encodeToString(aesEncryptBytes(content.getBytes(charset), key.getBytes(charset)), Base64.DEFAULT);

    }

    public static String aesDecryptString(String encrypted) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        // Steps run in reverse order of encryption: Base64-decode, decrypt with the padded fixed
        // key, then read the plaintext bytes as UTF-8.
        return new String(aesDecryptBytes(Base64.decode(encrypted, Base64.DEFAULT), genKEY().getBytes(charset)), charset);
    }

    public static byte[] aesEncryptBytes(byte[] content, byte[] keyBytes) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        return cipherOperation(content, keyBytes, Cipher.ENCRYPT_MODE);
    }


    public static byte[] aesDecryptBytes(byte[] content, byte[] keyBytes) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        return cipherOperation(content, keyBytes, Cipher.DECRYPT_MODE);
    }

    private static byte[] cipherOperation(byte[] content, byte[] keyBytes, int mode)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {

        // The key bytes must be 16, 24 or 32 long for AES, otherwise init throws
        // InvalidKeyException; the IV is always 16 bytes, matching the AES block size that CBC
        // requires.
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
        byte[] initParam = genIV_STRING().getBytes(charset);

        IvParameterSpec ivParameterSpec = new IvParameterSpec(initParam);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, secretKey, ivParameterSpec);

        byte[] result = cipher.doFinal(content);

        return result;

    }
    /**
     * Returns 16 spaces; sixteen single-byte UTF-8 characters give a 16-byte IV.
     */
    public static String genIV_STRING(){
        sb.delete(0,sb.length());
        while (sb.length() < 16) {
            sb.append(" ");
        }
        return sb.toString();
    }
    public static String genKEY() {
        sb.delete(0,sb.length());
        sb.append(KEY);
        // Pads with spaces up to 16 characters, e.g. a 12-character key gets 4 spaces; a key
        // already 16 or more characters long is returned unchanged.
        while (sb.length() < 16) {
            sb.append(" ");
        }
        return sb.toString();
    }
}
