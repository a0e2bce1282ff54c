/*
 * Converts bytes to standard Base64 text with '=' padding, and converts such text back to bytes. A
 * static initializer fills ALPHABET with the 64 output characters in value order and DECODE_TABLE
 * with the reverse mapping over ASCII codes 0 to 127. Encode reads only ALPHABET and decode reads
 * only DECODE_TABLE, so both tables are ready before any call.
 */
package com.valvorix.engage.quickmobil.crypto;

public class Base64Codec {
    private static char[] ALPHABET;
    private static byte[] DECODE_TABLE;
    static {
        //Fill the ALPHABET
        ALPHABET = new char[64];
        int idx = 0;
        for (char ch = 'A'; ch <= 'Z'; ch++) {
            ALPHABET[idx++] = ch;
        }

        for (char ch = 'a'; ch <= 'z'; ch++) {
            ALPHABET[idx++] = ch;
        }

        for (char ch = '0'; ch <= '9'; ch++) {
            ALPHABET[idx++] = ch;
        }

        ALPHABET[idx++] = '+';
        ALPHABET[idx] = '/';

        //Fill the DECODE TABLE
        DECODE_TABLE = new byte[128];
        // -1 marks every code outside the alphabet, including '=', and decode rejects any
        // character that maps to it.
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 0; i < 64; i++) {
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }
    }

    /**
     * Encodes a byte-array to Base64.
     * @param data -
     * Binary data
     * @return Base64-character-array
     */
    public static char[] encode(byte[] data) {
        return encode(data, data.length);
    }

    /**
     * Encodes a byte-array to Base64.
     * @param data -
     * Binary data
     * @param length -
     * Sub-Byte-Array length
     * @return Base64-character-array
     */
    public static char[] encode(byte[] data, int length) {
        // encodedLen counts the real characters, while the array rounds up to whole groups of
        // four. Length 1 gives 2 of 4, so two '=' follow; length 2 gives 3 of 4, so one '='
        // follows.
        int encodedLen = (length * 4 + 2) / 3;
        char[] base64 = new char[((length + 2) / 3) * 4];
        int i0, i1, i2, i = 0, idx = 0;
        while (i < length) {
            i0 = data[i++] & 255;
            // Missing bytes read as 0, and the characters they would feed fall at or past
            // encodedLen, so they are written as '='.
            i1 = (i < length) ? data[i++] & 255 : 0;
            i2 = (i < length) ? data[i++] & 255 : 0;
            base64[idx++] = ALPHABET[i0 >>> 2];
            base64[idx++] = ALPHABET[((i0 & 3) << 4) | (i1 >>> 4)];
            base64[idx] = idx < encodedLen ? ALPHABET[((i1 & 15) << 2) | (i2 >>> 6)] : '=';
            idx++;
            base64[idx] = idx < encodedLen ? ALPHABET[i2 & 63] : '=';
            idx++;
        }

        return base64;
    }


    public static byte[] decode(String base64Str) {
        return decode(base64Str.toCharArray());
    }
    /**
     * Decodes a Base64 character-array to a byte array
     * @param base64Data -
     * Base64-encoded character array
     * @return byte-array
     */
    public static byte[] decode(char[] base64Data) {
        int len = base64Data.length;
        if ((len % 4) != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }

        // Trailing '=' are dropped so that outLen counts only real bytes; "AB==" keeps 2
        // characters, giving (2 * 3) / 4 = 1 byte.
        while (len > 0 && base64Data[len - 1] == '=') {
            len--;
        }
        int outLen = (len * 3) / 4;
        byte[] out = new byte[outLen];
        int i = 0, idx = 0;
        while (i < len) {
            char ch0 = base64Data[i++];
            char ch1 = base64Data[i++];
            // Past len, 'A' is read as value 0, and the idx checks below keep the bytes it would
            // add out of the output.
            char ch2 = i < len ? base64Data[i++] : 'A';
            char ch3 = i < len ? base64Data[i++] : 'A';

            // This check comes first because DECODE_TABLE has 128 entries, and a higher char would
            // index past its end.
            if (ch0 > 127 || ch1 > 127 || ch2 > 127 || ch3 > 127) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            int b0 = DECODE_TABLE[ch0];
            int b1 = DECODE_TABLE[ch1];
            int b2 = DECODE_TABLE[ch2];
            int b3 = DECODE_TABLE[ch3];

            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            int o0 = (b0 << 2) | (b1 >>> 4);
            int o1 = ((b1 & 15) << 4) | (b2 >>> 2);
            int o2 = ((b2 & 3) << 6) | b3;
            out[idx++] = (byte) o0;
            if (idx < outLen) {
                out[idx++] = (byte) o1;
            }

            if (idx < outLen) {
                out[idx++] = (byte) o2;
            }
        }

        return out;
    }

}
