/*
 * Static helpers for the socket code: converting long and int values to and from big-endian byte
 * arrays, naming HandleMessage codes, producing MD5 hex digests and making random socket ids. The
 * readers start at a given index and throw ArrayIndexOutOfBoundsException when too few bytes
 * remain.
 */
package com.samsung.android.app.shealth.wearable.wearablecomm.socket;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class WearableCommUtil {
    
    /**
     * To convert to byte[] from long
     * 
     * @param value
     * @return byte[]
     */
    public static final byte[] longToByte(long value)
    {
        // A new ByteBuffer uses big-endian order by default, so 1 becomes 00 00 00 00 00 00 00 01.
        final byte[] iByte = ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(
                value).array();

        return iByte;
    }

    /**
     * To convert to long from byte[]
     * 
     * @param bytes
     * @param index
     * @return long
     */
    public static final long byteToLong(byte[] bytes, int index)
    {
        // The mask stops the low int from sign-extending. For bytes 00 00 00 01 FF FF FF FF the
        // low half is -1; masked it becomes 0xFFFFFFFF, giving 0x1FFFFFFFF, whereas without the
        // mask all 64 bits would be set.
        return (long) (byteToInt(bytes, index)) << 32
                | (byteToInt(bytes, index + 4) & 0xFFFFFFFFL);
    }
    
    /**
     * To convert to long from byte[]
     * 
     * @param bytes
     * @return long
     */
    public static final long byteToLong(byte[] bytes)
    {
        return byteToLong(bytes, 0);
    }

    /**
     * To convert to int from 2 bytes
     */
    public static final int byte2ToInt(byte[] bytes, int index)
    {
        // Reads an unsigned 16-bit value, so FF 01 gives 65281.
        return (int) ((bytes[index] & 0xFF) << 8 | (bytes[index + 1] & 0xFF));
    }

    /**
     * To convert to int from byte[]
     * 
     * @param bytes
     * @param index
     * @return int
     */
    public static final int byteToInt(byte[] bytes, int index)
    {
        return ((bytes[index] & 0xff) << 24)
                | ((bytes[index + 1] & 0xff) << 16)
                | ((bytes[index + 2] & 0xff) << 8) | (bytes[index + 3] & 0xff);
    }
    
    public static final int byteToInt(byte[] bytes, int index, int size)
    {
        // Fills bytes from the top of the int downward, so size 2 with bytes 12 34 gives
        // 0x12340000, and size 0 gives 0.
        int value = 0;
        int base = 24;
        
        for (int i=0; i<size; i++)
        {
            value |= (bytes[index+i] & 0xFF) << (base - i*8) ; 
        }
        
        return value;
    }
    
    /**
     * To convert to int from byte[]
     * 
     * @param bytes
     * @return int
     */
    public static final int byteToInt(byte[] bytes)
    {
        return byteToInt(bytes, 0);
    }

    public static String getMessageName(int requestmessage)
    {
        String messageName = null;

        // Any code not listed here leaves the result null.
        switch (requestmessage)
        {
        case WearableExternalConstants.HandleMessage.INITIALIZE:
            messageName = "INITIALIZE";
            break;

        case WearableExternalConstants.HandleMessage.LISTEN_CONNECT:
            messageName = "LISTEN_CONNECT";
            break;

        case WearableExternalConstants.HandleMessage.SEND_DATA_OVER_SOCKET:
            messageName = "SEND_DATA_OVER_SOCKET";
            break;

        case WearableExternalConstants.HandleMessage.RECEIVE_DATA_OVER_SOCKET:
            messageName = "RECEIVE_DATA_OVER_SOCKET";
            break;

        case WearableExternalConstants.HandleMessage.FINISH_SENDING:
            messageName = "FINISH_SENDING";
            break;

        case WearableExternalConstants.HandleMessage.CLOSE:
            messageName = "CLOSE";
            break;
            
        case WearableExternalConstants.HandleMessage.CONNECT:
            messageName = "CONNECT";
            break;
        }

        return messageName;
    }

    public static String getMD5(String input)
    {
        String result = null;

        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());

            byte[] byteData = md.digest();

            //convert the byte to hex format
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
             // Adding 0x100 forces a three-digit hex string, which substring(1) cuts to two
             // digits, so 0x0A becomes 10a and then 0a. The 16-byte digest therefore gives 32
             // lowercase hex characters.
             sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }

            result = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the stack trace is printed and null is returned.
            e.printStackTrace();                 
        }

        return result;
    }
    
    public static synchronized int getNewSocketId()
    {
        // Creates a new Random seeded from nanoTime on every call, and the result is never
        // negative.
        Random r = new Random(System.nanoTime());
        return r.nextInt(Integer.MAX_VALUE);
    }
}
