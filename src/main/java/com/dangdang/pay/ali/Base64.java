/*
 * Converts between byte arrays and standard Base64 text with '=' padding. Static tables built once
 * map each six-bit value to its character and each ASCII code back to its value, with -1 marking
 * codes outside the alphabet. encode turns each three input bytes into four characters; decode
 * strips whitespace, requires a length divisible by four, decodes every full group and then
 * handles padding in the last one, returning null on malformed input.
 */
package com.dangdang.pay.ali;

public final class Base64 {
    private static char PAD_CHAR;
    /**
     * Indexed by char code below 128; entries stay -1 unless the character is in the alphabet,
     * which isBase64Char relies on.
     */
    private static byte[] DECODE_TABLE;
    private static char[] ENCODE_TABLE;

    static {
        PAD_CHAR = '=';
        DECODE_TABLE = new byte[128];
        ENCODE_TABLE = new char[64];
        int i;
        for (i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = (byte) -1;
        }
        // Codes 65 to 90 are 'A' to 'Z' and take values 0 to 25; the next loops give lowercase 26
        // to 51, digits 52 to 61, then '+' as 62 and '/' as 63.
        for (i = 90; i >= 65; i--) {
            DECODE_TABLE[i] = (byte) (i - 65);
        }
        for (i = 122; i >= 97; i--) {
            DECODE_TABLE[i] = (byte) (i - 97 + 26);
        }
        for (i = 57; i >= 48; i--) {
            DECODE_TABLE[i] = (byte) (i - 48 + 52);
        }
        DECODE_TABLE[43] = (byte) 62;
        DECODE_TABLE[47] = (byte) 63;
        // Built as the inverse of the decode table, so value v encodes to the char c for which
        // DECODE_TABLE[c] is v.
        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) (65 + i);
        }
        int i2 = 26;
        int i3 = 0;
        while (i2 <= 51) {
            ENCODE_TABLE[i2] = (char) (97 + i3);
            i2++;
            i3++;
        }
        i2 = 52;
        i3 = 0;
        while (i2 <= 61) {
            ENCODE_TABLE[i2] = (char) (48 + i3);
            i2++;
            i3++;
        }
        ENCODE_TABLE[62] = (char) 43;
        ENCODE_TABLE[63] = (char) 47;
    }

    public static String encode(byte[] raw) {
        if (raw == null) {
            return null;
        }
        // Worked in bits so finalBits shows how many bytes trail the last full triplet: 0, 8 or
        // 16. Example: 4 bytes give 32 bits, one triplet and finalBits 8, so 2 groups and 8 output
        // chars.
        int bitLength = raw.length * 8;
        if (bitLength == 0) {
            return "";
        }
        int numOctets;
        int finalBits = bitLength % 24;
        int numberTriplets = bitLength / 24;
        if (finalBits != 0) {
            numOctets = numberTriplets + 1;
        } else {
            numOctets = numberTriplets;
        }
        // Each group is four characters; a partial triplet still gets a full, padded group.
        char[] encoded = new char[(4 * numOctets)];
        int encodedIndex = 0;
        int dataIndex = 0;
        for (int i = 0; i < numberTriplets; i++) {
            byte b1 = raw[dataIndex++];
            byte b2 = raw[dataIndex++];
            byte b3 = raw[dataIndex++];
            // low1 and low2 keep the bits of b1 and b2 that spill into the following output
            // character.
            byte low2 = (byte) (b2 & 15);
            byte low1 = (byte) (b1 & 3);
            // shifts of negative bytes are sign-extended, so the high bits are cleared again
            byte val1 = (b1 & -128) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 192);
            byte val2 = (b2 & -128) == 0 ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 240);
            byte val3 = (b3 & -128) == 0 ? (byte) (b3 >> 6) : (byte) ((b3 >> 6) ^ 252);
            encoded[encodedIndex++] = ENCODE_TABLE[val1];
            // The second char joins b1's low 2 bits with b2's high 4; the third joins b2's low 4
            // bits with b3's high 2.
            encoded[encodedIndex++] = ENCODE_TABLE[val2 | (low1 << 4)];
            encoded[encodedIndex++] = ENCODE_TABLE[val3 | (low2 << 2)];
            encoded[encodedIndex++] = ENCODE_TABLE[b3 & 63];
        }
        // One leftover byte gives two characters plus two pad chars, its low 2 bits placed at the
        // top of the second six-bit value.
        if (finalBits == 8) {
            byte b1 = raw[dataIndex];
            byte low1 = (byte) (b1 & 3);
            byte val1 = (b1 & -128) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 192);
            encoded[encodedIndex++] = ENCODE_TABLE[val1];
            encoded[encodedIndex++] = ENCODE_TABLE[low1 << 4];
            encoded[encodedIndex++] = PAD_CHAR;
            encoded[encodedIndex] = PAD_CHAR;
        } else if (finalBits == 16) {
            byte b1 = raw[dataIndex];
            byte b2 = raw[dataIndex + 1];
            byte low2 = (byte) (b2 & 15);
            byte low1 = (byte) (b1 & 3);
            byte val1 = (b1 & -128) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 192);
            byte val2 = (b2 & -128) == 0 ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 240);
            encoded[encodedIndex++] = ENCODE_TABLE[val1];
            encoded[encodedIndex++] = ENCODE_TABLE[val2 | (low1 << 4)];
            encoded[encodedIndex++] = ENCODE_TABLE[low2 << 2];
            encoded[encodedIndex] = PAD_CHAR;
        }
        return new String(encoded);
    }

    private static boolean isPadChar(char c) {
        return c == PAD_CHAR;
    }

    public static byte[] decode(String encoded) {
        // After stripping, i is the count of non-whitespace characters now packed at the front of
        // base64Data.
        int i = 0;
        if (encoded == null) {
            return null;
        }
        char[] base64Data = encoded.toCharArray();
        if (base64Data == null) {
            i = 0;
        } else {
            // strip whitespace in place; i ends up as the remaining length
            int j = 0;
            for (char c : base64Data) {
                if (c == ' ' || c == '\r' || c == '\n' || c == '\t') {
                    j++;
                } else {
                    int i2 = i + 1;
                    base64Data[i] = base64Data[j];
                    j++;
                    i = i2;
                }
            }
        }
        // A stripped length not divisible by four gives null; an empty or all-whitespace string
        // passes and yields an empty array below.
        if (i % 4 != 0) {
            return null;
        }
        int numberQuadruple = i / 4;
        if (numberQuadruple != 0) {
            byte[] decodedData = new byte[(numberQuadruple * 3)];
            int dataIndex = 0;
            int encodedIndex = 0;
            // Every group except the last must hold four alphabet characters, so padding before
            // the final group gives null.
            for (i = 0; i < numberQuadruple - 1; i++) {
                char d1 = base64Data[dataIndex++];
                if (!isBase64Char(d1)) {
                    return null;
                }
                char d2 = base64Data[dataIndex++];
                if (!isBase64Char(d2)) {
                    return null;
                }
                char d3 = base64Data[dataIndex++];
                if (!isBase64Char(d3)) {
                    return null;
                }
                char d4 = base64Data[dataIndex++];
                if (!isBase64Char(d4)) {
                    return null;
                }
                byte b1 = DECODE_TABLE[d1];
                byte b2 = DECODE_TABLE[d2];
                byte b3 = DECODE_TABLE[d3];
                byte b4 = DECODE_TABLE[d4];
                // Rebuilds 24 bits: b1's six bits and b2's top two form the first byte, b2's low
                // four and b3's top four the second, b3's low two and b4 the third.
                decodedData[encodedIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
                decodedData[encodedIndex++] = (byte) (((b2 & 15) << 4) | ((b3 >> 2) & 15));
                decodedData[encodedIndex++] = (byte) ((b3 << 6) | b4);
            }
            // The last group's first two characters must be alphabet characters, otherwise the
            // result is null.
            char s1 = base64Data[dataIndex++];
            if (isBase64Char(s1)) {
                char s2 = base64Data[dataIndex++];
                if (isBase64Char(s2)) {
                    byte t1 = DECODE_TABLE[s1];
                    byte t2 = DECODE_TABLE[s2];
                    char s3 = base64Data[dataIndex];
                    char s4 = base64Data[dataIndex + 1];
                    byte[] tmp;
                    if (isBase64Char(s3) && isBase64Char(s4)) {
                        byte t3 = DECODE_TABLE[s3];
                        byte t4 = DECODE_TABLE[s4];
                        decodedData[encodedIndex] = (byte) ((t1 << 2) | (t2 >> 4));
                        decodedData[encodedIndex + 1] = (byte) (((t2 & 15) << 4) | ((t3 >> 2) & 15));
                        decodedData[encodedIndex + 2] = (byte) (t4 | (t3 << 6));
                        tmp = decodedData;
                    } else if (isPadChar(s3) && isPadChar(s4)) {
                        if ((t2 & 15) != 0) {
                            return null;
                        }
                        tmp = new byte[((i * 3) + 1)];
                        System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                        tmp[encodedIndex] = (byte) ((t1 << 2) | (t2 >> 4));
                    } else if (isPadChar(s3) || !isPadChar(s4)) {
                        tmp = null;
                    } else {
                        byte t3 = DECODE_TABLE[s3];
                        // A group ending in a single '=' holds two bytes, so the low two bits of
                        // the third value must be zero.
                        if ((t3 & 3) != 0) {
                            return null;
                        }
                        tmp = new byte[((i * 3) + 2)];
                        System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                        tmp[encodedIndex] = (byte) ((t1 << 2) | (t2 >> 4));
                        tmp[encodedIndex + 1] = (byte) (((t2 & 15) << 4) | ((t3 >> 2) & 15));
                    }
                    return tmp;
                }
                return null;
            }
            return null;
        }
        return new byte[0];
    }

    private static boolean isBase64Char(char c) {
        return c < '\u0080' && DECODE_TABLE[c] != (byte) -1;
    }
}
