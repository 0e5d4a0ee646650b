package com.samsung.accessory.triathlonmgr.util;

/**
 * Byte order of the SPP frames' numbers: little-endian, as their UTF-16LE strings.
 */
public class byteUtil {
    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }
}
