// Stand-in for the Yixin SDK's password encrypter (im.yixin.crypto): the password's MD5 in hex.
package im.yixin.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PasswordEncrypter {
    private PasswordEncrypter() {
    }

    public static String encrypt(byte[] password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
