package com.lorvomex.smartbt;

public class BytesUtils {

    private BytesUtils() {
    }

    /**
     * Upper-case hex, one space between bytes, for logs: {0x55, 0xAA} gives "55 AA".
     */
    public static String BytesToString(byte[] bytes) {
        if (bytes == null)
            return "";
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int n = 0; n < bytes.length; n++) {
            if (n > 0)
                sb.append(' ');
            sb.append(String.format("%02X", bytes[n] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Returns a new array holding a followed by b.
     */
    public static byte[] appendToByteArray(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
