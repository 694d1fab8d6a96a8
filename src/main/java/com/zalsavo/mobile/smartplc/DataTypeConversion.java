package com.zalsavo.mobile.smartplc;

import java.nio.charset.StandardCharsets;

/**
 * Byte conversions for the PLC frames.
 */
public class DataTypeConversion {

    // Little-endian, size bytes.
    public static byte[] intToByteArray(int value, int size) {
        // For example, 500 with size 2 gives {0xF4, 0x01}. Java takes the shift count mod 32, so
        // with a size above 4, bytes[4] repeats bytes[0]. A size of 0 gives an empty array, and a
        // negative size throws.
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    public static byte[] stringToByteArray(String text) {
        // String.getBytes writes '?' for each character outside ASCII.
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    // Two upper-case hex digits a byte, no separator: {0x01, 0xF4} gives "01F4".
    public static String byteArrayToHexString(byte[] bytes) {
        // An empty array gives "", so byteArrayToHex gives "0x".
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    // For the logs: "0x01F4".
    public static String byteArrayToHex(byte[] bytes) {
        return "0x" + byteArrayToHexString(bytes);
    }

    // For the logs: "01 F4".
    public static String byteArrayToStringTypeHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
