/*
 * Computes the MD5 digest of a whole stream and returns it as 32 lowercase hex characters. The
 * stream is read to its end but not closed. Any failure, including a read error, is printed and
 * gives an empty string.
 */
package brilador;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class CheckSum {
    final private static char[] hexDigits = "0123456789abcdef".toCharArray();

    public static String md5(InputStream is) throws IOException {
        String value="";
        try {
            byte[] buffer = new byte[4096];
            MessageDigest md = MessageDigest.getInstance("MD5");

            for (int length; (length = is.read(buffer)) != -1;) {
                md.update(buffer, 0, length);
            }

            byte[] messageDigest = md.digest();

            StringBuilder builder = new StringBuilder(32);
            for (byte b : messageDigest) {
                // Each byte becomes two characters, high nibble first. The masks drop sign
                // extension, so byte -1 (0xff) gives "ff".
                builder.append(hexDigits[(b >> 4) & 0x0f]);
                builder.append(hexDigits[b & 0x0f]);
            }
            value = builder.toString();
        } catch( Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
