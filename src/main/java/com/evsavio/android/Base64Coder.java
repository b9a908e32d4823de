package com.evsavio.android;

/**
 * Encodes and decodes to and from Base64 notation.
 */
public class Base64Coder
{
    private static char[] encodingTable;

    private static byte[] decodingTable;

    static
    {
        encodingTable = new char[64];
        
        int i = 0;
        for ( char c = 'A'; c <= 'Z'; c++)
            encodingTable[i++] = c;
        for ( char c = 'a'; c <= 'z'; c++)
            encodingTable[i++] = c;
        for ( char c = '0'; c <= '9'; c++)
            encodingTable[i++] = c;
        encodingTable[i++] = '+';
        encodingTable[i++] = '/';

        decodingTable = new byte[128];
        for (i = 0; i < decodingTable.length; i++)
            decodingTable[i] = -1;
        for (i = 0; i < 64; i++)
            decodingTable[encodingTable[i]] = (byte) i;
    }

    /**
     * Encodes a string in Base64, padded with '=' characters.
     * 
     * @param str String to encode (using the default charset).
     * @return String encoded in Base64.
     */
    public static String encodeString(String str)
    {
        byte[] input = str.getBytes();
        return new String(encode(input));
    }

    /**
     * Encodes a byte array into Base64.
     * 
     * @param in
     *            An array containing the data bytes to be encoded.
     * @return A character array containing the Base64 encoded data.
     */
    public static char[] encode(byte[] in)
    {
        return encode(in, in.length);
    }

    /**
     * Encodes a byte array into Base64.
     * 
     * @param in
     *            An array containing the data bytes to be encoded.
     * @param iLen
     *            Number of bytes to process in <var>in</var>.
     * @return A character array containing the Base64 encoded data.
     */
    public static char[] encode(byte[] in, int iLen)
    {
        int oDataLen = (iLen * 4 + 2) / 3; // output length without padding
        char[] out = new char[(iLen + 2) / 3 * 4]; // output length including
        // padding
        int ip = 0;
        int op = 0;
        while (ip < iLen)
        {
            int i0 = in[ip++] & 0xff;
            int i1 = ip < iLen ? in[ip++] & 0xff : 0;
            int i2 = ip < iLen ? in[ip++] & 0xff : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3F;
            out[op++] = encodingTable[o0];
            out[op++] = encodingTable[o1];
            out[op] = op < oDataLen ? encodingTable[o2] : '=';
            op++;
            out[op] = op < oDataLen ? encodingTable[o3] : '=';
            op++;
        }
        return out;
    }

    /**
     * Decodes a string from Base64.
     * 
     * @param str
     *            The string to decode.
     * @return The decoded string.
     */
    public static String decodeString(String str)
    {
        return new String(decode(str));
    }

    /**
     * Decodes a string from Base64.
     * 
     * @param in
     *            A string containing the Base64 encoded data.
     * @return An array containing the decoded data bytes.
     */
    public static byte[] decode(String in)
    {
        return decode(in.toCharArray());
    }

    /**
     * Decodes a character array from Base64.
     * 
     * @param in
     *            A character array containing the Base64 encoded data.
     * @return An array containing the decoded data bytes.
     */
    public static byte[] decode(char[] in)
    {
        int iLen = in.length;
        if (iLen % 4 != 0)
            throw new IllegalArgumentException(
                            "Length of Base64 encoded input string is not a multiple of 4.");
        while (iLen > 0 && in[iLen - 1] == '=')
            iLen--;
        int oLen = (iLen * 3) / 4;
        byte[] out = new byte[oLen];
        int ip = 0;
        int op = 0;
        while (ip < iLen)
        {
            int i0 = in[ip++];
            int i1 = in[ip++];
            int i2 = ip < iLen ? in[ip++] : 'A';
            int i3 = ip < iLen ? in[ip++] : 'A';
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
                throw new IllegalArgumentException(
                                "Illegal character in Base64 encoded data.");
            int b0 = decodingTable[i0];
            int b1 = decodingTable[i1];
            int b2 = decodingTable[i2];
            int b3 = decodingTable[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
                throw new IllegalArgumentException(
                                "Illegal character in Base64 encoded data.");
            int o0 = (b0 << 2) | (b1 >>> 4);
            int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
            int o2 = ((b2 & 3) << 6) | b3;
            out[op++] = (byte) o0;
            if (op < oLen)
                out[op++] = (byte) o1;
            if (op < oLen)
                out[op++] = (byte) o2;
        }
        return out;
    }
}
