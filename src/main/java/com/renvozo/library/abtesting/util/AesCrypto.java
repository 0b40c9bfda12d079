/*
 * Encrypts and decrypts byte arrays with AES under a raw key. The key length must be one that AES
 * accepts, which is 16, 24 or 32 bytes, or init throws InvalidKeyException.
 */
package com.renvozo.library.abtesting.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    public static byte[] encrypt(byte[] srcData, byte[] keyByte) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec key = new SecretKeySpec(keyByte, "AES");
        // The bare "AES" transformation leaves mode and padding to the provider's default, so a
        // round trip needs both sides to run with the same default.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(srcData);
    }

    public static String decrypt(byte[] encData, byte[] keyByte) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec key = new SecretKeySpec(keyByte, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decryptedData = cipher.doFinal(encData);
        // The bytes are decoded with the platform default charset, so the plaintext should have
        // been encoded with that charset too.
        return new String(decryptedData);
    }
}
