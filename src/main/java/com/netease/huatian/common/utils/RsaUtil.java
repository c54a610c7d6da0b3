/*
 * Encrypts and decrypts byte arrays with RSA in PKCS#1 v1.5 mode, using keys passed in as Base64
 * strings. Public keys are parsed as X.509 and private keys as PKCS#8. Input longer than one RSA
 * block is cut into fixed-size chunks, each chunk goes through its own doFinal call, and the
 * outputs are joined. The string helpers wrap this with UTF-8 or default-charset bytes and Base64
 * text, so that text encrypted with the private key can be read back with the matching public key
 * through decrypt.
 */
package com.netease.huatian.common.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.huatian.common.log.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtil {
    private static final String TAG = RsaUtil.class.getName();
    /**
     * Size of each ciphertext chunk fed to one doFinal call when decrypting. It must equal the
     * key's modulus length in bytes, or chunk borders fall inside RSA blocks and doFinal fails.
     */
    private static int decryptBlockSize = 128;
    /**
     * Largest plaintext chunk per doFinal call. PKCS#1 v1.5 padding takes 11 bytes of each block,
     * so this value matches decryptBlockSize only for a 128-byte modulus.
     */
    private static int encryptBlockSize = 117;
    /**
     * Encrypts with a public key and returns one modulus-sized block per 117-byte chunk. It
     * returns null if any checked crypto or IO exception occurs, and an empty array for empty
     * input, because the loop never runs.
     */
    public static byte[] encrypt(byte[] data, String key) {

        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

            PublicKey publicKey = keyFactory
                    .generatePublic(new X509EncodedKeySpec(keyBytes));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // offSet is recomputed as i times the chunk size rather than advanced by a stored
            // length, so every chunk except the last starts on a 117-byte border.
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                // Worked example: 300 input bytes give chunks of 117, 117 and 66 bytes. With a
                // 128-byte key that makes three blocks, 384 bytes of output in total.
                if (inputLen - offSet > encryptBlockSize) {
                    cache = cipher.doFinal(data, offSet, encryptBlockSize);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * encryptBlockSize;
            }
            byte[] encryptedData = out.toByteArray();
            out.close();

            return encryptedData;
        } catch (NoSuchAlgorithmException e) {
            L.logError(TAG, "method->encodeData,exception: " + e);
        } catch (NoSuchPaddingException e) {
            L.logError(TAG, "method->encodeData,exception: " + e);
        } catch (InvalidKeySpecException e) {
            L.logError(TAG, "method->encodeData,exception: " + e);
        } catch (InvalidKeyException e) {
            L.logError(TAG, "method->encodeData,exception: " + e);
        } catch (BadPaddingException e) {
            L.logError(TAG, "method->encodeData,exception: " + e);
        } catch (IllegalBlockSizeException e) {
            L.logError(TAG, "method->encodeData,exception: " + e);
        } catch (IOException e) {
            L.logError(TAG, "method->encodeData,exception: " + e.getMessage());
        }
        // Reached only after one of the caught exceptions has been logged.
        return null;
    }

    /**
     * Encrypts the UTF-8 bytes of data with the private key given here, then Base64-encodes the
     * result. It returns null for null input, and also when encryptWithPrivateKey fails, because
     * Base64.encode is handed null.
     */
    public static String encryptString(String data) {
        if (data == null) return null;
        try {
            byte[] encodedData = RsaUtil.encryptWithPrivateKey(data.getBytes("utf-8"), "YOUR_RSA_PRIVATE_KEY_BASE64");
            // Flag 0 is Base64.DEFAULT, which wraps the text with line breaks. decryptString
            // decodes with the same flag.
            return new String(Base64.encode(encodedData, 0));
        } catch (UnsupportedEncodingException e) {
            L.logError(TAG, "method->encodeLockData,exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Reverses encryptString, using the public key embedded below. The input string comes back
     * unchanged when it is empty or when decryption fails, so a caller cannot tell plain text from
     * a failed decrypt.
     */
    public static String decryptString(String data) {
        if (TextUtils.isEmpty(data)) return data;
        byte[] decodedData = decrypt(Base64.decode(data.getBytes(), Base64.DEFAULT),
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnEKB4xIxVIIG6lj9i5Rk0gxp5mHvnG66Z4rXU0O6+ODyu7RXfJibtHBhusxquk4z43fAyPATK4Jwazu4eqAF9eno61pqGdDxU6aMOoazaGq+MO1p/jTAWilYB8NAdjPSBiqFk3ipy9j0YPdawCVpOkOx6xo/qu5PA010ToqrEHQIDAQAB");

        String target = data;
        if (decodedData != null) {
            // Decrypted bytes are read with the platform default charset, while encryptString
            // encodes with UTF-8.
            target = new String(decodedData);
        }
        return target;
    }

    /**
     * Same chunked loop as encrypt, but the cipher is set up with a PKCS#8 private key. Output
     * from this method is meant for decrypt with the paired public key.
     */
    public static byte[] encryptWithPrivateKey(byte[] data, String key) {

        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

            PrivateKey privateKey = keyFactory
                    .generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);

            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen-offSet>0) {
                if (inputLen-offSet>encryptBlockSize) {
                    cache = cipher.doFinal(data, offSet, encryptBlockSize);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * encryptBlockSize;
            }
            byte[] encryptedData = out.toByteArray();
            out.close();

            return encryptedData;

        } catch (NoSuchAlgorithmException e) {
            L.logError(TAG, "method->encodeDataByPrivateKey,exception: " + e);
        } catch (NoSuchPaddingException e) {
            L.logError(TAG, "method->encodeDataByPrivateKey,exception: " + e);
        } catch (InvalidKeySpecException e) {
            L.logError(TAG, "method->encodeDataByPrivateKey,exception: " + e);
        } catch (InvalidKeyException e) {
            L.logError(TAG, "method->encodeDataByPrivateKey,exception: " + e);
        } catch (BadPaddingException e) {
            L.logError(TAG, "method->encodeDataByPrivateKey,exception: " + e);
        } catch (IllegalBlockSizeException e) {
            L.logError(TAG, "method->encodeDataByPrivateKey,exception: " + e);
        } catch (IOException e) {
            L.logError(TAG, "method->encodeDataByPrivateKey,exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Decrypts data by walking it in 128-byte ciphertext blocks and joining the plaintext of each
     * block. Null or empty input returns an empty array before any key work is done. Any caught
     * crypto failure, such as a wrong key or a length that is not a multiple of the block size,
     * returns null.
     */
    public static byte[] decrypt(byte[] data, String key) {

        try {
            if (data == null || data.length == 0) {
                return new byte[0];
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
            // A public key in DECRYPT_MODE undoes data that encryptWithPrivateKey produced with
            // the matching private key.
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (inputLen - offSet > 0) {
                // Example: 384 bytes of input are read as three 128-byte blocks, giving back up to
                // 117 bytes each.
                if (inputLen - offSet > decryptBlockSize) {
                    cache = cipher.doFinal(data, offSet, decryptBlockSize);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * decryptBlockSize;
            }
            byte[] decryptedData = out.toByteArray();
            out.close();

            return decryptedData;

        } catch (NoSuchAlgorithmException e) {
            L.logError(TAG, "method->decodeData,exception: " + e.getMessage());
        } catch (NoSuchPaddingException e) {
            L.logError(TAG, "method->decodeData,exception: " + e.getMessage());
        } catch (InvalidKeySpecException e) {
            L.logError(TAG, "method->decodeData,exception: " + e.getMessage());
        } catch (InvalidKeyException e) {
            L.logError(TAG, "method->decodeData,exception: " + e.getMessage());
        } catch (BadPaddingException e) {
            L.logError(TAG, "method->decodeData,exception: " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            L.logError(TAG, "method->decodeData,exception: " + e.getMessage());
        } catch (IOException e) {
            L.logError(TAG, "method->decodeData,exception: " + e.getMessage());
        }
        return null;
    }
}
